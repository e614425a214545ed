/*
 * Records a stroke as a point list and a smoothed Path, and leaves drawing and copying to
 * subclasses. moveTo must come first, because lineTo reads the previous point.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public abstract class BrushPath {
	
	protected Path path;
	protected PointF lastPoint;
	/**
	 * Stroke width as a fraction of canvas width: 0.02 gives 21.6 px on a 1080 px canvas.
	 */
	protected float strokeScale = 0.02f;
	protected List<PointF> points;
	protected Brush brush;
	
	public BrushPath(Brush brush) {
		this.points = new ArrayList<>();
		this.path = new Path();
		this.brush = brush;
	}  
	
	public void moveTo(float x , float y) {
		PointF pointF = new PointF(x, y);
		this.points.add(pointF);
		path.moveTo(pointF.x, pointF.y);
		lastPoint = pointF;
	}
	
	public void lineTo(float x , float y) {
		PointF pointF = new PointF(x, y);
		points.add(pointF);
		// Uses the previous point as the control and ends at the midpoint, e.g. from (0,0) to
		// (10,4) it ends at (5,2), so the path stops half a segment short of the last point.
		path.quadTo(lastPoint.x, lastPoint.y, (pointF.x + lastPoint.x)/2, (pointF.y + lastPoint.y)/2 );
		lastPoint = pointF;
	}
	
	public abstract BrushPath scaled(float scale, float dx, float dy);

	public abstract void draw(Canvas canvas);
	
	public List<PointF> getPoints() {
		return this.points;
	}
	
	public boolean accept(float x , float y , float time) {
		return true;
	}
	
	public void setStrokeScale(float scale) {
		this.strokeScale = scale;
	}

}
