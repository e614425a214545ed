/*
 * Draws an image cell's bitmap clipped to a rounded rectangle whose corner radius is radiusScale
 * times radiusFraction. drawMask converts that radius with DisplayScale.scaleDp for the view.
 * drawContent converts it with scaleByDesign against the larger side of the output canvas, and
 * draws into the cell's padded rect scaled to that canvas. Both paint the bitmap with SRC_IN
 * inside a saved layer, so it shows only within the rounded shape. Both also reuse bounds as
 * scratch space.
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

public class RoundedMaskRenderer implements LayoutDraw {
    private RectF bounds;
    private ImageLayoutView imageView;
    /**
     * radiusFraction starts at 0, so corners stay square until setRadiusFraction is called. A
     * fraction of 0.05 with a radiusScale of 200 gives a radius of 10 before conversion.
     */
    private float radiusScale = DisplayScale.designWidth;
    private float radiusFraction = 0.0f;

    public RoundedMaskRenderer(ImageLayoutView imageLayoutView) {
        this.imageView = imageLayoutView;
        this.bounds = new RectF();
    }

    public void setRadiusFraction(float radiusFraction) {
        this.radiusFraction = radiusFraction;
    }

    @Override // com.ixvolix.newsticker.collagelib.LayoutDraw
    public void drawMask(Canvas canvas) {
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, this.imageView.getWidth(), this.imageView.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The rounded rect covers the whole view in local coordinates.
        this.bounds.set(0.0f, 0.0f, this.imageView.getWidth(), this.imageView.getHeight());
        float radius = this.radiusScale * this.radiusFraction;
        float scaleDp = DisplayScale.getInstance().scaleDp(radius);
        canvas.drawRoundRect(this.bounds, scaleDp, scaleDp, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = this.imageView.getmBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, this.imageView.getImageMatrix(), paint);
        }
        paint.setXfermode(null);
        canvas.restoreToCount(saveLayer);
        // Shading covers the whole canvas here, with no path to limit it.
        if (this.imageView.isAvoid()) {
            canvas.drawColor(Color.parseColor("#99000000"));
        }
        if (this.imageView.isMaskEnabled()) {
            canvas.drawColor(this.imageView.getMaskColor());
        }
    }

    @Override // com.ixvolix.newsticker.collagelib.LayoutDraw
    public void drawContent(Canvas canvas, int outWidth, int outHeight, int viewWidth, int viewHeight) {
        RectF rectF = new RectF();
        // rectF stays in view units for the image offset below, while scaledRect gives the
        // output-space area of the rounded mask.
        this.imageView.getPaddedRect(rectF);
        DisplayScale displayScale = DisplayScale.getInstance();
        // Each edge is scaled on its own axis: left and right with outWidth/viewWidth, top and
        // bottom with outHeight/viewHeight.
        RectF scaledRect = new RectF(DisplayScale.scaleCoordinate(rectF.left, outWidth, viewWidth), DisplayScale.scaleCoordinate(rectF.top, outHeight, viewHeight), DisplayScale.scaleCoordinate(rectF.right, outWidth, viewWidth), DisplayScale.scaleCoordinate(rectF.bottom, outHeight, viewHeight));
        // A null drawable, or a missing or recycled bitmap, returns before the layer is saved, so
        // nothing needs restoring.
        PorterBitmapDrawable porterDuffBitmapDrawable = (PorterBitmapDrawable) this.imageView.getDrawable();
        if (porterDuffBitmapDrawable == null) {
            return;
        }
        Bitmap bitmap = porterDuffBitmapDrawable.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix imageViewMatrix = this.imageView.getImageViewMatrix();
        Matrix matrix = new Matrix();
        matrix.set(imageViewMatrix);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        this.bounds.set(scaledRect);
        float radius = this.radiusScale * this.radiusFraction;
        // The radius is converted against the larger side of the output canvas.
        float scaleByDesign = displayScale.scaleByDesign(radius, Math.max(canvas.getWidth(), canvas.getHeight()));
        canvas.drawRoundRect(this.bounds, scaleByDesign, scaleByDesign, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The bitmap uses only the width ratio on both axes, while the mask rect was scaled per
        // axis.
        float scale = (float) outWidth / viewWidth;
        matrix.postTranslate(rectF.left, rectF.top);
        matrix.postScale(scale, scale);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(saveLayer);
    }

    public void setRadiusScale(float radiusScale) {
        this.radiusScale = radiusScale;
    }
}
