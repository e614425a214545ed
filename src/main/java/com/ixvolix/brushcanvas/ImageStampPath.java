/*
 * Draws a stroke as a trail of copies of the brush's bitmap, laid along the smoothed path at even
 * distances, each turned 40° more than the one before. The bitmap is taken from a BitmapBrush when
 * the path is built, and scaled builds a copy by replaying transformed points.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;

//图片盖章的路径
public class ImageStampPath extends BrushPath {

    private Bitmap bitmap;
    private PathMeasure pathMeasure;
    private Paint paint;
    /**
     * Buffers reused for each position and tangent read from the PathMeasure.
     */
    private float[] pos = new float[2];
    private float spacingRatio = 0.15f;
    private float[] tan = new float[2];
    private BitmapBrush source;

    /**
     * The brush must be a BitmapBrush. Its bitmap is read once here, so loadStampBitmap must run first
     * or nothing is drawn.
     */
    public ImageStampPath(Brush brush) {
        super(brush);
        source = (BitmapBrush) brush;
        bitmap = source.getStampBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public BrushPath scaled(float scale, float dx, float dy) {
        // The copy reads the brush's bitmap again, so it picks up a bitmap loaded after this path
        // was made.
        ImageStampPath copy = new ImageStampPath(brush);
        boolean first = true;
        for (PointF p : this.getPoints()) {
            float x = p.x * scale + dx;
            float y = p.y * scale + dy;
            if (first) {
                first = false;
                copy.moveTo(x, y);
            } else {
                copy.lineTo(x, y);
            }
        }
        return copy;
    }

    @Override
    public void draw(Canvas canvas) {
        if(bitmap == null){
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }

        // Example: a 1080 px canvas gives 162 px stamps, a scale of 162 / bitmap width and a gap
        // of 32 px (integer division).
        int stampSize = Math.round(canvas.getWidth() * spacingRatio);
        int originalSize = bitmap.getWidth();
        pathMeasure = new PathMeasure(path, false);
        // Only the bitmap width sets the scale; the height is scaled by the same factor.
        float scale = stampSize / (float) originalSize;
        int gap = stampSize / 5;
        int angle = 0;
        for (int distance = 0; distance < pathMeasure.getLength(); distance += gap) {
            pathMeasure.getPosTan(distance, pos, tan);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(pos[0] - stampSize / 2f, pos[1] - stampSize / 2f);
            // Turns the stamp about its centre by the counter's value, not the path tangent.
            matrix.postRotate(angle, pos[0], pos[1]);
            canvas.drawBitmap(bitmap, matrix, paint);
            angle += 40;
        }
    }

}
