package lib.core.editor.gpu.filter.image.core.adjust;

import lib.core.editor.gpu.filter.image.core.group.Filter;

/**
 * Colour-matrix filter: a 4x5 matrix in android.graphics.ColorMatrix order (rows R, G, B, A;
 * columns R, G, B, A, offset in 0..255). The no-argument form is the identity.
 */
public class PlainFilter extends Filter {
    private final float[] matrix;

    public PlainFilter() {
        this(new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
    }

    public PlainFilter(float[] matrix) {
        this.matrix = matrix.clone();
    }

    @Override
    public void process(int[] argb, int width, int height) {
        float[] m = matrix;
        for (int i = 0; i < width * height; i++) {
            int c = argb[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            argb[i] = (a << 24) | (mix(r, nr, intensity) << 16) | (mix(g, ng, intensity) << 8)
                    | mix(b, nb, intensity);
        }
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }
}
