/*
 * An image view built on IgnoreRecycleImageView whose setImageBitmap override passes the bitmap
 * straight to the parent class.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.ixvolix.lib.view.image.IgnoreRecycleImageView;

public class BgImageView extends IgnoreRecycleImageView {

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
}
