/*
 * Draws a cell through an alpha mask decoded from an asset, both on screen and into a larger
 * export canvas, and uses the same mask for touch hit tests. getMask decodes the mask lazily, and
 * contains, drawMask and drawContent all share it. Both draw methods paint the mask into an
 * offscreen layer. They then paint the cell's bitmap with SRC_IN, so only pixels under the mask's
 * alpha survive, and composite the layer back on restore.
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

import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.photomaker.utils.BitmapLoader;

/**
 * Clips a cell to the shape of an asset image: the image shows where the shape's alpha is set.
 * The same shape decides which touches hit the cell.
 */
public class LayoutDrawOverlay implements LayoutDraw {
    private final ImageLayoutView view;
    private final String overlay;
    private Bitmap mask;

    public LayoutDrawOverlay(ImageLayoutView view, String overlay) {
        this.view = view;
        this.overlay = overlay;
    }

    private Bitmap getMask() {
        // The mask is decoded on first use and kept for every later call; a null decode leaves the
        // field null, so the next call decodes again.
        if (mask == null) {
            mask = BitmapLoader.decodeAsset(view.getResources(), overlay);
        }
        return mask;
    }

    /**
     * x and y are relative to the cell's rect; true where the shape is not transparent.
     */
    public boolean contains(float x, float y) {
        RectF rect = new RectF();
        view.getLocationRect(rect);
        Bitmap shape = getMask();
        if (shape == null || rect.width() <= 0 || rect.height() <= 0
                || x < 0 || y < 0 || x >= rect.width() || y >= rect.height()) {
            return false;
        }
        // Maps the touch proportionally onto the mask's pixels: in a 200-wide rect over a 100-wide
        // mask, x = 150 gives px = 75. The range check above keeps x below the rect width, so px
        // stays below the mask width.
        int px = (int) (x * shape.getWidth() / rect.width());
        int py = (int) (y * shape.getHeight() / rect.height());
        return Color.alpha(shape.getPixel(px, py)) > 0;
    }

    @Override
    public void drawMask(Canvas canvas) {
        // SRC_IN below composites only against this layer, which starts transparent and then holds
        // just the mask.
        int saveLayer = canvas.saveLayer(0, 0, view.getWidth(), view.getHeight(), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap shape = getMask();
        if (shape != null) {
            // The mask is stretched over the whole view; with no mask the layer stays empty and
            // SRC_IN leaves the cell blank.
            canvas.drawBitmap(shape, null, new RectF(0, 0, view.getWidth(), view.getHeight()), paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = view.getmBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, view.getImageMatrix(), paint);
        }
        canvas.restoreToCount(saveLayer);
        // The tints are drawn after the layer is restored, so they cover the full view rectangle
        // rather than only the masked shape.
        if (view.isAvoid()) {
            canvas.drawColor(Color.parseColor("#99000000"));
        }
        if (view.isMaskEnabled()) {
            canvas.drawColor(view.getMaskColor());
        }
    }

    @Override
    public void drawContent(Canvas canvas, int outWidth, int outHeight, int viewWidth, int viewHeight) {
        Bitmap bitmap = view.getmBitmap();
        Bitmap shape = getMask();
        if (bitmap == null || bitmap.isRecycled() || shape == null) {
            return;
        }
        RectF padded = new RectF();
        view.getPaddedRect(padded);
        RectF target = new RectF(
                DisplayScale.scaleCoordinate(padded.left, outWidth, viewWidth),
                DisplayScale.scaleCoordinate(padded.top, outHeight, viewHeight),
                DisplayScale.scaleCoordinate(padded.right, outWidth, viewWidth),
                DisplayScale.scaleCoordinate(padded.bottom, outHeight, viewHeight));
        int saveLayer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(shape, null, target, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix(view.getImageViewMatrix());
        // One factor taken from the width ratio scales both axes, e.g. a 1000-pixel view exported
        // at 2000 gives 2. The image matrix is view-local, so it is first shifted by the padded
        // rect's corner into collage space and then scaled: a padded left of 100 lands at 200.
        float scale = (float) outWidth / viewWidth;
        matrix.postTranslate(padded.left, padded.top);
        matrix.postScale(scale, scale);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(saveLayer);
    }
}
