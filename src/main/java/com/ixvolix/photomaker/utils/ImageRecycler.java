package com.ixvolix.photomaker.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageRecycler {

    public ImageRecycler() {
    }

    /*
     * Clears the ImageView and recycles the bitmap it showed.
     * Returns false when there is no bitmap drawable to release.
     */
    public static boolean recycleImage(ImageView imageView) {
        if (imageView == null) return false;

        Drawable drawable = imageView.getDrawable();

        // Null views and non-bitmap drawables are left untouched and report false.
        if (!(drawable instanceof BitmapDrawable)) return false;

        // Clear ImageView & disconnect drawable callback
        imageView.setImageBitmap(null);
        ((BitmapDrawable) drawable).setCallback(null);

        // Recycling comes after the view and callback are detached, so this view never draws a
        // recycled bitmap. Any other view showing the same bitmap will throw when it next draws.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return true;
    }
}
