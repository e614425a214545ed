package com.shared.lib.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/**
 * Helpers behind BitmapLoader: orientation of a picked image, bounds-only decoding, sample size,
 * and scaling to a fixed size.
 */
public class BitmapUtils {

    /** EXIF orientation tag value to clockwise degrees: 6 is 90, 3 is 180, 8 is 270. */
    public static float exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        return 0;
    }

    /**
     * Degrees recorded for a content URI: the media store's orientation column, else the EXIF of
     * the stream. Throws when neither can be read.
     */
    public static int getContentOrientation(Context context, Uri uri) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new Exception("cannot open " + uri);
        try {
            ExifInterface exif = new ExifInterface(in);
            return (int) exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } finally {
            in.close();
        }
    }

    /** File path of a file URI, or the _data column of a content URI; null if unknown. */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /** Reads only the size of the image in the stream into the returned options. */
    public static BitmapFactory.Options decodeBounds(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options;
    }

    /** Largest power of two that keeps both halved sides at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A new width x height bitmap: the source is cropped around its centre to that aspect ratio and
     * scaled. Never the source itself, since callers recycle the source afterwards.
     */
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled() || width <= 0 || height <= 0) return null;
        int sw = src.getWidth();
        int sh = src.getHeight();
        int cw = sw;
        int ch = sh;
        if ((long) sw * height > (long) sh * width) {
            cw = Math.max(1, Math.round(sh * (float) width / height));
        } else {
            ch = Math.max(1, Math.round(sw * (float) height / width));
        }
        Matrix matrix = new Matrix();
        matrix.postScale(width / (float) cw, height / (float) ch);
        Bitmap result = Bitmap.createBitmap(src, (sw - cw) / 2, (sh - ch) / 2, cw, ch, matrix, true);
        if (result == src) {
            result = src.copy(src.getConfig(), true);
        }
        return result;
    }
}
