/*
 * One stamp of a shape stroke: a position plus a random colour, frame, angle and flip, chosen once
 * at creation so that redraws look the same.
 */
package com.ixvolix.brushcanvas;

import java.util.Random;

public class ShapePoint implements Cloneable {

    public float posX;
    public float posY;
    public int color;
    public int frameIndex;
    public int angle;
    public int flip;

    public ShapePoint() {
    }

    public ShapePoint(float x, float y, ImageBrush2 brush) {
        this.posX = x;
        this.posY = y;
        this.color = RandomColors.randomColor();
        Random rand = new Random();
        // Frame index lies in [0, columns × rows); the product must be positive or nextInt throws
        // IllegalArgumentException.
        frameIndex = rand.nextInt(brush.getColumns() * brush.getRows());
        // Angle is 0 to 44 and flip is 0 or 1.
        angle = rand.nextInt(45);
        flip = rand.nextInt(2);
    }

    @Override
    public ShapePoint clone() {
        ShapePoint shapePoint = new ShapePoint();
        shapePoint.posX = this.posX;
        shapePoint.posY = this.posY;
        shapePoint.color = this.color;
        shapePoint.frameIndex = this.frameIndex;
        shapePoint.angle = this.angle;
        shapePoint.flip = this.flip;
        return shapePoint;
    }
}
