/*
 * A named layout piece whose rectangle is filled into a caller's RectF, with neighbouring items
 * added or removed above and below it.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.graphics.RectF;

public interface LayoutItem {
    void addBottomItem(LayoutItem layoutItem);

    void addTopItem(LayoutItem layoutItem);

    String getName();

    void getLocationRect(RectF rectF);

    void removeBottomItem(LayoutItem layoutItem);

    void removeTopItem(LayoutItem layoutItem);

    void setLocationRect(RectF rectF);
}
