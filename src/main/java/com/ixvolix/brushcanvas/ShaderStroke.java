/*
 * A stroke whose round-capped path is filled with the brush bitmap, scaled to the brush size and
 * tiled with REPEAT in both directions. Its drawn width is a fraction of the target canvas width,
 * so scaled copies made for export keep the same relative thickness.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;

public class ShaderStroke extends BrushPath{

    private Paint paint;

    public ShaderStroke(Brush brush) {
        super(brush);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ImageBrush imageBrush = ((ImageBrush)brush);
        // A new scaled bitmap and shader are made for every ShaderStroke, including each copy made
        // by scaled().
        paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(imageBrush.getBitmap(), imageBrush.getSize(),
                imageBrush.getSize(), false), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setStyle(Paint.Style.STROKE);
        // draw() replaces this width on every call.
        paint.setStrokeWidth(20);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);//圆头笔触
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置Stroke Paint的join样式为ROUND
    }

    // 按比例缩放所有点，生成新的笔画
    @Override
    public BrushPath scaled(float scale, float translateX, float translateY) {
        // Rebuilding from points gives the copy its own paint and path. strokeScale is copied
        // unchanged because it is already relative to canvas width.
        ShaderStroke newBrush = new ShaderStroke(brush);
        newBrush.setStrokeScale(strokeScale);
        // The first point starts the path with moveTo and each later point extends it with lineTo,
        // so a single-point stroke holds only a moveTo.
        boolean first = true;
        for (PointF point : getPoints()) {
            float x = point.x*scale + translateX;
            float y = point.y*scale + translateY;
            if (first) {
                first = false;
                newBrush.moveTo(x, y);
            } else {
                newBrush.lineTo(x, y);
            }
        }
        return newBrush;
    }

    // 渲染的笔画，消除缩放的影响(所有笔画渲染的时候，以一个方式展现)
    @Override
    public void draw(Canvas canvas) {
        // The width comes from the canvas rather than the view; for example, strokeScale 0.05
        // gives 54 pixels on a 1080-wide canvas and 18 pixels on a 360-wide one, and Math.round
        // keeps the width whole.
        paint.setStrokeWidth(Math.round(canvas.getWidth() * strokeScale));
        canvas.drawPath(path, paint);
    }
}
