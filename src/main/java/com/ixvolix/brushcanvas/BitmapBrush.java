package com.ixvolix.brushcanvas;

import android.graphics.Bitmap;

public class BitmapBrush extends Brush {
	
	private Bitmap bitmap5;

	/**
	 * Stays null until loadBitmap2 runs; ImageStampPath then draws nothing.
	 */
	public Bitmap getBitmap2() {
		return bitmap5;
	}

	public void loadBitmap2() {
		this.bitmap5 = this.loadBitmap();
	}
	
}
