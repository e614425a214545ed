/*
 * Draws a stroked outline around the selected collage cell, and keeps itself placed over that cell
 * inside a RelativeLayout by setting its margins and size. setLocationRect stores the cell bounds,
 * grows them by the current padding into paddedRect, and installs new layout params built from
 * paddedRect. setPaddingLayout and setSelectedImageLayout later rebuild paddedRect from
 * locationRect, so setLocationRect has to run before either of them. onDraw reads the same two
 * rects: a LineGroup selection has its own path stroked and scaled to the cell, and any other
 * selection gets a rectangle inset by half the stroke.
 */
package com.ixvolix.newsticker.collagelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util.prefs.ScreenUtils;

import com.ixvolix.newsticker.collagelib.layout.PuzzleLayout;
import com.ixvolix.newsticker.collagelib.item.CompositeLayoutItem;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.item.LayoutGroup;
import com.ixvolix.newsticker.collagelib.item.LayoutItem;
import com.ixvolix.newsticker.collagelib.item.LineGroup;

import java.util.Iterator;

public class LayoutFrameView extends View implements LayoutItem {
    private PlaceholderImageView bottomHandle;
    private PlaceholderImageView leftHandle;
    private ViewGroup mButtonParent;
    private PlaceholderImageView rightHandle;
    private ImageLayoutView selectedLayout;
    private Paint strokePaint;
    private int strokeWidth;
    private PuzzleLayout sweetLayout;
    private PlaceholderImageView topHandle;
    /**
     * locationRect holds the cell bounds in the parent's coordinates, since paddedRect's left and
     * top become the margins. paddedRect is the area the view actually takes up. Both stay null
     * until setLocationRect runs.
     */
    private RectF locationRect = null;
    private RectF paddedRect = null;
    /**
     * Kept between calls, so a value given to setPaddingLayout is reused by the next
     * setLocationRect.
     */
    private float padding = 0.0f;

    /**
     * No top or bottom item lists are kept here, so the add and remove hooks do nothing and
     * getName reports null.
     */
    @Override // com.ixvolix.newsticker.collagelib.item.LayoutItem
    public void addBottomItem(LayoutItem layoutItem) {
    }

    @Override // com.ixvolix.newsticker.collagelib.item.LayoutItem
    public void addTopItem(LayoutItem layoutItem) {
    }

    @Override // com.ixvolix.newsticker.collagelib.item.LayoutItem
    public String getName() {
        return null;
    }

    @Override // com.ixvolix.newsticker.collagelib.item.LayoutItem
    public void removeBottomItem(LayoutItem layoutItem) {
    }

    @Override // com.ixvolix.newsticker.collagelib.item.LayoutItem
    public void removeTopItem(LayoutItem layoutItem) {
    }

    public void setName(String name) {
    }

    @Override // com.ixvolix.newsticker.collagelib.item.LayoutItem
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public LayoutFrameView(Context context) {
        super(context);
        Paint paint = new Paint();
        this.strokePaint = paint;
        // The dpToPx result is held as an int, so the halving in onDraw truncates: a 7 px stroke
        // gives a 3 px inset rather than 3.5.
        this.strokeWidth = ScreenUtils.dpToPx(context, 2.25f);
        this.strokePaint.setColor(Color.parseColor("#4285F4"));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
    }

    public void setBtnFather(ViewGroup viewGroup) {
        this.mButtonParent = viewGroup;
        viewGroup.addView(this.rightHandle);
        this.mButtonParent.addView(this.bottomHandle);
        this.mButtonParent.addView(this.leftHandle);
        this.mButtonParent.addView(this.topHandle);
    }

    public void setShowButton(PuzzleLayout puzzleLayout) {
        Iterator<CompositeLayoutItem> it = puzzleLayout.getCompositeItems().iterator();
        while (it.hasNext()) {
            CompositeLayoutItem next = it.next();
            next.getBottomItems().indexOf(this.selectedLayout);
            next.getTopItems().indexOf(this.selectedLayout);
        }
        Iterator<LayoutGroup> it2 = puzzleLayout.getLayoutGroups().iterator();
        while (it2.hasNext()) {
            LayoutGroup next2 = it2.next();
            next2.getTopItems().indexOf(this.selectedLayout);
            next2.getBottomItems().indexOf(this.selectedLayout);
        }
        throw null;
    }

    private void layoutHandles() {
        if (this.rightHandle != null) {
            RectF rectF = this.locationRect;
            float f = rectF.left;
            rectF.width();
            float f2 = this.locationRect.top;
            throw null;
        } else if (this.bottomHandle != null) {
            RectF rectF3 = this.locationRect;
            float f3 = rectF3.left;
            rectF3.width();
            float f4 = this.locationRect.bottom;
            throw null;
        } else if (this.leftHandle != null) {
            RectF rectF5 = this.locationRect;
            float f5 = rectF5.left;
            float f6 = rectF5.top;
            rectF5.height();
            throw null;
        } else if (this.topHandle != null) {
            RectF rectF7 = this.locationRect;
            float f7 = rectF7.right;
            float f8 = rectF7.top;
            rectF7.height();
            throw null;
        }
    }

