package app.core.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import app.constants.AppInfo;
import lib.core.app.media.output.save.SaveCallback;
import lib.core.app.media.output.save.SaveLocation;

/**
 * The storage root of the app (its external files folder, else its internal files folder) and
 * saving of finished pictures below it.
 */
public class StorageDirs {

    public static File getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap on a worker thread to <root>/<app name>/PhotoMaker_<ms>.jpg (or .png),
     * lets the media scanner know, and reports the file through the callback on that thread.
     */
    public static void saveBitmap(final Context context, final Bitmap bitmap, final SaveLocation location,
                                  final Bitmap.CompressFormat format, final SaveCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bitmap == null || bitmap.isRecycled()) {
                        throw new IllegalArgumentException("no bitmap to save");
                    }
                    File dir = new File(getRootDir(appContext), AppInfo.getAppName(appContext.getPackageName()));
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new java.io.IOException("cannot create " + dir);
                    }
                    String ext = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
                    File file = new File(dir, "PhotoMaker_" + System.currentTimeMillis() + ext);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        if (!bitmap.compress(format, 100, out)) {
                            throw new java.io.IOException("cannot encode " + file);
                        }
                    } finally {
                        out.close();
                    }
                    MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
                    callback.onSuccess(file.getAbsolutePath(), Uri.fromFile(file));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        }).start();
    }
}
