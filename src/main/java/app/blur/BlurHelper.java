/*
 * Turns a bitmap into a pixel array on the calling thread, transforms that array on a single
 * background thread and posts the resulting bitmap to the main thread. Every entry point builds a
 * PixelJob and hands it to submit. Filter jobs run a Filter from FilterFactory.
 * applyFilterCallback runs its own steps in order: pixelate, colour matrix, hue, screen blend,
 * then scale.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.blur.task.FilterFactory;
import app.blur.task.FilterType;
import app.blur.task.filter.BlurOptions;
import app.gpu.callback.BitmapCallback;
import app.gpu.callback.BitmapResultCallback;
import lib.core.editor.gpu.filter.image.core.group.Filter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs filters on the CPU. The input pixels are read during the call, the work runs on one
 * background thread and the callback is posted to the main thread with a new mutable ARGB_8888
 * bitmap, never the input (callers recycle it). A null or recycled input gives null.
 */
public class BlurHelper {
    /**
     * One worker, so jobs run one at a time in the order they were submitted.
     */
    static Executor executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private interface PixelJob {
        Bitmap render(int[] pixels, int width, int height);
    }

    public static void blurByType(Context context, Bitmap src, FilterType type, BitmapResultCallback callback) {
        applyFilter(src, FilterFactory.createFilter(context, type), callback);
    }

    /**
     * onBitmap gets a copy of the result and onFilteredBitmap the result itself, so a caller may
     * recycle one while showing the other.
     */
    public static void applyFilter(Bitmap src, Filter filter, BitmapResultCallback callback) {
        submit(src, filterJob(filter), result -> {
            // The copy is made on the main thread, inside the callback that submit posts there.
            callback.onBitmap(result == null ? null : result.copy(Bitmap.Config.ARGB_8888, true));
            callback.onFilteredBitmap(result);
        });
    }

    public static void blurByTypeCallback(Context context, Bitmap src, FilterType type, BitmapCallback callback) {
        submit(src, filterJob(FilterFactory.createFilter(context, type)), callback);
    }

    private static PixelJob filterJob(Filter filter) {
        return (pixels, w, h) -> {
            filter.process(pixels, w, h);
            return toBitmap(pixels, w, h);
        };
    }

    public static void applyFilterCallback(Bitmap src, BlurOptions options, BitmapCallback callback) {
        int[] blend = null;
        if (src != null && !src.isRecycled() && options.getBlendBitmap() != null && !options.getBlendBitmap().isRecycled()) {
            // The blend image is stretched to the source size here, on the calling thread, so
            // blendPixels[i] lines up with pixels[i] inside the job.
            Bitmap scaled = Bitmap.createScaledBitmap(options.getBlendBitmap(), src.getWidth(), src.getHeight(), true);
            blend = new int[src.getWidth() * src.getHeight()];
            scaled.getPixels(blend, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        }
        final int[] blendPixels = blend;
        submit(src, (pixels, w, h) -> {
            // Radius is a fraction of the width: 0.02 on a 500-pixel-wide image gives 10-pixel
            // cells, while a cell of 1 means no pixelation.
            int cell = Math.max(1, Math.round(options.getRadius() * w));
            if (options.getRadius() > 0 && cell > 1) {
                pixelate(pixels, w, h, cell);
            }
            float[] m = options.getColorMatrix();
            float hue = options.getHue();
            float[] rot = hueMatrix(hue);
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                // Channels are in r, g, b, a order, which is the column order the 4x4 matrix m is
                // read in.
                float[] v = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, c >>> 24};
                float[] o = v.clone();
                if (m != null) {
                    for (int row = 0; row < 4; row++) {
                        float f = m[row * 4] * v[0] + m[row * 4 + 1] * v[1] + m[row * 4 + 2] * v[2] + m[row * 4 + 3] * v[3];
                        // Intensity blends between the input and the matrix result: a value of 100
                        // that the matrix maps to 200 becomes 150 at intensity 0.5.
                        o[row] = v[row] + (f - v[row]) * options.getIntensity();
                    }
                }
                if (hue != 0) {
                    float r = o[0], g = o[1], b = o[2];
                    for (int row = 0; row < 3; row++) {
                        o[row] = rot[row * 3] * r + rot[row * 3 + 1] * g + rot[row * 3 + 2] * b;
                    }
                }
                if (blendPixels != null) {
                    int l = blendPixels[i];
                    // Blend strength is the leak alpha scaled by the blend pixel's own alpha, so
                    // transparent parts of the blend image leave the pixel as it is.
                    float alpha = options.getLeakAlpha() * (l >>> 24) / 255f;
                    for (int ch = 0; ch < 3; ch++) {
                        float s = (l >> (16 - ch * 8)) & 0xff;
                        // Screen blend: channel 100 under blend 200 gives 255 - 155 * 55 / 255 ≈
                        // 221.6, and at alpha 0.5 the channel ends at about 160.8.
                        float screen = 255 - (255 - clamp(o[ch])) * (255 - s) / 255f;
                        o[ch] = o[ch] + (screen - o[ch]) * alpha;
                    }
                }
                pixels[i] = (clamp(o[3]) << 24) | (clamp(o[0]) << 16) | (clamp(o[1]) << 8) | clamp(o[2]);
            }
            Bitmap out = toBitmap(pixels, w, h);
            float scale = options.getScale();
            if (scale > 0 && scale != 1.0f) {
                Bitmap scaled = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
                // createScaledBitmap can return its input when the size does not change, so out is
                // recycled only when a new bitmap came back.
                if (scaled != out) {
                    out.recycle();
                }
                out = scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
            }
            return out;
        }, callback);
    }

    private static void submit(Bitmap src, PixelJob job, BitmapCallback callback) {
        if (src == null || src.isRecycled()) {
            // Posted rather than called directly, so a null result also arrives on the main
            // thread, after this method returns.
            mainHandler.post(() -> callback.onBitmap(null));
            return;
        }
        final int w = src.getWidth();
        final int h = src.getHeight();
        final int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        executor.execute(() -> {
            Bitmap result = job.render(pixels, w, h);
            mainHandler.post(() -> callback.onBitmap(result));
        });
    }

    private static Bitmap toBitmap(int[] pixels, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Every cell x cell block takes the colour of its top-left pixel.
     */
    private static void pixelate(int[] pixels, int w, int h, int cell) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Works in place: each block's top-left pixel maps to itself, so its colour never
                // changes while the rest of the block copies it.
                pixels[y * w + x] = pixels[(y - y % cell) * w + (x - x % cell)];
            }
        }
    }

    /**
     * Hue rotation about the luminance axis (the SVG feColorMatrix hueRotate form), row-major 3x3.
     */
    private static float[] hueMatrix(float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        // At 0 degrees cos is 1 and sin is 0, which turns the matrix into the identity, e.g. 0.213
        // + 0.787 = 1 on the diagonal and 0.715 - 0.715 = 0 beside it.
        return new float[]{
                0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f,
                0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f,
                0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f
        };
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }
}
