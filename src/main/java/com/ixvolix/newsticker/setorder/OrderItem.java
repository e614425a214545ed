/*
 * One row in the category-order screen. It holds a banner drawable id, the category's index in the
 * full list, and three preview bitmaps decoded from that category's asset folder.
 */
package com.ixvolix.newsticker.setorder;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.cache.type.StickerType;

public class OrderItem {

	private Bitmap[] bitmaps;
	private int id;
	private int position;
	private StickerType style;

	public void loadImages(StickerType type, Context context) {
		style = type;

		try {
			String[] assets = context.getAssets().list(type.getPath());
			int[] layouts = type.getLayout();
			bitmaps = new Bitmap[3];
			for (int i = 0; i < 3; i++) {
				// Each layout value is a 1-based index into the folder listing, so 16 picks
				// assets[15]. A failure is caught below and leaves the later slots null.
				bitmaps[i] = BitmapLoader.decodeAsset(context.getResources(), type.getPath() + "/" + assets[layouts[i] - 1], 2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void recycle() {
		if (bitmaps != null)
			for (Bitmap item : bitmaps) {
				// nothing is released per bitmap
			}
	}
	
	public int getId() {
		return id;
	}
	
	public Bitmap getBitmap(int index) {
		if (bitmaps == null)
			return null;
		return bitmaps[index];
	}

	public int getPosition() {
		return position;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
}
