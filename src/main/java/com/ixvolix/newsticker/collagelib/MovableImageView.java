/*
 * A draggable copy of a collage image cell: ImageLayoutView.createMovableView builds it with the
 * source's bitmap, rect and settings, and links the source through setImageLayout. The move
 * methods shift it by editing its RelativeLayout margins. onDraw paints the bitmap with the
 * source's current image matrix, and every touch is swallowed without further handling.
 */
package com.ixvolix.newsticker.collagelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;

public class MovableImageView extends ImageLayoutView {

    /**
     * The cell this copy came from; onDraw reads its matrix, so it must be set before the view
     * draws a bitmap.
     */
    private ImageLayoutView imageLayout;

    public MovableImageView(Context context) {
        super(context, null);
    }

    public ImageLayoutView getImageLayout() {
        return this.imageLayout;
    }

    /**
     * Only the size of distance is used, so the method decides the direction, not the sign.
     * Fractions are cut off, so 2.7 moves 2 px. The cast requires RelativeLayout.LayoutParams.
     */
    public void moveDown(float distance) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin += (int) Math.abs(distance);
        setLayoutParams(layoutParams);
    }

    /**
     * Subtracts the truncated size of distance from leftMargin, so moveLeft(-3.9f) moves 3 px
     * left, just as moveLeft(3.9f) does.
     */
    public void moveLeft(float distance) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin -= (int) Math.abs(distance);
        setLayoutParams(layoutParams);
    }

    public void moveRight(float distance) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin += (int) Math.abs(distance);
        setLayoutParams(layoutParams);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap mBitmap = getmBitmap();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (canvas != null) {
                // Draw with the source layout's matrix so the copy matches what it displays
                canvas.drawBitmap(mBitmap, this.imageLayout.getImageMatrix(), null);
            }
        }
    }

    /**
     * Returns true without calling the superclass, so the copy consumes touches but never pans or
     * zooms itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    public void moveUp(float distance) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin -= (int) Math.abs(distance);
        setLayoutParams(layoutParams);
    }

    public void setImageLayout(ImageLayoutView imageLayoutView) {
        this.imageLayout = imageLayoutView;
    }
}
