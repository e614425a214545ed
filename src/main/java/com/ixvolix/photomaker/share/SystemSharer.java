/*
 * Shares a bitmap through ImageSharer with no target package, so the system picks the receiving
 * app.
 */
package com.ixvolix.photomaker.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class SystemSharer {

    public static void shareBitmap(Activity activity, Bitmap bitmap) {
        ImageSharer.shareBitmapToPackage(activity, null, "share", "", bitmap);
    }
}
