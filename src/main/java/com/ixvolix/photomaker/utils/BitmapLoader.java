/*
 * Produces bitmaps from URIs, assets and resources, and transforms them. loadScaled reads the
 * rotation from EXIF data or the content provider, decodes the image subsampled toward a requested
 * size in RGB_565, and rotates it by the recorded angle. loadAsync runs loadScaled on one shared
 * worker thread and posts the result to the main thread. An instance stores one request through
 * load and setCallback and runs it with start. The downscale, fit and flip helpers return bitmaps
 * and, when asked, recycle the source only if it is not the result.
 */
package com.ixvolix.photomaker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.imagesource.BitmapCallback;

import com.shared.lib.image.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes an image from a URI at a reduced size and rotates it
 * by the orientation recorded for it.
 */
public class BitmapLoader {

    /**
     * One thread serves all instances, so queued loads run one at a time in submission order.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /**
     * Request state for the instance API; start() reads it as it stands at call time.
     */
    private Context context;
    private Uri uri;
    private int size;
    private BitmapCallback callback;

    public static Bitmap loadScaled(Context context, Uri uri, int output_size) {
        // Stays -1 when the scheme is neither file nor content or when reading the orientation
        // fails; both -1 and 0 skip rotation.
        int rotate = -1;
        String scheme = uri.getScheme();
        if (scheme != null) {
            try {
                if (scheme.equalsIgnoreCase("file")) {
                    ExifInterface exifInterface = new ExifInterface(uri.getPath());
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    rotate = (int) BitmapUtils.exifToDegrees(orientation);
                } else if (scheme.equalsIgnoreCase("content")) {
                    try {
                        // If the provider query throws, the fallback reads EXIF from the file path
                        // that BitmapUtils.getRealPath resolves.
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
            // The first stream has been read for the bounds, so the pixels are decoded from a
            // second, freshly opened stream.
            BitmapFactory.Options options = BitmapUtils.decodeBounds(stream);
            stream.close();
            stream2 = context.getContentResolver().openInputStream(uri);
            try {
                // On any exception the stream is reopened and the decode retried at half the size,
                // so 1024 becomes 512. The same options object is reused with inSampleSize
                // recomputed.
                originalBitmap = decodeSampled(stream2, options, output_size, output_size);
            } catch (Exception ex) {
                ex.printStackTrace();
                stream2.close();
                stream2 = context.getContentResolver().openInputStream(uri);
                originalBitmap = decodeSampled(stream2, options, (output_size / 2), (output_size / 2));
            }
            stream2.close();
            // A null decode reaches getWidth when rotation is needed and throws, which ends in the
            // outer catch and a null return. Without rotation, the null is returned as is.
            if (rotate != -1 && rotate != 0) {
                Matrix matrix = new Matrix();
                // createBitmap moves the rotated result back to the origin, so the pivot does not
                // shift the output. A 90-degree turn makes a 400x300 bitmap 300x400.
                matrix.setRotate(rotate, originalBitmap.getWidth(), originalBitmap.getHeight());
                Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                // The source is recycled only if createBitmap made a new bitmap, so the returned
                // bitmap is never recycled here.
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
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            if (stream2 != null) {
                try {
                    stream2.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Mutates the caller's options, which must already hold the bounds for calculateInSampleSize.
     * RGB_565 keeps 2 bytes a pixel with no alpha, so a 1000x1000 result takes 2,000,000 bytes
     * rather than 4,000,000.
     */
    private static Bitmap decodeSampled(InputStream in, BitmapFactory.Options options, int width, int height) {
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(in, null, options);
    }


    /** Decodes an asset at full size; null for a null argument or a missing or unreadable asset. */
    public static Bitmap decodeAsset(Resources res, String path) {
        return decodeAsset(res, path, 1);
    }

    /** Decodes an asset, keeping one pixel in sampleSize per side; null when it cannot be read. */
    public static Bitmap decodeAsset(Resources res, String path, int sampleSize) {
        if (res == null || path == null) return null;
        InputStream in = null;
        try {
            in = res.getAssets().open(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Values below 1 become 1. BitmapFactory rounds other values down to a power of two,
            // so 4 turns a 1200x800 asset into 300x200.
            options.inSampleSize = Math.max(1, sampleSize);
            // Unlike decodeSampled, keeps full colour and alpha at 4 bytes a pixel.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        if (res == null) return null;
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * loadScaled on a worker thread; the callback gets the bitmap (null on failure) on the main
     * thread.
     */
    public static void loadAsync(Context context, final Uri uri, final int size, final BitmapCallback callback) {
        // The worker keeps only the application context, so a pending load does not hold on to an
        // Activity.
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // A null uri skips decoding and delivers null.
                final Bitmap bitmap = uri == null ? null : loadScaled(appContext, uri, size);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onBitmapReady(bitmap);
                    }
                });
            }
        });
    }

    /** Stores a request that start() runs. */
    public void load(Context context, Uri uri, int size) {
        // Each call replaces the stored request; nothing runs until start().
        this.context = context;
        this.uri = uri;
        this.size = size;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    /**
     * load must come first, because a null context throws from getApplicationContext here, on the
     * caller's thread.
     */
    public void start() {
        loadAsync(context, uri, size, callback);
    }

    /** A new bitmap width wide keeping the aspect ratio; each side at least 1. */
    public static Bitmap downscale(Bitmap src, int width) {
        if (src == null) return null;
        int w = Math.max(1, width);
        // Height keeps the ratio: a 400x300 source at width 200 gives round(300 * 200 / 400) =
        // 150.
        int h = Math.max(1, Math.round(src.getHeight() * (float) w / src.getWidth()));
        Bitmap result = Bitmap.createScaledBitmap(src, w, h, true);
        // createScaledBitmap can return src itself when the size does not change, so a mutable
        // copy keeps the result distinct from src.
        return result == src ? src.copy(src.getConfig(), true) : result;
    }

    /**
     * A width x height bitmap that the source covers, centred and cropped. The source is recycled
     * when recycleSrc is set. A zero size (view not laid out) gives the source back.
     */
    public static Bitmap fitBitmap(int width, int height, Bitmap src, boolean recycleSrc) {
        if (src == null || width <= 0 || height <= 0) return src;
        Bitmap result = BitmapUtils.scale(src, width, height);
        // The check keeps src alive when scale returns it unchanged.
        if (recycleSrc && result != src) src.recycle();
        return result;
    }

    public static Bitmap flipHorizontal(Bitmap src, boolean recycleSrc) {
        return flip(src, -1, 1, recycleSrc);
    }

    public static Bitmap flipVertical(Bitmap src, boolean recycleSrc) {
        return flip(src, 1, -1, recycleSrc);
    }

    /**
     * A negative scale mirrors about the origin, and createBitmap moves the result back, so the
     * size stays width x height.
     */
    private static Bitmap flip(Bitmap src, float sx, float sy, boolean recycleSrc) {
        if (src == null) return null;
        Matrix matrix = new Matrix();
        matrix.preScale(sx, sy);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (recycleSrc && result != src) src.recycle();
        return result;
    }
}
