package com.ixvolix.newsticker.collagelib;

import android.content.Context;
import android.widget.ImageView;

/**
 * Can be created only in this package or by a subclass.
 */
public class PlaceholderImageView extends ImageView {
    protected PlaceholderImageView(Context context) {
        super(context);
    }
}
