/*
 * Rectangular region of the layout that stores only its bounds. Bounds are copied in and out, and
 * the adjust methods each move a single edge by a delta. The name is null and adding or removing
 * neighbouring items has no effect.
 */
package com.ixvolix.newsticker.collagelib;

import android.graphics.RectF;

import com.ixvolix.newsticker.collagelib.item.LayoutItem;

/**
 * Rectangular region on the background view.
 */

public class RectItem implements LayoutItem {

    // Location of this item
    private RectF bounds;

    /**
     * Constructor for rectangular region
     */
    public RectItem() {
        // Bounds start with every edge at zero.
        bounds = new RectF();
    }

    //------------------------------------------------------------------------
    // Implementation of LayoutItem interface

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void getLocationRect(RectF rect) {
        // Copies into the caller's rect, so the caller cannot change the stored bounds through it.
        rect.set(bounds);
    }

    @Override
    public void setLocationRect(RectF rect) {
        bounds.set(rect);
    }

    @Override
    public void addTopItem(LayoutItem item) {

    }

    @Override
    public void addBottomItem(LayoutItem item) {

    }

    @Override
    public void removeTopItem(LayoutItem item) {

    }

    @Override
    public void removeBottomItem(LayoutItem item) {

    }

    //------------------------------------------------------------------------

    public float getWidth() {
        return bounds.width();
    }

    public float getHeight() {
        return bounds.height();
    }

    /**
     * For example, adjustLeft(10) on edges 0 and 100 leaves a width of 90; deltas that cross edges
     * give a negative width, since nothing reorders them.
     */
    public void adjustLeft(float delta) {
        bounds.left += delta;
    }

    public void adjustRight(float delta) {
        bounds.right += delta;
    }

    public void adjustTop(float delta) {
        bounds.top += delta;
    }

    public void adjustBottom(float delta) {
        bounds.bottom += delta;
    }
}
