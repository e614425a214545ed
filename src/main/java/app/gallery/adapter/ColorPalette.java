package app.gallery.adapter;

import android.graphics.Color;

/**
 * The text colour swatches, in display order: GalleryAdapter shows them as a row of bordered
 * images and EditColorView as its swatch row.
 */
public class ColorPalette {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFFF4081, 0xFF9E9E9E, 0xFF795548};

    public static final int colorCount = COLORS.length;

    public static int getColor(int index) {
        return COLORS[index];
    }
}
