package com.ixvolix.newsticker.collagelib.item;

/**
 * A named straight line from (x1,y1) to (x2,y2) in collage pixels. Cells of a LineGroup are the
 * polygons between such lines. A weighted line can be dragged through a Border: a vertical one
 * moves in x, a horizontal one in y, within [minSize, maxSize]. Lines are equal by name.
 */
public class LayoutLine implements Cloneable {
    private String name;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private boolean weighted;
    private boolean horizontal;
    private float minSize;
    private float maxSize;
    private LayoutLine previous;

    public LayoutLine(String name, float x1, float y1, float x2, float y2) {
        this.name = name;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public String getName() {
        return name;
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    public boolean isWeighted() {
        return weighted;
    }

    public void setWeighted(boolean weighted) {
        this.weighted = weighted;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    public void setMaxSize(float maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * The line after which LineAnimator inserts this one.
     */
    public void setPrevious(LayoutLine previous) {
        this.previous = previous;
    }

    public LayoutLine getAttachedLine() {
        return previous;
    }

    /**
     * Current x of the line (its start point).
     */
    public float getPrimaryPosition() {
        return x1;
    }

    /**
     * Current y of the line (its start point).
     */
    public float getSecondaryPosition() {
        return y1;
    }

    /**
     * Brackets one pass in which the cells read this line; the line keeps no state for it, so a
     * line outside such a pass (a removed copy) reads the same.
     */
    public void beginUpdate() {
    }

    public void endUpdate() {
    }

    /**
     * Moves the line along its free axis by at most offset, keeping its position in
     * [minSize, maxSize]. Returns the offset applied.
     */
    public float move(float offset) {
        float position = horizontal ? y1 : x1;
        float target = Math.max(minSize, Math.min(maxSize, position + offset));
        float applied = target - position;
        if (horizontal) {
            y1 += applied;
            y2 += applied;
        } else {
            x1 += applied;
            x2 += applied;
        }
        return applied;
    }

    public void scaleX(float scale) {
        x1 *= scale;
        x2 *= scale;
        if (!horizontal) {
            minSize *= scale;
            maxSize *= scale;
        }
    }

    public void scaleY(float scale) {
        y1 *= scale;
        y2 *= scale;
        if (horizontal) {
            minSize *= scale;
            maxSize *= scale;
        }
    }

    @Override
    public LayoutLine clone() throws CloneNotSupportedException {
        return (LayoutLine) super.clone();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LayoutLine)) {
            return false;
        }
        String otherName = ((LayoutLine) other).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
