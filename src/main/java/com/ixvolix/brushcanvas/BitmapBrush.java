package com.ixvolix.brushcanvas;

import android.graphics.Bitmap;

public class BitmapBrush extends Brush {
	
	private Bitmap bitmap;

	/**
	 * Stays null until loadStampBitmap runs; ImageStampPath then draws nothing.
	 */
	public Bitmap getStampBitmap() {
		return bitmap;
	}

	public void loadStampBitmap() {
		this.bitmap = this.loadBitmap();
	}
	
}
