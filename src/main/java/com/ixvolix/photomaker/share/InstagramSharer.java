/*
 * Shares a bitmap through ImageSharer to the package held in SharePackages.instagramPackage, with
 * or without a caption made of a fixed text and the hashtag.
 */
package com.ixvolix.photomaker.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.ixvolix.photomaker.R;

public class InstagramSharer {

    private static String hashtag = "#photomaker";

    /**
     * A null hashtag gives an empty caption rather than the text without a tag.
     */
    public static String getCaption(Activity activity) {
        return (hashtag != null) ? "Made with Lumen Apps " + hashtag : "";
    }

    /**
     * Does nothing; share still calls it first.
     */
    private static void prepareShare(Context context) {
        // Nothing to prepare before sharing.
    }

    private static void shareToInstagram(Activity activity, Bitmap bitmap) {
        ImageSharer.shareBitmapToPackage(activity, SharePackages
                .instagramPackage, "shareig", getCaption(activity), bitmap);
    }

    /**
     * Both paths pass "shareig" as the intent title. ImageSharer's result is discarded, so the
     * caller learns nothing of a failed share.
     */
    public static void share(Activity activity, Bitmap bitmap, boolean share_without_caption) {
        if (bitmap != null && !bitmap.isRecycled()) {
            prepareShare(activity);
            if (!share_without_caption) {
                //share with caption
                shareToInstagram(activity, bitmap);
            } else {
                //share without caption
                ImageSharer.shareBitmapToPackage(activity, SharePackages
                        .instagramPackage, "shareig", "", bitmap);
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_image), Toast.LENGTH_LONG).show();
        }
    }

}
