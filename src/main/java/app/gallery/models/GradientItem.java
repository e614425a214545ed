/*
 * Renders a two-color diagonal gradient as a new 512 by 512 ARGB_8888 bitmap on every loadBitmap
 * call. Each bitmap takes about 1 MiB (512 × 512 × 4 bytes).
 */
package app.gallery.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class GradientItem extends ImageItem {
    protected int startColor;
    protected int endColor;

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    @Override
    public Bitmap loadBitmap() {
        int width = 512;
        int height = 512;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        // The gradient line runs from corner to corner. With stops at 0.1 and 0.9, roughly the
        // first tenth along it is solid startColor and the last tenth solid endColor.
        paint.setShader(new LinearGradient(0, 0, width, height, new int[]{startColor, endColor}, new float[]{0.1f, 0.9f}, Shader.TileMode.MIRROR));

        canvas.drawPaint(paint);

        return result;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

}
