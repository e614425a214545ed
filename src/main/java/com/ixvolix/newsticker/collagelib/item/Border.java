/*
 * Holds a handle rect tied to one LayoutLine and forwards drags to that line. Left and right drags
 * move only a vertical line, and up and down drags only a horizontal one. The handle shifts by the
 * amount the line actually moved.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.content.Context;
import android.graphics.RectF;

/**
 * Drag handle of one weighted line. A vertical line follows left/right drags, a horizontal one
 * up/down drags, clamped to the line's range; the handle moves with the line.
 */
public class Border {
    private final RectF locationRect = new RectF();
    private LayoutLine line;

    public Border(Context context) {
    }

    public void setBorderName(String name) {
    }

    public void setLocationRect(RectF rectF) {
        locationRect.set(rectF);
    }

    public void getLocationRect(RectF rectF) {
        rectF.set(locationRect);
    }

    public void setLine(LayoutLine line) {
        this.line = line;
    }

    public boolean hitTest(float x, float y) {
        return locationRect.contains(x, y);
    }

    /**
     * Left and right both pass the offset unchanged, so its sign alone gives the direction.
     */
    public void moveLeft(float offset) {
        moveHorizontally(offset);
    }

    public void moveRight(float offset) {
        moveHorizontally(offset);
    }

    public void moveUp(float offset) {
        moveVertically(offset);
    }

    public void moveDown(float offset) {
        moveVertically(offset);
    }

    private void moveHorizontally(float offset) {
        if (line != null && !line.isHorizontal()) {
            // The handle is offset by the clamped amount that move returns: a line at x 100 with
            // maxSize 120, dragged by 50, moves 20, and so does the handle.
            locationRect.offset(line.move(offset), 0);
        }
    }

    private void moveVertically(float offset) {
        if (line != null && line.isHorizontal()) {
            locationRect.offset(0, line.move(offset));
        }
    }

    public void setPaddingLayout(float padding) {
    }
}
