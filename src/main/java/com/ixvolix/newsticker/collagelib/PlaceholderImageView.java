package com.ixvolix.newsticker.collagelib;

import android.widget.ImageView;

/**
 * Can be created only in this package or by a subclass, always with a null Context.
 */
public class PlaceholderImageView extends ImageView {
    protected PlaceholderImageView() {
        super(null);
    }
}