    @Override // com.ixvolix.newsticker.collagelib.item.LayoutItem
    public void setLocationRect(RectF rectF) {
        // Copied so that later changes to the caller's RectF do not move this view. With padding
        // 5, a location of (10, 20, 110, 220) gives paddedRect (5, 15, 115, 225), a 110 by 210
        // view at margins 5 and 15.
        this.locationRect = new RectF(rectF);
        RectF rectF2 = new RectF();
        this.paddedRect = rectF2;
        RectF rectF3 = this.locationRect;
        rectF2.left = rectF3.left - this.padding;
        rectF2.right = rectF3.right + this.padding;
        rectF2.top = rectF3.top - this.padding;
        rectF2.bottom = rectF3.bottom + this.padding;
        // A new RelativeLayout.LayoutParams is set here, so this works even before the view holds
        // params of its own.
        replaceLayoutParams();
        layoutHandles();
    }

    @Override // com.ixvolix.newsticker.collagelib.item.LayoutItem
    public void getLocationRect(RectF rectF) {
        // Fills the caller's rect instead of handing out the stored one, so callers cannot change
        // locationRect through it.
        rectF.set(this.locationRect);
    }

    /**
     * Needs setLocationRect to have run and RelativeLayout params. This moves each edge inward by
     * padding, while setLocationRect moves them outward.
     */
    public void setPaddingLayout(float padding) {
        // Stored so the next setLocationRect reuses it. With width 100 and padding 5, this call
        // gives a 90-wide paddedRect and a later setLocationRect gives a 110-wide one.
        this.padding = padding;
        RectF rectF = this.paddedRect;
        RectF rectF2 = this.locationRect;
        rectF.left = rectF2.left + padding;
        rectF.right = rectF2.right - padding;
        rectF.top = rectF2.top + padding;
        rectF.bottom = rectF2.bottom - padding;
        // Edits the view's current params object in place, unlike replaceLayoutParams, which
        // builds and sets a new one.
        updateLayoutParams();
    }

    /**
     * Requires the view to already hold RelativeLayout.LayoutParams, because any other params type
     * fails the cast. Adding 0.5 before the int cast rounds non-negative values to the nearest
     * pixel, so 14.6 gives 15 and 14.4 gives 14.
     */
    private void updateLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        RectF rectF = this.paddedRect;
        layoutParams.leftMargin = (int) (rectF.left + 0.5f);
        layoutParams.topMargin = (int) (rectF.top + 0.5f);
        layoutParams.width = (int) (rectF.width() + 0.5f);
        layoutParams.height = (int) (this.paddedRect.height() + 0.5f);
    }

    private void replaceLayoutParams() {
        // The truncated width and height passed to the constructor are overwritten below with
        // rounded values, so only the rounded sizes take effect.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) this.paddedRect.width(), (int) this.paddedRect.height());
        RectF rectF = this.paddedRect;
        layoutParams.leftMargin = (int) (rectF.left + 0.5f);
        layoutParams.topMargin = (int) (rectF.top + 0.5f);
        layoutParams.width = (int) (rectF.width() + 0.5f);
        layoutParams.height = (int) (this.paddedRect.height() + 0.5f);
        setLayoutParams(layoutParams);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        // Only a LineGroup selection supplies a path. A null selection fails this check and falls
        // through to the rectangle.
        if (this.selectedLayout instanceof LineGroup) {
            enableSoftwareLayer(this);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            // The LineGroup path is appended to a fresh Path, so the transform below changes only
            // this copy.
            Path path = new Path();
            path.addPath(((LineGroup) this.selectedLayout).getPath());
            Matrix matrix = new Matrix();
            // Shrinks the path by one stroke width on each axis, then shifts it by half a stroke,
            // so the stroke stays inside the view. For width 200 and stroke 6, x is scaled by
            // 194/200 = 0.97 and moved by 3, so the path spans 3 to 197.
            matrix.setScale((this.locationRect.width() - this.strokeWidth) / this.locationRect.width(), (this.locationRect.height() - this.strokeWidth) / this.locationRect.height());
            int i = this.strokeWidth;
            matrix.postTranslate(i / 2, i / 2);
            path.transform(matrix);
            canvas.drawPath(path, this.strokePaint);
        } else if (this.locationRect != null) {
            RectF rectF = new RectF();
            int i2 = this.strokeWidth;
            // Coordinates are local to this view, so only paddedRect's size is used. Each edge is
            // pulled in by half the stroke so that the whole stroke is visible.
            rectF.left = i2 / 2;
            rectF.top = i2 / 2;
            rectF.right = this.paddedRect.width() - (this.strokeWidth / 2);
            rectF.bottom = this.paddedRect.height() - (this.strokeWidth / 2);
            canvas.drawRect(rectF, this.strokePaint);
        }
    }

    private void enableSoftwareLayer(View view) {
        // setLayerType exists only from API level 11, so older platforms skip it. On newer ones
        // the layer is switched to software on every LineGroup draw.
        if (Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public ImageLayoutView getSelectedImageLayout() {
        return this.selectedLayout;
    }

    public void setSelectedImageLayout(ImageLayoutView imageLayoutView) {
        // Drops any padding for the new selection: paddedRect becomes a copy of locationRect,
        // which must already be set. The padding field itself is kept.
        this.selectedLayout = imageLayoutView;
        RectF rectF = new RectF();
        this.paddedRect = rectF;
        RectF rectF2 = this.locationRect;
        rectF.left = rectF2.left;
        rectF.right = rectF2.right;
        rectF.top = rectF2.top;
        rectF.bottom = rectF2.bottom;
        replaceLayoutParams();
        // Asks the parent to measure and place the view again with the new params.
        requestLayout();
    }

    public void setLayoutPuzzle(PuzzleLayout puzzleLayout) {
        this.sweetLayout = puzzleLayout;
    }
}
