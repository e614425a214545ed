/*
 * A lazily created singleton holding a fixed palette of 26 ColorBrush entries, labelled B_1 to
 * B_26 in insertion order and served by index through ImageSourceProvider. Every entry keeps the
 * Context that was passed to the first getInstance call.
 */
package com.ixvolix.brushcanvas;

import android.content.Context;
import android.graphics.Color;

import app.imagesource.provider.ImageSourceProvider;

import java.util.ArrayList;
import java.util.List;

public class ColorCatalog implements ImageSourceProvider {

    /**
     * Built once on the first getInstance call, so later Context arguments are ignored.
     */
    private static ColorCatalog instance;
    private Context context;

    /**
     * The list is package-visible and mutable, so other classes in this package can change the
     * palette after construction, and getCount follows any such change.
     */
    List<ColorBrush> colors = new ArrayList<>();

    private ColorCatalog(Context context) {
        this.context = context;
        // Color.parseColor turns each "#rrggbb" string into an opaque ARGB int; for example,
        // "#ff0033" becomes 0xFFFF0033. Label B_n sits at index n-1.
        colors.add(createColor("B_1", Color.parseColor("#ff3e81")));
        colors.add(createColor("B_2", Color.parseColor("#ff0033")));
        colors.add(createColor("B_3", Color.parseColor("#ff768c")));
        colors.add(createColor("B_4", Color.parseColor("#ffa640")));
        colors.add(createColor("B_5", Color.parseColor("#ff5423")));
        colors.add(createColor("B_6", Color.parseColor("#ff7830")));
        colors.add(createColor("B_7", Color.parseColor("#fff391")));
        colors.add(createColor("B_8", Color.parseColor("#fffd42")));
        colors.add(createColor("B_9", Color.parseColor("#e4fe40")));
        colors.add(createColor("B_10", Color.parseColor("#efec20")));
        colors.add(createColor("B_11", Color.parseColor("#4eff84")));
        colors.add(createColor("B_12", Color.parseColor("#4eb90e")));
        colors.add(createColor("B_13", Color.parseColor("#8feb57")));
        colors.add(createColor("B_14", Color.parseColor("#b8fbff")));
        colors.add(createColor("B_15", Color.parseColor("#00fef8")));
        colors.add(createColor("B_16", Color.parseColor("#00b6c0")));
        colors.add(createColor("B_17", Color.parseColor("#76b4fb")));
        colors.add(createColor("B_18", Color.parseColor("#0067f9")));
        colors.add(createColor("B_19", Color.parseColor("#4967b2")));
        colors.add(createColor("B_20", Color.parseColor("#4285f4")));
        colors.add(createColor("B_21", Color.parseColor("#ff92d5")));
        colors.add(createColor("B_22", Color.parseColor("#ce00f6")));
        colors.add(createColor("B_23", Color.parseColor("#ff10af")));
        colors.add(createColor("B_24", Color.parseColor("#d0d0d0")));

        // The last two entries are white and black, which getSourceAt returns for indices 24 and
        // 25.
        colors.add(createColor("B_25", Color.parseColor("#ffffff")));
        colors.add(createColor("B_26", Color.parseColor("#000000")));
    }

    public static ColorCatalog getInstance (Context context) {
        if (instance == null) {
            instance = new ColorCatalog(context);
        }
        return instance;
    }

    @Override
    public ColorBrush getSourceAt(int index) {
        // The index must lie in 0 to getCount()-1, otherwise List.get throws
        // IndexOutOfBoundsException.
        return colors.get(index);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    /**
     * This method is public, but brushes made with it are not added to the palette unless the
     * caller adds them.
     */
    public ColorBrush createColor(String name, int color) {
        ColorBrush colorBrush = new ColorBrush();
        colorBrush.setContext(context);
        colorBrush.setLabel(name);
        colorBrush.setColor(color);
        return colorBrush;
    }
}
