package lib.core.editor.gpu.filter.image.core.group;

/**
 * A colour filter computed on the CPU over ARGB pixels. Intensity mixes the source and the
 * filtered colour: out = src + (filtered - src) * intensity, so 0 leaves the picture unchanged and
 * 1 gives the full effect.
 */
public abstract class Filter {
    protected float intensity = 1.0f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Commits the current parameters; calling it again without changes gives the same result.
     */
    public void apply() {
    }

    /**
     * Filters the pixels in place; alpha is kept.
     */
    public abstract void process(int[] argb, int width, int height);

    protected static int mix(int src, int filtered, float t) {
        int v = Math.round(src + (filtered - src) * t);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
