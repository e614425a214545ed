package com.ixvolix.newsticker.collagelib;

import android.graphics.Canvas;

/**
 * Draws one cell in place of the image view's default drawing: on screen in view-local
 * coordinates, and into an export canvas of another size.
 */
public interface LayoutDraw {
    void drawMask(Canvas canvas);

    void drawContent(Canvas canvas, int outWidth, int outHeight, int viewWidth, int viewHeight);
}
