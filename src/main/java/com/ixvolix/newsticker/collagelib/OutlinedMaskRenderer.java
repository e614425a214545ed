/*
 * Draws an image cell's bitmap clipped to a path, with a band just inside the outline cut away.
 * drawMask does this for the on-screen view: it fills the path, erases a stroke along it, paints
 * the bitmap only where fill remains, and then adds the cell's overlay colors. drawContent repeats
 * the same cut for a curved cell on an output canvas, scaling the path, image matrix and stroke by
 * the output-to-view width ratio.
 */
package com.ixvolix.newsticker.collagelib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.drawable.PorterBitmapDrawable;

import com.ixvolix.newsticker.collagelib.item.CurvedLayoutItem;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;

public class OutlinedMaskRenderer implements LayoutDraw {
    private Path maskPath;
    private ImageLayoutView target;
    private Paint paint = null;
    /**
     * Starts at 6; otherwise it is twice the value passed to setStrokeWidth.
     */
    private float strokeWidth = 6.0f;
    private ViewLifecycle overlay = null;

    public OutlinedMaskRenderer(ImageLayoutView imageLayoutView, Path path) {
        this.target = imageLayoutView;
        this.maskPath = path;
        initPaint();
    }

    public void setMaskPath(Path path) {
        this.maskPath = path;
    }

    public void initPaint() {
        Paint paint = new Paint(3);
        this.paint = paint;
        paint.setColor(Color.WHITE);
    }

    public void setStrokeWidth(float width) {
        // Doubled because a stroke is centred on the path. Only its inner half overlaps the filled
        // area and removes image there.
        this.strokeWidth = width * 2.0f;
    }

    @Override // com.ixvolix.newsticker.collagelib.LayoutDraw
    public void drawMask(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // The layer isolates the compositing below, so DST_OUT and SRC_IN act only on what this
        // method draws, not on pixels already on the canvas.
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        ViewLifecycle viewLifecycle = this.overlay;
        // When overlay is set, it is told onShow before drawing and onHide after the final
        // overlays.
        if (viewLifecycle != null) {
            viewLifecycle.onShow();
        }
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(this.maskPath, this.paint);
        // DST_OUT erases wherever the stroke lands. Only the inner half has fill beneath it, so
        // that is the strip that disappears.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        canvas.drawPath(this.maskPath, this.paint);
        // SRC_IN keeps bitmap pixels only where the layer already has fill, so the image takes the
        // trimmed shape.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.paint.setStyle(Paint.Style.FILL);
        Bitmap bitmap = this.target.getmBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, this.target.getImageMatrix(), this.paint);
        }
        // The paint is a field reused on every call, so the mode is cleared here. Otherwise the
        // next call's first fill would be drawn with SRC_IN.
        this.paint.setXfermode(null);
        // Composites the finished layer onto the canvas. The shading below is drawn straight onto
        // the canvas.
        canvas.restoreToCount(saveLayer);
        if (this.target.isAvoid()) {
            ImageLayoutView imageLayoutView = this.target;
            // A curved cell is shaded only inside its path. Any other cell, or a curved one
            // without a path, gets the whole canvas shaded.
            if ((imageLayoutView instanceof CurvedLayoutItem) && this.maskPath != null) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#99000000"));
                canvas.drawPath(this.maskPath, paint);
            } else {
                canvas.drawColor(Color.parseColor("#99000000"));
            }
        }
        // The cell's mask color covers the whole canvas, on top of any shading.
        if (this.target.isMaskEnabled()) {
            canvas.drawColor(this.target.getMaskColor());
        }
        ViewLifecycle viewLifecycle2 = this.overlay;
        if (viewLifecycle2 != null) {
            viewLifecycle2.onHide();
        }
    }

    @Override // com.ixvolix.newsticker.collagelib.LayoutDraw
    public void drawContent(Canvas canvas, int outWidth, int outHeight, int viewWidth, int viewHeight) {
        ImageLayoutView imageLayoutView = this.target;
        // Only curved cells are exported here; any other cell type draws nothing.
        if (!(imageLayoutView instanceof CurvedLayoutItem)) {
            return;
        }
        CurvedLayoutItem curvedLayoutItem = (CurvedLayoutItem) imageLayoutView;
        RectF rectF = new RectF();
        curvedLayoutItem.getPaddedRect(rectF);
        DisplayScale.getInstance();
        // The cast requires the drawable to be a PorterBitmapDrawable. A null drawable, or a
        // missing or recycled bitmap, returns before any layer is saved, so nothing needs
        // restoring.
        PorterBitmapDrawable porterDuffBitmapDrawable = (PorterBitmapDrawable) curvedLayoutItem.getDrawable();
        if (porterDuffBitmapDrawable == null) {
            return;
        }
        Bitmap bitmap = porterDuffBitmapDrawable.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix imageViewMatrix = curvedLayoutItem.getImageViewMatrix();
        Matrix matrix = new Matrix();
        matrix.set(imageViewMatrix);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Path path = new Path(curvedLayoutItem.getDrawPath());
        // Both axes use the width ratio: a 360-wide view exported at 1080 gives a scale of 3 for
        // both x and y.
        float scale = (float) outWidth / viewWidth;
        Matrix pathMatrix = new Matrix();
        pathMatrix.setScale(scale, scale);
        RectF rectF2 = new RectF();
        curvedLayoutItem.getPaddedRect(rectF2);
        // After scaling, the path is moved to the padded rect's top-left, with each coordinate
        // converted by DisplayScale.scaleCoordinate using its own axis sizes.
        pathMatrix.postTranslate(DisplayScale.scaleCoordinate(rectF2.left, outWidth, viewWidth), DisplayScale.scaleCoordinate(rectF2.top, outHeight, viewHeight));
        path.transform(pathMatrix);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The image matrix is offset to the cell in view units first and then scaled, so the
        // offset is scaled too: a left of 20 at scale 3 lands at 60.
        matrix.postTranslate(rectF.left, rectF.top);
        matrix.postScale(scale, scale);
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Scaled to the output like the path. setStrokeWidth(3) erases 3 screen pixels inside the
        // edge, multiplied by scale.
        paint.setStrokeWidth(this.strokeWidth * scale);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Erasing along the closed path trims the image inside its edge, matching drawMask.
        canvas.drawPath(path, paint);
        canvas.restoreToCount(saveLayer);
    }
}
