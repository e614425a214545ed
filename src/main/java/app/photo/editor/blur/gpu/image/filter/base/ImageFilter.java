package app.photo.editor.blur.gpu.image.filter.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the app's single-pass GPU filters. The vertex shader multiplies the position by the
 * transformMatrix uniform, which stays the identity; onPrepare runs before every draw so that a
 * subclass can send its uniforms again.
 */
public class ImageFilter extends GPUImageFilter {

    private final float[] transformMatrix = new float[16];
    private int transformMatrixLocation;

    public ImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        transformMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "transformMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setUniformMatrix4f(transformMatrixLocation, transformMatrix);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        onPrepare();
    }

    public void onPrepare() {
    }
}
