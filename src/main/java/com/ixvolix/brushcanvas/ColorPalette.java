/*
 * Builds a fixed list of 26 colour brushes once per process and serves them by position to an
 * image-source list. Each entry is a ColorItem labelled O_1 to O_26 in insertion order, so
 * position n holds label O_(n+1).
 */
package com.ixvolix.brushcanvas;

import android.content.Context;
import android.graphics.Color;

import app.imagesource.ImageSource.SourceType;
import app.imagesource.provider.ImageSourceProvider;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette implements ImageSourceProvider {
	
	private static ColorPalette instance;
	List<ColorItem> items;
	private Context context;
	/**
	 * Lazy singleton: the context from the first call is stored in the palette and in every item,
	 * and contexts passed later are ignored.
	 */
	public static ColorPalette getInstance(Context context) {
		if(instance == null) {
			instance = new ColorPalette(context);
		}
		return instance; 
	}
	private ColorPalette(Context context) {
		this.items = new ArrayList<ColorItem>();
		this.context = context;
		
		// Color.parseColor reads six hex digits as an opaque colour with alpha 0xFF. The order of
		// these calls fixes each colour's position in the list.
		this.items.add(createColorItem("O_1", Color.parseColor("#ff3e81")));
		this.items.add(createColorItem("O_2", Color.parseColor("#ff0033")));
		this.items.add(createColorItem("O_3", Color.parseColor("#ff768c")));

		this.items.add(createColorItem("O_4", Color.parseColor("#ffa640")));
		this.items.add(createColorItem("O_5", Color.parseColor("#ff5423")));
		this.items.add(createColorItem("O_6", Color.parseColor("#ff7830")));

		this.items.add(createColorItem("O_7", Color.parseColor("#fff391")));
		this.items.add(createColorItem("O_8", Color.parseColor("#fffd42")));
		this.items.add(createColorItem("O_9", Color.parseColor("#e4fe40")));
		this.items.add(createColorItem("O_10", Color.parseColor("#efec20")));

		this.items.add(createColorItem("O_11", Color.parseColor("#4eff84")));
		this.items.add(createColorItem("O_12", Color.parseColor("#4eb90e")));
		this.items.add(createColorItem("O_13", Color.parseColor("#8feb57")));
		
		this.items.add(createColorItem("O_14", Color.parseColor("#b8fbff")));
		this.items.add(createColorItem("O_15", Color.parseColor("#00fef8")));
		this.items.add(createColorItem("O_16", Color.parseColor("#00b6c0")));

		this.items.add(createColorItem("O_17", Color.parseColor("#76b4fb")));
		this.items.add(createColorItem("O_18", Color.parseColor("#0067f9")));
		this.items.add(createColorItem("O_19", Color.parseColor("#4967b2")));
		this.items.add(createColorItem("O_20", Color.parseColor("#4285f4")));
		
		this.items.add(createColorItem("O_21", Color.parseColor("#ff92d5")));
		this.items.add(createColorItem("O_22", Color.parseColor("#ce00f6")));
		this.items.add(createColorItem("O_23", Color.parseColor("#ff10af")));
		
		this.items.add(createColorItem("O_24", Color.parseColor("#d0d0d0")));
		this.items.add(createColorItem("O_25", Color.parseColor("#ffffff")));
		this.items.add(createColorItem("O_26", Color.parseColor("#000000")));
	}
	
	/**
	 * Positions run from 0 to 25; any other value makes ArrayList throw IndexOutOfBoundsException.
	 */
	@Override
	public Brush getSourceAt(int position) {
		return this.items.get(position);
	}

	/**
	 * Sets up the item the same way as the image brushes, with source type ASSERT, then attaches
	 * the colour. It does not add the item to the list.
	 */
	public ColorItem createColorItem(String label ,int color) {
		ColorItem item = new ColorItem();
		item.setContext(this.context);
		item.setLabel(label);
		item.setSourceType(SourceType.ASSERT);
		item.setColor(color);
		return item;
	}

	/**
	 * This is 26 unless code in this package changes items, which is filled only in the
	 * constructor.
	 */
	@Override
	public int getCount() {
		return this.items.size();
	}
	
}
