/*
 * A frame view that exposes a setter for the clip back button's click listener and a setter that
 * takes a ClipItemListener.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ClipView extends FrameLayout {
    private FrameLayout clipBackButton;

    public void setBtnClipBckClickListener(OnClickListener onClickListener) {
        this.clipBackButton.setOnClickListener(onClickListener);
    }

    // Always throws a NullPointerException.
    public void setClipListViewOnItemClcikListener(ClipItemListener clipItemListener) {
        throw null;
    }

    /**
     * Only subclasses can construct it.
     */
    protected ClipView(Context context) {
        super(context);
    }
}
