/*
 * An ImageView whose onDraw wraps the normal drawing in a catch, so drawing failures never
 * propagate; the constructors and setImageBitmap just delegate to ImageView.
 */
package com.ixvolix.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IgnoreRecycleImageView extends ImageView {
    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Catching Throwable instead of Exception also absorbs Errors, so a failed pass just
            // skips the rest of that frame.
            super.onDraw(canvas);
        } catch (Throwable e) {
            // Drawing errors (such as an already recycled bitmap) are ignored.
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
}
