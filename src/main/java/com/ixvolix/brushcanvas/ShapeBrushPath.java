package com.ixvolix.brushcanvas;

import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores sprite points only; the inherited Path and points list stay empty, so getPoints returns
 * nothing.
 */
public class ShapeBrushPath extends BrushPath {
    private ImageBrush2 brush2;
    private List<ShapePoint> points2 = new ArrayList<>();

    public ShapeBrushPath(Brush brush) {
        super(brush);
        brush2 = (ImageBrush2) brush;
    }

    @Override
    public void moveTo(float x, float y) {
        this.points2.add(new ShapePoint(x, y, brush2));
    }

    @Override
    public void lineTo(float x, float y) {
        this.points2.add(new ShapePoint(x, y, brush2));
    }

    @Override
    public BrushPath scaled(float scale, float dx, float dy) {
        ShapeBrushPath newPath = new ShapeBrushPath(this.brush);
        List<ShapePoint> points = new ArrayList<>();
        // Clones keep colour, frame and angle, so the scaled copy looks the same.
        for (ShapePoint shapePoint : this.points2) {
            ShapePoint shapePoint2 = shapePoint.clone();
            shapePoint2.posX = shapePoint2.posX * scale + dx;
            shapePoint2.posY = shapePoint2.posY * scale + dy;
            points.add(shapePoint2);
        }
        newPath.setShapePoints(points);
        Log.e("ShapeBrushPath", "copyAndScaleCoords: " + points.size());
        return newPath;
    }

    @Override
    public void draw(Canvas canvas) {
        for (ShapePoint shapePoint : this.points2) {
            brush2.drawFrame(canvas, shapePoint.posX, shapePoint.posY, shapePoint.color, shapePoint.frameIndex, shapePoint.angle, shapePoint.flip);
        }
    }

    @Override
    public boolean accept(float x, float y, float time) {
        boolean newly = false;
        float targetWidth = brush2.getTargetWidth();
        float gap = targetWidth * 0.8f;
        ShapePoint latest = points2.get(points2.size() - 1);
        float dx = x - latest.posX;
        float dy = y - latest.posY;
        if ((dx * dx + dy * dy) > (gap * gap)) {
            newly = true;
            lineTo(x, y);
        }
        return newly;
    }

    public List<ShapePoint> getShapePoints() {
        return points2;
    }

    public void setShapePoints(List<ShapePoint> shapePoints) {
        points2 = shapePoints;
    }
}
