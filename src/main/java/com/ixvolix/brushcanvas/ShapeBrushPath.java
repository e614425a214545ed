/*
 * Draws a stroke as separate sprite stamps from an ImageBrush2, one per recorded ShapePoint,
 * instead of a line. accept thins the input so that stamps sit more than 0.8 of the stamp width
 * apart.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ShapeBrushPath extends BrushPath {
    private ImageBrush2 brush2;
    private List<ShapePoint> shapePoints = new ArrayList<>();

    public ShapeBrushPath(Brush brush) {
        super(brush);
        brush2 = (ImageBrush2) brush;
    }

    /**
     * Only ShapePoints are recorded. The base path and point list stay empty, so getPoints returns
     * an empty list.
     */
    @Override
    public void moveTo(float x, float y) {
        this.shapePoints.add(new ShapePoint(x, y, brush2));
    }

    @Override
    public void lineTo(float x, float y) {
        this.shapePoints.add(new ShapePoint(x, y, brush2));
    }

    @Override
    public BrushPath scaled(float scale, float dx, float dy) {
        ShapeBrushPath newPath = new ShapeBrushPath(this.brush);
        List<ShapePoint> points = new ArrayList<>();
        for (ShapePoint shapePoint : this.shapePoints) {
            // Clones keep each point's random colour, frame and angle, which calling lineTo would
            // pick anew.
            ShapePoint scaledPoint = shapePoint.clone();
            scaledPoint.posX = scaledPoint.posX * scale + dx;
            scaledPoint.posY = scaledPoint.posY * scale + dy;
            points.add(scaledPoint);
        }
        newPath.setShapePoints(points);
        Log.e("ShapeBrushPath", "copyAndScaleCoords: " + points.size());
        return newPath;
    }

    @Override
    public void draw(Canvas canvas) {
        for (ShapePoint shapePoint : this.shapePoints) {
            brush2.drawFrame(canvas, shapePoint.posX, shapePoint.posY, shapePoint.color, shapePoint.frameIndex, shapePoint.angle, shapePoint.flip);
        }
    }

    @Override
    public boolean accept(float x, float y, float time) {
        boolean newly = false;
        float targetWidth = brush2.getTargetWidth();
        float gap = targetWidth * 0.8f;
        // At least one point must exist, so moveTo must come first; otherwise get(-1) throws
        // IndexOutOfBoundsException.
        ShapePoint latest = shapePoints.get(shapePoints.size() - 1);
        float dx = x - latest.posX;
        float dy = y - latest.posY;
        // Compares squared distances. Example: an 86.4 px stamp gives a gap of 69.12, and a move
        // of (60, 40) gives 5200 > 4777.6, so a point is added. Before prepareFrames the gap is 0.
        if ((dx * dx + dy * dy) > (gap * gap)) {
            newly = true;
            lineTo(x, y);
        }
        return newly;
    }

    public List<ShapePoint> getShapePoints() {
        return shapePoints;
    }

    public void setShapePoints(List<ShapePoint> shapePoints) {
        this.shapePoints = shapePoints;
    }
}
