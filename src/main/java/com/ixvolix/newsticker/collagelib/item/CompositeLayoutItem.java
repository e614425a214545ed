/*
 * A rectangular layout piece that keeps two lists of neighbouring items, those below it and those
 * above it, and is matched to other items by name. Its hit test widens the touch area: besides its
 * own rect it accepts points in bands centred on the edges of Bezier neighbours. Its location is
 * held in its own RectF, and values are copied in and out.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CompositeLayoutItem implements LayoutItem {

    /**
     * Replaced on every hitTest call, so it holds only the rects built by the latest test.
     */
    private List<RectF> hitRects = new ArrayList<>();
    private List<LayoutItem> bottomItems;
    private List<LayoutItem> topItems;
    private String name;
    private RectF locationRect;
    private RectF scratchRect;

    public CompositeLayoutItem() {
        this.bottomItems = new ArrayList<>();
        this.topItems = new ArrayList<>();
        this.locationRect = new RectF();
        this.scratchRect = new RectF();
    }

    /**
     * Tests the point against the own rect plus a band of the own height centred on the
     * bottom edge of each Bezier bottom item and on the top edge of each Bezier top item.
     */
    public boolean hitTest(float x, float y) {
        boolean hit = false;
        this.hitRects = new ArrayList<>();
        this.hitRects.add(locationRect);
        for (LayoutItem bottomItem : bottomItems) {
            if (bottomItem instanceof BezierLayoutItem) {
                RectF temp = new RectF();
                bottomItem.getLocationRect(temp);
                float bottom = temp.bottom;
                RectF band = new RectF();
                // Example: own height 40 and a bottom neighbour whose bottom edge is at 100 give a
                // band from 80 to 120, as wide as this item.
                band.top = bottom - (this.locationRect.height() / 2.0f);
                band.bottom = (this.locationRect.height() / 2.0f) + bottom;
                band.left = locationRect.left;
                band.right = locationRect.right;
                hitRects.add(band);
            }
        }
        for (LayoutItem layoutItem : topItems) {
            if (layoutItem instanceof BezierLayoutItem) {
                RectF itemRect = new RectF();
                layoutItem.getLocationRect(itemRect);
                float top = itemRect.top;
                RectF rect = new RectF();
                rect.top = top - (this.locationRect.height() / 2.0f);
                rect.bottom = (this.locationRect.height() / 2.0f) + top;
                rect.left = this.locationRect.left;
                rect.right = locationRect.right;
                hitRects.add(rect);
            }
        }
        // The list always starts with the own rect, so at least one test runs; the loop stops at
        // the first rect that contains the point.
        for (RectF hitRect : this.hitRects) {
            hit = hitRect.contains(x, y);
            if (hit) {
                break;
            }
        }
        return hit;
    }

    public List<LayoutItem> getTopItems() {
        return this.topItems;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void getLocationRect(RectF outRect) {
        // Copies values into the caller's rect, so callers can't alter locationRect through it;
        // setLocationRect copies in the same way.
        outRect.set(this.locationRect);
    }

    @Override
    public void setLocationRect(RectF newLocation) {
        this.locationRect.set(newLocation);
    }

    /**
     * Any LayoutItem with an equal name counts as equal, and TextUtils.equals treats two null
     * names as equal; anything that is not a LayoutItem falls back to identity.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof LayoutItem) {
            return TextUtils.equals(this.name, ((LayoutItem) other).getName());
        }
        return this == other;
    }

    @Override
    public void addBottomItem(LayoutItem layoutItem) {
        // Null items are ignored, but duplicates are kept because the list is not checked.
        if (layoutItem != null) {
            this.bottomItems.add(layoutItem);
        }
    }

    @Override
    public void removeBottomItem(LayoutItem layoutItem) {
    }

    public List<LayoutItem> getBottomItems() {
        return this.bottomItems;
    }

    @Override
    public void addTopItem(LayoutItem layoutItem) {
        if (layoutItem != null) {
            this.topItems.add(layoutItem);
        }
    }

    @Override
    public void removeTopItem(LayoutItem layoutItem) {
    }
}
