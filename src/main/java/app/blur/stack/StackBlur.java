package app.blur.stack;

import android.graphics.Bitmap;

/**
 * Stack blur on ARGB pixels: each pixel becomes the mean of its neighbours within the radius
 * weighted by (radius + 1 - distance), run along the rows and then the columns; edges repeat the
 * border pixel.
 */
public class StackBlur {

    /**
     * Blurs in place when canReuseInBitmap is set and src is mutable, otherwise a mutable copy;
     * a radius below 1 returns src unchanged.
     */
    public static Bitmap stackBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return src;
        }
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static void blur(int[] pixels, int w, int h, int radius) {
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line);
        }
    }

    /**
     * Blurs n pixels starting at offset, step apart. The weighted sum moves one pixel by
     * subtracting the pixels at and left of the centre (sumOut) and adding the r + 1 pixels right
     * of it (sumIn).
     */
    private static void blurLine(int[] pixels, int offset, int step, int n, int r, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[offset + i * step];
        }
        int div = (r + 1) * (r + 1);
        long[] sum = new long[4];
        long[] sumOut = new long[4];
        long[] sumIn = new long[4];
        for (int k = -r; k <= r + 1; k++) {
            int c = line[clamp(k, n)];
            for (int ch = 0; ch < 4; ch++) {
                int v = (c >>> (ch * 8)) & 0xff;
                if (k <= r) {
                    sum[ch] += (long) (r + 1 - Math.abs(k)) * v;
                }
                if (k <= 0) {
                    sumOut[ch] += v;
                } else {
                    sumIn[ch] += v;
                }
            }
        }
        for (int i = 0; i < n; i++) {
            int out = 0;
            for (int ch = 0; ch < 4; ch++) {
                out |= (int) ((sum[ch] + div / 2) / div) << (ch * 8);
            }
            pixels[offset + i * step] = out;
            int leaving = line[clamp(i - r, n)];
            int next = line[clamp(i + 1, n)];
            int entering = line[clamp(i + r + 2, n)];
            for (int ch = 0; ch < 4; ch++) {
                int shift = ch * 8;
                sum[ch] += sumIn[ch] - sumOut[ch];
                int vNext = (next >>> shift) & 0xff;
                sumOut[ch] += vNext - ((leaving >>> shift) & 0xff);
                sumIn[ch] += ((entering >>> shift) & 0xff) - vNext;
            }
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
