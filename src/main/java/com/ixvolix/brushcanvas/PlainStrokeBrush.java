/*
 * Draws a freehand stroke as a plain round-capped line in the brush's colour, with a width tied to
 * the canvas width.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class PlainStrokeBrush extends BrushPath {
	
	private Paint paint;
	
	/**
	 * The brush must be a ColorBrush, or the cast throws ClassCastException.
	 */
	public PlainStrokeBrush(Brush brush) {
		super(brush);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(((ColorBrush)brush).getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(18);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}
	
	@Override
	public BrushPath scaled(float scale, float dx, float dy) {
		PlainStrokeBrush copy = new PlainStrokeBrush(this.brush);
		copy.setStrokeScale(strokeScale);
		boolean first = true;
		for(PointF p : this.getPoints()) {
			float x = p.x * scale + dx;
			float y = p.y * scale + dy;
			if(first) {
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
		// Example: 1080 × 0.02 = 21.6 px, unrounded.
		paint.setStrokeWidth(canvas.getWidth() *  strokeScale);
		canvas.drawPath(path, paint);
	}
	
}
