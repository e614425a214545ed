/*
 * A two-pass blur filter whose two passes both use the same vertex and fragment shaders, read as
 * text from raw resources. The constructor stores center, start and end in fields. Once onInit has
 * compiled the program and found the uniform locations, it pushes those values to the shader.
 * After that, each setter both updates its field and uploads the new value at once. Strength is
 * only held and reported through getIntensity and getStrength; this class never sends it to a
 * uniform.
 */
package app.gpu.filter;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.photo.editor.blur.gpu.image.filter.base.TwoPassTextureSamplingFilter;

import com.ixvolix.photomaker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class VignetteBlurFilter extends TwoPassTextureSamplingFilter {

    private int centerLocation;
    private int startLocation;
    private int endLocation;

    /**
     * Defaults to 1, but the constructor always replaces it with the value it is given.
     */
    private float strength = 1f;

    private PointF center;
    private float start;
    private float end;

    public VignetteBlurFilter(Context context, PointF center, float start, float end, float strength) {
        super(readRawResource(context, R.raw.vertex_shader_vignette_blur),
                readRawResource(context, R.raw.fragment_shader_vignette_blur),
                readRawResource(context, R.raw.vertex_shader_vignette_blur),
                readRawResource(context, R.raw.fragment_shader_vignette_blur)
                );

        this.center = center;
        this.start = start;
        this.end = end;
        this.strength = strength;
    }

    // Reads a raw resource as text, ending every line with a newline; null if reading fails.
    public static String readRawResource(Context context, int res) {
        BufferedReader buffreader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(res)));

        String line;
        StringBuilder text = new StringBuilder();

        try {
            // readLine strips line terminators, so the newline is added back to keep the shader
            // source split into lines, as GLSL directives need.
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        }
        catch (IOException e) {
            return null;
        }
        finally {
            // Closing in finally releases the stream whether reading finished or failed. A close
            // error is ignored, so text that was already read is still returned.
            try {
                buffreader.close();
            } catch (IOException ignored) {
            }
        }
        return text.toString();
    }

    @Override public void onInit() {
        super.onInit();
        // These names must match the uniforms in the shader. GL returns -1 for a name that is
        // absent or was optimized out of the program.
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");

        // Re-applies the constructor's values now that the locations are known. Before onInit, the
        // location fields still hold their default of 0.
        setCenter(center);
        setStart(start);
        setEnd(end);
    }

    /**
     * Both getters return the same strength value.
     */
    @Override
    public float getIntensity(){
        return strength;
    }

    @Override
    public float getStrength(){
        return strength;
    }

    public void setCenter(PointF center) {
        this.center = center;
        setPoint(centerLocation,this.center);
    }

    public void setEnd(float end) {
        this.end = end;
        setFloat(endLocation,this.end);
    }

    public void setStart(float start) {
        this.start = start;
        setFloat(startLocation,this.start);
    }
}
