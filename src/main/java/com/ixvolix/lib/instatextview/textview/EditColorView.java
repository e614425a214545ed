/*
 * Builds one square swatch per palette colour in a horizontally scrolling row and tracks which one
 * is selected. A tap stores the index, redraws the frames of all swatches through refresh, and
 * passes the palette colour at that index to the ColorListener.
 */
package com.ixvolix.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.gallery.adapter.ColorPalette;

/**
 * A row of colour swatches; tapping one hands its colour to the listener (the text being edited).
 */
public class EditColorView extends FrameLayout {
    public interface ColorListener {
        void onColorChanged(int color);
    }

    private ColorListener colorListener;
    private final LinearLayout row;
    /**
     * Index into ColorPalette. It starts on the first colour, which refresh frames before any tap.
     */
    private int selectedIndex = 0;

    public EditColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // 36 dp per swatch in pixels (108 px at density 3), with a margin of one sixth of that (18
        // px) on each side.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        int margin = size / 6;
        for (int i = 0; i < ColorPalette.colorCount; i++) {
            View swatch = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            // Copied into a final local so that each click lambda keeps its own index.
            final int index = i;
            swatch.setOnClickListener(v -> select(index));
            row.addView(swatch, lp);
        }
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Draws the first backgrounds; the swatches have none until this runs.
        refresh();
    }

    private void select(int index) {
        selectedIndex = index;
        refresh();
        // With no listener set, a tap still moves the selection frame.
        if (colorListener != null) {
            colorListener.onColorChanged(ColorPalette.getColor(index));
        }
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    /** Redraws the swatches, the chosen one with a frame. */
    public void refresh() {
        float density = getResources().getDisplayMetrics().density;
        // Swatch i shows palette colour i, so the row order must match the indices that select
        // passes to getColor.
        for (int i = 0; i < row.getChildCount(); i++) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(ColorPalette.getColor(i));
            // The selected swatch gets a 3 dp amber stroke and the rest a 1 dp grey one. Every
            // refresh builds a new drawable for each swatch.
            swatch.setStroke((int) ((i == selectedIndex ? 3 : 1) * density),
                    i == selectedIndex ? 0xFFFFC107 : Color.GRAY);
            row.getChildAt(i).setBackground(swatch);
        }
    }
}
