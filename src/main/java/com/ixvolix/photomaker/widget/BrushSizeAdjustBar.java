/*
 * Wraps a platform SeekBar whose progress from 0 to 38 stands for MIN_DP + progress dp, and turns
 * each change into pixels for the listener.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Brush size slider from 2 to 40 dp, starting at the editors' default of 10 dp; reports the size
 * in pixels.
 */
public class BrushSizeAdjustBar extends FrameLayout {
    private static final int MIN_DP = 2;
    private static final int MAX_DP = 40;
    private static final int START_DP = 10;
    private final SeekBar seekBar;
    private OnSizeChangeListener listener;

    public interface OnSizeChangeListener {
        void onSizeChanged(int sizePx);
    }

    public BrushSizeAdjustBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        // The progress range is 0 to 38, so the lowest position is 2 dp and the highest is 40 dp.
        seekBar.setMax(MAX_DP - MIN_DP);
        // Progress 8 stands for 10 dp. No listener can exist yet, so nothing is reported for this
        // starting value.
        seekBar.setProgress(START_DP - MIN_DP);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    float dp = MIN_DP + progress;
                    // Example: progress 8 gives 10 dp, and at density 2.75 that is 27.5, which
                    // rounds to 28 px. fromUser is not checked, so changes made in code are
                    // reported as well.
                    listener.onSizeChanged(Math.round(dp * getResources().getDisplayMetrics().density));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setListener(OnSizeChangeListener listener) {
        this.listener = listener;
    }
}
