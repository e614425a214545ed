/*
 * Erases along a freehand stroke. The path is drawn with a CLEAR transfer mode, so pixels under it
 * become fully transparent whatever the paint colour. It holds no brush and passes null to the
 * base.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraserPath extends BrushPath {

    private Paint paint;

    public EraserPath() {
        super(null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(18);
        paint.setAntiAlias(true);
        // PorterDuff.Mode.CLEAR means empty pixels
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The copy keeps strokeScale, so the erased width stays the same fraction of the canvas.
     */
    @Override
    public BrushPath scaled(float scale, float dx, float dy) {
        EraserPath copy = new EraserPath();
        copy.setStrokeScale(strokeScale);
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
        // Width is canvas width × strokeScale, unrounded, e.g. 1080 × 0.02 = 21.6 px.
        paint.setStrokeWidth(canvas.getWidth() * strokeScale);
        canvas.drawPath(path, paint);
    }

}
