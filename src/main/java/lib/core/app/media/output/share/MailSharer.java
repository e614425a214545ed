/*
 * Writes the bitmap to a JPEG named after the app, wraps it in a FileProvider URI and offers it to
 * mail apps, with the app name as subject and the caption as body.
 */
package lib.core.app.media.output.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.storage.BitmapDiskCache;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.share.AppLabels;
import com.ixvolix.photomaker.share.InstagramSharer;

import java.io.File;

/**
 * Sends a bitmap as a JPEG attachment to a mail app.
 */
public class MailSharer {

    public static void share(Activity activity, Bitmap bitmap) {
        // A null or recycled bitmap cannot be written, so the user gets a warning instead.
        if (bitmap == null || bitmap.isRecycled()) {
            Toast.makeText(activity, R.string.warning_no_image, Toast.LENGTH_LONG).show();
            return;
        }
        String appName = AppLabels.getAppName(activity.getPackageName());
        String path = BitmapDiskCache.saveBitmapAsJpeg(activity, appName + ".jpg", bitmap);
        // A failed save ends silently, with no toast.
        if (path == null) {
            return;
        }
        // The authority is the package name, so the provider in the manifest must declare that
        // same authority.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, InstagramSharer.getCaption(activity));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The mailto selector limits the choice to mail apps while the ACTION_SEND intent still
        // carries the attachment, and the grant flag lets the chosen app read the URI.
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.warning_no_installed, Toast.LENGTH_LONG).show();
        }
    }
}
