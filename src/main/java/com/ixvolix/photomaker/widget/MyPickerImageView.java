package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

/**
 * Square thumbnail of one photo in the gallery grid.
 */
public class MyPickerImageView extends PickerImageView {

    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
