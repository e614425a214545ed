/*
 * Draws a user image cut to a template mask shape while the parent touch view handles panning and
 * zooming. The caller hands in the image through setBitmap or setImageBitmap, picks a frame with
 * setTempalteType and sets viewSize. For the three masked frame types, onDraw decodes that frame's
 * mask, stretches it into a box sized from viewSize and paints the image through it with the
 * parent's image matrix. Any other frame type falls back to the parent's drawing. The recycle
 * methods free both bitmaps, and onDraw skips a recycled source.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.resources2.touch.TouchImageView;

import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.utils.frame.FrameType;

public class PipTouchView extends TouchImageView {
    private Bitmap maskBitmap;
    private Bitmap sourceBitmap;
    /**
     * Side length the mask boxes are scaled from; it stays 0 until setViewSize runs, which gives
     * empty boxes, so no image shows in masked modes.
     */
    private int viewSize;
    private FrameType frameType;

    private boolean interactive = true;

    public PipTouchView(Context context) {
        this(context, null);
    }

    public PipTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PipTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    public void setBitmap(Bitmap bitmap, Matrix matrix, float scaleMin, float scaleMax) {
        setDisplayType(DisplayType.NONE);
        super.setBitmap(bitmap, matrix, scaleMin, scaleMax);
        // Kept so onDraw can paint the image through the mask itself, using the parent's image
        // matrix for the current pan and zoom.
        sourceBitmap = bitmap;
        invalidate();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void recycleSource() {
        // Nulling the field after recycling lets onDraw and a repeated call skip it.
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        // The mask goes too, so one call releases both bitmaps this view holds.
        recycleMask();
    }

    public void recycleMask() {
        if (null != maskBitmap && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /**
     * Null before the first masked draw or after recycling; otherwise the mask from the latest
     * masked draw, which the next masked draw recycles.
     */
    public Bitmap getMaskbitmap() {
        return maskBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A missing frame type is treated as NOFRAME, which draws through the parent.
        if (frameType == null) {
            frameType = FrameType.NOFRAME;
        }
        int saveCount;
        Paint paint;
        switch (frameType) {
            case HANDSUP:
                // The offscreen layer makes SRC_IN test against the mask alone rather than what is
                // already on the canvas; restoreToCount composites the result back.
                saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                // Each frame recycles the previous mask and decodes a fresh one; decodeAsset gets
                // 1 when highMemory is set and 2 otherwise.
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
                maskBitmap = PhotoMakerApplication.highMemory ? BitmapLoader.decodeAsset(getResources(), "template/02/mask.png", 1) : BitmapLoader.decodeAsset(getResources(), "template/02/mask.png", 2);
                // The mask is stretched into a box anchored at the top-left; viewSize 800 gives
                // 632 by 712 pixels.
                RectF dstRect = new RectF(0, 0, viewSize * 0.79f, viewSize * 0.89f);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), dstRect, paint);
                // SRC_IN keeps image pixels only where the mask already has alpha, cutting the
                // photo to the mask shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                    canvas.drawBitmap(sourceBitmap, getImageMatrix(), paint);
                }
                paint.setXfermode(null);
                canvas.restoreToCount(saveCount);
                break;
            case HANDSDOWN:
                saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
                maskBitmap = PhotoMakerApplication.highMemory ? BitmapLoader.decodeAsset(getResources(), "template/08/mask.png", 1) : BitmapLoader.decodeAsset(getResources(), "template/08/mask.png", 2);
                // Same steps as HANDSUP with another mask and box; viewSize 800 gives about 389 by
                // 534.
                dstRect = new RectF(0, 0, viewSize * 0.486f, viewSize * 0.668f);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), dstRect, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                    canvas.drawBitmap(sourceBitmap, getImageMatrix(), paint);
                }
                paint.setXfermode(null);
                canvas.restoreToCount(saveCount);
                break;
            case HEARTFRAME:
                saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
                maskBitmap = PhotoMakerApplication.highMemory ? BitmapLoader.decodeAsset(getResources(), "template/20/mask.png", 1) : BitmapLoader.decodeAsset(getResources(), "template/20/mask.png", 2);
                // viewSize 800 gives about 669 by 585.
                dstRect = new RectF(0, 0, viewSize * 0.83625f, viewSize * 0.73125f);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), dstRect, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                    canvas.drawBitmap(sourceBitmap, getImageMatrix(), paint);
                }
                paint.setXfermode(null);
                canvas.restoreToCount(saveCount);
                break;
            default:
                super.onDraw(canvas);
                break;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Routes plain assignment through setBitmap so the source reference is kept, with no
        // starting matrix and a zoom range of 1 to 4.
        setBitmap(bm, null, 1, 4);
    }

    public void setTempalteType(FrameType type) {
        this.frameType = type;
    }

    public void setViewSize(int viewSize) {
        // Read only when onDraw builds mask boxes; nothing redraws here, so the new size shows at
        // the next draw.
        this.viewSize = viewSize;
    }
}
