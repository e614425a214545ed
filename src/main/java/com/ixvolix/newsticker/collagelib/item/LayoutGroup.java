/*
 * Records a bar's rect and the items on each side of it, for hit tests and for moving both sides.
 * The LayoutItem bottom and top methods share the two lists with left and right: bottom items are
 * the left list and top items are the right list.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Column bar between cells. Left items end on the bar, right items start on it; dragging the bar
 * moves both sides.
 */
public class LayoutGroup implements LayoutItem {
    private String name;
    private final RectF locationRect = new RectF();
    private final List<LayoutItem> leftItems = new ArrayList<>();
    private final List<LayoutItem> rightItems = new ArrayList<>();

    public void setItemName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void getLocationRect(RectF rectF) {
        rectF.set(locationRect);
    }

    @Override
    public void setLocationRect(RectF rectF) {
        locationRect.set(rectF);
    }

    public boolean hitTest(float x, float y) {
        return locationRect.contains(x, y);
    }

    public List<LayoutItem> getLeftItems() {
        return leftItems;
    }

    public List<LayoutItem> getRightItems() {
        return rightItems;
    }

    /**
     * Returns the same list object as getLeftItems, so an addition made through either name shows
     * in both.
     */
    public List<LayoutItem> getBottomItems() {
        return leftItems;
    }

    public List<LayoutItem> getTopItems() {
        return rightItems;
    }

    @Override
    public void addBottomItem(LayoutItem layoutItem) {
        // Null items are skipped, so both lists hold only real items.
        if (layoutItem != null) {
            leftItems.add(layoutItem);
        }
    }

    @Override
    public void addTopItem(LayoutItem layoutItem) {
        if (layoutItem != null) {
            rightItems.add(layoutItem);
        }
    }

    @Override
    public void removeBottomItem(LayoutItem layoutItem) {
    }

    @Override
    public void removeTopItem(LayoutItem layoutItem) {
    }

    @Override
    public boolean equals(Object other) {
        // Matches any LayoutItem by name, whatever its class; a null name matches nothing, not
        // even this object. hashCode follows the name, so equal items hash alike.
        if (other instanceof LayoutItem) {
            return name != null && name.equals(((LayoutItem) other).getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
