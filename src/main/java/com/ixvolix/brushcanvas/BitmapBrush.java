package com.ixvolix.brushcanvas;

import android.graphics.Bitmap;

public class BitmapBrush extends Brush {
	
	private Bitmap bitmap;

	/**
	 * Stays null until loadBitmap2 runs; ImageStampPath then draws nothing.
	 */
	public Bitmap getBitmap2() {
		return bitmap;
	}

	public void loadBitmap2() {
		this.bitmap = this.loadBitmap();
	}
	
}
