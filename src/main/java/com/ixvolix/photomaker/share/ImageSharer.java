/*
 * Shares an image with another app through a send intent. shareBitmapToPackage saves the bitmap as
 * a JPEG through BitmapDiskCache, turns the saved path into a file URI and passes it to
 * shareUriToPackage. shareUriToPackage converts that URI to a FileProvider content URI and starts
 * the intent. A null target package leaves the choice of receiving app to the system. A named
 * package must be installed, or a toast is shown and false returned.
 */
package com.ixvolix.photomaker.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.store.StoreIntents;

import app.storage.BitmapDiskCache;

import com.ixvolix.photomaker.R;

import java.io.File;

public class ImageSharer {

    /**
     * Returns false without a toast when saving yields no path or when any step, including
     * starting the intent, throws.
     */
    public static boolean shareBitmapToPackage(Activity activity, String shareAppPackage, String action, String caption, Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                if (shareAppPackage != null && !StoreIntents.isPackageInstalled(activity, shareAppPackage)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
                    return false;
                }
                // The JPEG name comes from the app's label, so every share uses the same file
                // name.
                String path = BitmapDiskCache.saveBitmapAsJpeg(activity, AppLabels.getAppName(activity.getPackageName()) + ".jpg", bitmap);
                Uri uri;
                if (path != null && (uri = Uri.fromFile(new File(path))) != null) {
                    return shareUriToPackage(activity, shareAppPackage, action, caption, uri);
                }
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_image), Toast.LENGTH_LONG).show();
        return false;
    }

    public static boolean shareUriToPackage(Activity activity, String shareAppPackage, String action, String caption, Uri uri) {
        if (uri == null) {
            try {
                Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_image), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {

            }
            return false;
        }
        if (shareAppPackage != null && !StoreIntents.isPackageInstalled(activity, shareAppPackage)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
            return false;
        }
        // The authority is the app's package name, so a FileProvider with that authority must
        // cover the file's directory. Otherwise getUriForFile throws, and only
        // shareBitmapToPackage catches that.
        Uri uri_fp = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(uri.getPath()));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri_fp);
        shareIntent.putExtra(Intent.EXTRA_TITLE, action);
        shareIntent.putExtra(Intent.EXTRA_TEXT, caption);
        if (shareAppPackage != null) {
            shareIntent.setPackage(shareAppPackage);
        }
        activity.startActivity(shareIntent);
        return true;
    }
}
