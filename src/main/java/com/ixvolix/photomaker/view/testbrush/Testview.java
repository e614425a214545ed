/*
 * Test canvas that draws a background bitmap and paints the selection bitmap along the touched
 * strokes. Both bitmaps are scaled with the same centre-fit logic with the aspect ratio kept, so
 * when their sizes match, a stroke shows the matching part of the selection. All strokes build up
 * in one Path that this class never resets.
 */
package com.ixvolix.photomaker.view.testbrush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a background bitmap fitted to the view and reveals the selection bitmap along the finger's
 * strokes.
 */
public class Testview extends View {
    protected Bitmap background;
    protected Bitmap selectBitmap;
    protected final Path strokes = new Path();
    protected final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix fitMatrix = new Matrix();

    public Testview(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is 30 dp wide, converted to pixels.
        strokePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public void setSelectbitmap(Bitmap bitmap) {
        selectBitmap = bitmap;
        invalidate();
    }

    private Matrix fit(Bitmap bitmap) {
        // fitMatrix is shared, so each call overwrites it. The background is drawn before the
        // selection's call changes it again.
        fitMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return fitMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, fit(background), null);
        }
        if (selectBitmap != null && !selectBitmap.isRecycled()) {
            BitmapShader shader = new BitmapShader(selectBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The local matrix places the shader's bitmap exactly where a fitted drawBitmap would
            // put it. CLAMP repeats the edge pixels outside the bitmap.
            shader.setLocalMatrix(fit(selectBitmap));
            strokePaint.setShader(shader);
            canvas.drawPath(strokes, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each DOWN starts a new subpath. UP is ignored, because the next DOWN already
                // breaks the line.
                strokes.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                strokes.lineTo(event.getX(), event.getY());
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for DOWN keeps the MOVE events coming.
        return true;
    }
}
