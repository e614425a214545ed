/*
 * A SurfaceView created from layout XML whose surface is placed on top of the window and made
 * transparent, so what is drawn on it overlays the activity.
 */
package com.android.liuzhuang.library.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class BarrageView extends SurfaceView {

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
}
