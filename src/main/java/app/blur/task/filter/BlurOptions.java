package app.blur.task.filter;

import android.graphics.Bitmap;

/**
 * Parameters of BlurHelper.applyFilterCallback, applied in this order: pixelation (radius is the
 * cell size as a fraction of the width, 0 for none), the 4x4 RGBA colour matrix mixed by
 * intensity, hue rotation in degrees, a screen blend of the blend bitmap at leak alpha, and the
 * output scale.
 */
public class BlurOptions {
    private float radius;
    private float[] colorMatrix;
    private float scale = 1.0f;
    private float intensity = 1.0f;
    private Bitmap blendBitmap;
    private float leakAlpha = 1.0f;
    private float hue;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public float[] getColorMatrix() {
        return colorMatrix;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setBlendBitmap(Bitmap blendBitmap) {
        this.blendBitmap = blendBitmap;
    }

    public Bitmap getBlendBitmap() {
        return blendBitmap;
    }

    public void setLeakAlpha(float leakAlpha) {
        this.leakAlpha = leakAlpha;
    }

    public float getLeakAlpha() {
        return leakAlpha;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
