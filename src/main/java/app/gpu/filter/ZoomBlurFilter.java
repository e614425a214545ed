/*
 * A single-pass zoom blur. Its vertex shader is inline: it multiplies the position by
 * transformMatrix and passes the texture coordinate through. The fragment shader comes from a raw
 * resource. onInit looks up the blurSize and blurCenter uniforms, and onPrepare uploads the
 * current field values to them. That order means values set before the program exists are kept in
 * the fields and re-sent on each prepare.
 */
package app.gpu.filter;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.photo.editor.blur.gpu.image.filter.base.ImageFilter;

import com.ixvolix.photomaker.R;

public class ZoomBlurFilter extends ImageFilter {

    private int blurCenterLocation;
    private int blurSizeLocation;

    /**
     * The middle of the 0 to 1 texture coordinate range, used until setBlurCenter replaces it.
     */
    private PointF blurCenter = new PointF(0.5f, 0.5f);
    private float blurSize = 4f;

    public ZoomBlurFilter(Context context) {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" + " \n" +
                        "uniform mat4 transformMatrix;\n\n" +
                        "varying vec2 textureCoordinate;\n" + " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                VignetteBlurFilter.readRawResource(context, R.raw.fragment_shader_zoom_blur));
    }


    @Override public void onInit() {
        super.onInit();
        blurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blurSize");
        blurCenterLocation = GLES20.glGetUniformLocation(getProgram(), "blurCenter");
    }

    @Override public void onPrepare() {
        super.onPrepare();
        setBlurSize(blurSize);
        setBlurCenter(blurCenter);
    }

    public void setBlurCenter(PointF blurCenter) {
        this.blurCenter = blurCenter;
        // Each call builds a new two-element array from x and y for the vec2 uniform.
        setFloatVec2( blurCenterLocation,  new float[]{ blurCenter.x,blurCenter.y });
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        setFloat(blurSizeLocation, this.blurSize);
    }
}
