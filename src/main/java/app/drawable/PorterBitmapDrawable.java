package app.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The bitmap drawable that the touch image views show; the renderers cast getDrawable() to it to
 * reach the bitmap.
 */
public class PorterBitmapDrawable extends BitmapDrawable {

    public PorterBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
