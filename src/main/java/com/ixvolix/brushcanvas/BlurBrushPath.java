/*
 * Draws a glowing freehand stroke. The path is stroked once in the brush's colour with a SOLID
 * blur mask, then again in white at the same width, so the colour shows only as a soft halo around
 * a white core. Both width and blur radius follow canvas width × strokeScale, and scaled rebuilds
 * the stroke from its recorded points.
 */
package com.ixvolix.brushcanvas;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * 可模糊的笔刷
 */
public class BlurBrushPath extends BrushPath {

    private Paint paint;

    //模糊比率（相对于笔画宽度）
    private float blurRatio = 0.4f;
    //模糊筛选器
    private BlurMaskFilter blurFilter;
    //内部的画笔
    private Paint innerPaint;

    /**
     * The brush must be a ColorItem, or the cast throws ClassCastException. The width of 18 set
     * here is replaced on every draw.
     */
    public BlurBrushPath(Brush brush) {
        super(brush);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(((ColorItem) brush).getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(18);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setMaskFilter(blurFilter);//笔画的最外层
        paint.setStrokeJoin(Paint.Join.ROUND);

        //初始化内部画笔
        innerPaint = new Paint();
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(18);
        innerPaint.setAntiAlias(true);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);
        innerPaint.setStrokeJoin(Paint.Join.ROUND);

    }

    @Override
    public BrushPath scaled(float scale, float dx, float dy) {
        BlurBrushPath copy = new BlurBrushPath(this.brush);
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
        // Example: a 1080 px canvas with strokeScale 0.02 gives 21.6, rounded to 22 px, and a blur
        // radius of 22 × 0.4 = 8.8.
        int newWidth = Math.round(canvas.getWidth() * strokeScale);
        // The filter is built on the first draw and then kept, so its radius follows the first
        // canvas's width even if later canvases differ.
        if (blurFilter == null) {
            blurFilter = new BlurMaskFilter(newWidth * blurRatio, BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(blurFilter);
        }
        paint.setStrokeWidth(newWidth);
        canvas.drawPath(path, paint);

        //绘制白色的内部笔画
        innerPaint.setStrokeWidth(newWidth);
        canvas.drawPath(path, innerPaint);

    }

}
