package app.photo.editor.blur.gpu.image.filter.base;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoPassTextureSamplingFilter;

/**
 * Base of the app's two-pass GPU filters: the same program runs horizontally, then vertically,
 * with the texel offsets GPUImage sets for each pass.
 */
public class TwoPassTextureSamplingFilter extends GPUImageTwoPassTextureSamplingFilter {

    public TwoPassTextureSamplingFilter(String firstVertexShader, String firstFragmentShader,
                                        String secondVertexShader, String secondFragmentShader) {
        super(firstVertexShader, firstFragmentShader, secondVertexShader, secondFragmentShader);
    }

    public float getIntensity() {
        return 1f;
    }

    public float getStrength() {
        return 1f;
    }
}
