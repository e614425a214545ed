/*
 * Draws white 3 px guide lines along the vertical and horizontal center lines, from each edge
 * toward the middle, stopping short so that a gap stays open around the center.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import app.util.prefs.ScreenUtils;

public class MaskView extends View {

    private Paint paint;
    private float centerX;
    private float centerY;
    private float[] pointBuffer = new float[2];

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // The draw filter adds antialiasing and bitmap filtering to every paint drawn on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Crosshair through the center, with a gap left around the middle
        float[] f = new float[16];
        // drawLines reads four floats per segment, so the sixteen values form four segments; on a
        // 1080 by 1920 view at density 3 the top line runs from y 0 to 960 - 360 = 600.
        f[0] = centerX;
        f[1] = 0;
        f[2] = centerX;
        f[3] = centerY - ScreenUtils.dpToPx(getContext(), 120.0f);

        f[4] = 0;
        f[5] = centerY;
        // The top segment stops 120 dp short of the center, while the other three stop 130 dp
        // short.
        f[6] = centerX - ScreenUtils.dpToPx(getContext(), 130.0f);
        f[7] = centerY;

        f[8] = centerX + ScreenUtils.dpToPx(getContext(), 130.0f);
        f[9] = centerY;
        f[10] = centerX * 2;
        f[11] = centerY;

        f[12] = centerX;
        f[13] = centerY + ScreenUtils.dpToPx(getContext(), 130.0f);
        f[14] = centerX;
        f[15] = centerY * 2;

        canvas.drawLines(f, paint);

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These values use the parent-relative right and bottom edges; onDraw recomputes the
        // center from the view's own size before drawing.
        centerX = right / 2;
        centerY = bottom / 2;
        invalidate();
    }


}
