/*
 * Draws a circle of fillColor centered in the view with a radius of half its width, ringed by a
 * strokeColor outline when hasSide is set; each setter invalidates the view to redraw it.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class MyRoundView extends View {
    private int fillColor = Color.BLACK;
    private int strokeColor = Color.WHITE;
    private boolean hasSide = false;
    private Context context;
    private int strokeWidth = 4;

    public MyRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        if (hasSide) {
            // With a ring, the fill and the stroke share the edge: width 100 and strokeWidth 4
            // give a fill radius of 46 and a 4 px stroke centered on radius 48, covering 46 to 50
            // so the ring ends at the view's side.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth, paint);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth / 2, paint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);

        }
    }

    public void setColor(int color) {
        this.fillColor = color;
        invalidate();
    }

    public void setIshasside(boolean hasSide) {
        this.hasSide = hasSide;
        invalidate();
    }
}
