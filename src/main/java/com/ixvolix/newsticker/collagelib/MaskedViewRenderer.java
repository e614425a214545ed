/*
 * Draws an ImageLayoutView's bitmap clipped to a circle inscribed in its area. drawMask works in
 * the view's own coordinates and then lays a dimming colour and an optional mask colour over it.
 * drawContent draws the same circle on a canvas of another size, scaling the bounds and image
 * matrix by the ratio of the new size to the old one. Both draw an opaque circle into an offscreen
 * layer and then draw the bitmap with SRC_IN, which keeps bitmap pixels only where the circle is;
 * restoring the layer composites the result.
 */
package com.ixvolix.newsticker.collagelib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.drawable.PorterBitmapDrawable;

import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;

/**
 * Draw masked image to canvas
 */
public class MaskedViewRenderer implements LayoutDraw {
    private ImageLayoutView view;

    public MaskedViewRenderer(ImageLayoutView view) {
        this.view = view;
    }

    @Override
    public void drawMask(Canvas canvas) {

        // The separate layer makes SRC_IN combine with the circle alone instead of with whatever
        // is already on the canvas.
        int layerId = canvas.saveLayer(0, 0, view.getWidth(), view.getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        Paint paint = new Paint();
        paint.setColor(0XFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        // The radius is half the smaller side; for example, a 300 by 200 view gets radius 100
        // centred at (150, 100).
        canvas.drawCircle(view.getWidth() / 2, view.getHeight() / 2, (view.getWidth() > view.getHeight() ? view.getHeight() : view.getWidth()) / 2, paint);

        // draw the Mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap bitmap = view.getmBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, view.getImageMatrix(), paint);
        }

        paint.setXfermode(null);

        canvas.restoreToCount(layerId);

        // These fills come after the layer is restored, so they cover the whole canvas, not just
        // the circle.
        if (view.isAvoid())
            canvas.drawColor(Color.parseColor("#99000000"));

        if (view.isMaskEnabled())
            canvas.drawColor(view.getMaskColor());
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int lastWidth, int lastHeight) {

        RectF bounds = new RectF();
        view.getPaddedRect(bounds);

        // scale the bounding rect
        DisplayScale scale = DisplayScale.getInstance();
        // Each edge is scaled along its own axis; for example, left 100 with width 2000 and
        // lastWidth 1000 becomes 200. This needs createSingleton to have run first.
        RectF scaledBounds = new RectF(
                scale.scaleCoordinate(bounds.left, width, lastWidth),
                scale.scaleCoordinate(bounds.top, height, lastHeight),
                scale.scaleCoordinate(bounds.right, width, lastWidth),
                scale.scaleCoordinate(bounds.bottom, height, lastHeight));

        // The cast expects the view's drawable to be a PorterBitmapDrawable.
        PorterBitmapDrawable drawable = (PorterBitmapDrawable) (view.getDrawable());
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {

                Matrix matrix = view.getImageViewMatrix();
                Matrix newMatrix = new Matrix();
                // old image matrix on original scale
                newMatrix.set(matrix);

                Paint paint = new Paint();
                // Under SRC_IN only the circle's alpha matters, so its colour never shows.
                paint.setColor(0XFF0000FF);
                paint.setStyle(Paint.Style.FILL);

                int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawCircle(scaledBounds.width() / 2 + scaledBounds.left,
                        scaledBounds.height() / 2 + scaledBounds.top,
                        (scaledBounds.width() > scaledBounds.height() ? scaledBounds.height() : scaledBounds.width()) / 2,
                        paint);

                // draw the Mask
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                // One factor, taken from the width ratio, scales both axes.
                float mScale = (float) width / lastWidth;

                // fix the position
                newMatrix.postTranslate(bounds.left, bounds.top);

                // fix the scaling factor
                newMatrix.postScale(mScale, mScale);
                canvas.drawBitmap(bitmap, newMatrix, paint);

                canvas.restoreToCount(layerId);
            }
        }
    }
}
