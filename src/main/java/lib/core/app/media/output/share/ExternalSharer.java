/*
 * Hands a bitmap to ImageSharer for one target app, Facebook or Messenger, with the caption that
 * InstagramSharer builds and a fixed tag string for each target.
 */
package lib.core.app.media.output.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixvolix.photomaker.share.ImageSharer;
import com.ixvolix.photomaker.share.InstagramSharer;
import com.ixvolix.photomaker.share.SharePackages;

/**
 * Shares a bitmap to Facebook or Messenger with the app's caption.
 */
public class ExternalSharer {

    public static void facebook(Activity activity, Bitmap bitmap) {
        // The Facebook and Messenger methods differ only in the package name and tag they pass on.
        ImageSharer.shareBitmapToPackage(activity, SharePackages.facebookPackage, "sharefb", InstagramSharer.getCaption(activity), bitmap);
    }

    public static void messenger(Activity activity, Bitmap bitmap) {
        ImageSharer.shareBitmapToPackage(activity, SharePackages.messengerPackage, "sharemessenger", InstagramSharer.getCaption(activity), bitmap);
    }
}
