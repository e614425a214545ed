/*
 * Palette entry holding one colour, white until setColor assigns another.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Color;

public class ColorItem extends Brush {
	
	int color = Color.WHITE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
}
