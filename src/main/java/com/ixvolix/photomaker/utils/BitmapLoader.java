package com.ixvolix.photomaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.shared.lib.image.BitmapUtils;

import java.io.InputStream;

/**
 * Decodes an image from a URI at a reduced size and rotates it
 * by the orientation recorded for it.
 */
public class BitmapLoader {

    /**
     * Returns null if the URI cannot be opened or decoded; orientation failures only skip
     * rotation. output_size is the target for both width and height when picking the sample size.
     */
    public static Bitmap loadScaled(Context context, Uri uri, int output_size) {
        // -1 means the orientation is unknown. Both -1 and 0 skip rotation.
        int rotate = -1;
        String scheme = uri.getScheme();
        if (scheme != null) {
            // A file URI reads EXIF from its path. A content URI asks BitmapUtils first and falls
            // back to EXIF on the resolved path. Other schemes, and any error here, leave the
            // image unrotated.
            try {
                if (scheme.equalsIgnoreCase("file")) {
                    ExifInterface exifInterface = new ExifInterface(uri.getPath());
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    rotate = (int) BitmapUtils.exifToDegrees(orientation);
                } else if (scheme.equalsIgnoreCase("content")) {
                    try {
                        rotate = BitmapUtils.getContentOrientation(context, uri);
                    } catch (Exception ex) {
                        ExifInterface exifInterface = new ExifInterface(BitmapUtils.getRealPath(context, uri));
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        rotate = (int) BitmapUtils.exifToDegrees(orientation);
                    }
                }
            } catch (Exception ex) {

            }
        }
        Bitmap originalBitmap = null;
        InputStream stream = null;
        InputStream stream2 = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            // The first stream is spent reading bounds and cannot rewind, so a second one is
            // opened for the pixel decode.
            BitmapFactory.Options options = BitmapUtils.decodeBounds(stream);
            stream.close();
            stream2 = context.getContentResolver().openInputStream(uri);
            try {
                originalBitmap = decodeSampled(stream2, options, output_size, output_size);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Retries at half the target by integer division, e.g. 1025 becomes 512, which
                // yields a larger sample size.
                originalBitmap = decodeSampled(stream2, options, (output_size / 2), (output_size / 2));
            }
            stream2.close();
            if (rotate != -1 && rotate != 0) {
                Matrix matrix = new Matrix();
                // createBitmap sizes the result to the rotated bounds, so 90 or 270 degrees swaps
                // width and height: 800x600 becomes 600x800.
                matrix.setRotate(rotate, originalBitmap.getWidth(), originalBitmap.getHeight());
                Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                // createBitmap can return the source itself when nothing changes, so only a
                // distinct source is recycled.
                if (rotatedBitmap != originalBitmap) {
                    if (!originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                    }
                }
                return rotatedBitmap;
            } else {
                return originalBitmap;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Mutates the passed options, so a retry overwrites the first attempt's sample size.
     */
    private static Bitmap decodeSampled(InputStream in, BitmapFactory.Options options, int width, int height) {
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // Both of these flags are ignored from Android 5.0 on.
        options.inPurgeable = true;
        options.inInputShareable = true;
        // RGB_565 stores 2 bytes per pixel without alpha, so a 1000x1000 bitmap takes about 2 MB
        // instead of 4 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(in, null, options);
    }

}
