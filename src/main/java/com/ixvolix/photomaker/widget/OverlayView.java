package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A layer laid over the selection list of the square editor.
 */
public class OverlayView extends FrameLayout {

    public OverlayView(Context context) {
        super(context);
    }
}
