package lib.core.editor.gpu.filter.image.core.adjust;

import lib.core.editor.gpu.filter.image.core.group.Filter;

/**
 * Per-channel curve filter. Each curve is a list of x, y control points in 0..255 joined by
 * straight lines; apply() turns them into one 256-entry table per channel.
 */
public class AdjustFilter extends Filter {
    private final int[][] curves;
    private int[][] tables;

    /**
     * @param red   control points of the red curve, x0, y0, x1, y1, ...
     */
    public AdjustFilter(int[] red, int[] green, int[] blue) {
        curves = new int[][]{red, green, blue};
    }

    /**
     * The value the table holds for x; LevelFilter scales the curve's change by its level.
     */
    protected int tableValue(int x, int curved) {
        return curved;
    }

    @Override
    public void apply() {
        int[][] t = new int[3][256];
        for (int c = 0; c < 3; c++) {
            int[] p = curves[c];
            for (int x = 0; x < 256; x++) {
                int k = 2;
                while (k < p.length - 2 && p[k] < x) {
                    k += 2;
                }
                float y;
                if (x <= p[0]) {
                    y = p[1];
                } else if (x >= p[k]) {
                    y = p[k + 1];
                } else {
                    y = p[k - 1] + (p[k + 1] - p[k - 1]) * (x - p[k - 2]) / (float) (p[k] - p[k - 2]);
                }
                t[c][x] = mix(x, tableValue(x, Math.round(y)), intensity);
            }
        }
        tables = t;
    }

    @Override
    public void process(int[] argb, int width, int height) {
        int[] tr = tables[0], tg = tables[1], tb = tables[2];
        for (int i = 0; i < width * height; i++) {
            int c = argb[i];
            argb[i] = (c & 0xff000000) | (tr[(c >> 16) & 0xff] << 16) | (tg[(c >> 8) & 0xff] << 8)
                    | tb[c & 0xff];
        }
    }
}
