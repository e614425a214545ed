/*
 * Brush carrying a single colour, white until setColor changes it.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Color;

public class ColorBrush extends Brush {
	
	int color = Color.WHITE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
}
