/*
 * Holds a decoration bitmap that prepare decodes from assets, shows stretched over its location
 * rect inside a RelativeLayout, and frees on release; getBitmap exposes the same bitmap for other
 * drawing.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvolix.photomaker.utils.BitmapLoader;

/**
 * Decoration image from the template's assets, drawn over the cells and into the export.
 */
public class BitmapOverlay extends ImageView {
    private String imagePath;
    private final RectF locationRect = new RectF();
    private Bitmap bitmap;

    public BitmapOverlay(Context context) {
        super(context);
        setClickable(false);
    }

    public void setName(String name) {
    }

    public void setImagePathFile(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setLocationRect(RectF rectF) {
        locationRect.set(rectF);
        // For non-negative values this rounds to the nearest pixel: a rect from 10.4 to 60.7 gets
        // left margin 10 and width 50.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (rectF.width() + 0.5f), (int) (rectF.height() + 0.5f));
        layoutParams.leftMargin = (int) (rectF.left + 0.5f);
        layoutParams.topMargin = (int) (rectF.top + 0.5f);
        setLayoutParams(layoutParams);
    }

    public void getLocationRect(RectF rectF) {
        rectF.set(locationRect);
    }

    public void prepare() {
        // The asset is decoded once; later calls reuse the bitmap until release clears it.
        if (bitmap == null) {
            bitmap = BitmapLoader.decodeAsset(getResources(), imagePath);
        }
        setScaleType(ScaleType.FIT_XY);
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        // The view lets go of the bitmap before it is recycled, and the field is nulled so that a
        // later prepare decodes it afresh.
        setImageBitmap(null);
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
