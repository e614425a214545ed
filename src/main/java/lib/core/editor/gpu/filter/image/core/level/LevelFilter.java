package lib.core.editor.gpu.filter.image.core.level;

import lib.core.editor.gpu.filter.image.core.adjust.AdjustFilter;

/**
 * Tone-curve filter whose level scales the curve's change: out = x + (curve(x) - x) * level.
 */
public class LevelFilter extends AdjustFilter {
    private float level = 1.0f;

    public LevelFilter(int[] red, int[] green, int[] blue) {
        super(red, green, blue);
    }

    public void setLevel(float level) {
        this.level = level;
    }

    @Override
    protected int tableValue(int x, int curved) {
        return mix(x, curved, level);
    }
}
