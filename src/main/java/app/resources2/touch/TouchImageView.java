package app.resources2.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import app.drawable.PorterBitmapDrawable;

/**
 * Zoomable image view: one finger pans, a long press is a long click, two fingers pinch-zoom between the minimum and maximum
 * scale. The drawn matrix is the base matrix (the bitmap fitted to the view by the display type)
 * followed by the display matrix (the user's pan, zoom, rotation and flips). Bitmaps are shown as
 * PorterBitmapDrawable.
 */
public class TouchImageView extends ImageView {

    /**
     * How the base matrix fits the bitmap to the view: NONE covers the whole view (centred, cut at
     * the sides), FIT_TO_SCREEN shows all of it as large as fits, FIT_IF_BIGGER shows all of it
     * but never enlarges.
     */
    public enum DisplayType {
        NONE, FIT_TO_SCREEN, FIT_IF_BIGGER
    }

    public interface OnSingleTapListener {
        void onSingleTapConfirmed();
    }

    protected Matrix baseMatrix = new Matrix();
    protected Matrix displayMatrix = new Matrix();
    protected int mode;
    protected PointF lastTouch = new PointF();
    protected float lastDistance;
    protected float lastRotation;
    protected PointF pinchMidPoint = new PointF();
    protected RectF scrollRect = new RectF();

    private float minScale = 1f;
    private float maxScale = 4f;
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private boolean fitPending;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OnSingleTapListener singleTapListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (e2.getPointerCount() > 1 || scaleDetector.isInProgress()) return false;
                panBy(-dx, -dy);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) singleTapListener.onSingleTapConfirmed();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    public Matrix getDisplayMatrix() {
        return new Matrix(displayMatrix);
    }

    /** The matrix the bitmap is drawn with: base, then display. */
    public Matrix getImageViewMatrix() {
        return imageViewMatrix(displayMatrix);
    }

    private Matrix imageViewMatrix(Matrix supp) {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(supp);
        return m;
    }

    /** The bitmap's bounds as drawn, in view coordinates; empty without a bitmap. */
    public RectF getBitmapRect() {
        return bitmapRect(displayMatrix);
    }

    private RectF bitmapRect(Matrix supp) {
        Drawable d = getDrawable();
        RectF rect = new RectF();
        if (d == null) return rect;
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageViewMatrix(supp).mapRect(rect);
        return rect;
    }

    /** left and top hold the pan that would centre the bitmap drawn with this display matrix. */
    public RectF getCenterOffset(Matrix supp, boolean horizontal, boolean vertical) {
        RectF rect = bitmapRect(supp);
        float dx = 0;
        float dy = 0;
        if (getDrawable() != null) {
            if (horizontal) dx = (getWidth() - rect.width()) / 2f - rect.left;
            if (vertical) dy = (getHeight() - rect.height()) / 2f - rect.top;
        }
        return new RectF(dx, dy, 0, 0);
    }

    /** Scale of the display matrix, whatever its rotation. */
    public float getScale() {
        float[] v = new float[9];
        displayMatrix.getValues(v);
        return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
    }

    /** Fits the bitmap again for the view's size and drops the user's transform. */
    public void resetDisplay() {
        fitBase();
        displayMatrix.reset();
        applyMatrix();
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, Matrix matrix, float minScale, float maxScale) {
        applyDrawable(bitmap == null ? null : new PorterBitmapDrawable(getResources(), bitmap), matrix, minScale, maxScale);
    }

    /** Shows the drawable fitted to the view, with the given display matrix (identity for null). */
    public void applyDrawable(Drawable drawable, Matrix matrix, float minScale, float maxScale) {
        setImageDrawable(drawable);
        this.minScale = minScale;
        this.maxScale = maxScale;
        fitBase();
        displayMatrix.reset();
        if (matrix != null) displayMatrix.set(matrix);
        applyMatrix();
    }

    /** Swaps the bitmap but keeps the user's transform; null clears the view. */
    public void setImageBitmapWithStatKeep(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new PorterBitmapDrawable(getResources(), bitmap));
        fitBase();
        applyMatrix();
    }

    /**
     * Pans the bitmap. A bitmap larger than the view along an axis may not uncover the view's
     * edges, a smaller one may not leave the view; a move never pushes it further past a limit.
     */
    public void panBy(double dx, double dy) {
        RectF rect = getBitmapRect();
        scrollRect.set(clampPan(rect.left, rect.width(), getWidth(), (float) dx),
                clampPan(rect.top, rect.height(), getHeight(), (float) dy), 0, 0);
        postTranslate(scrollRect.left, scrollRect.top);
    }

    private static float clampPan(float start, float size, float viewSize, float delta) {
        float lo = Math.min(0, viewSize - size);
        float hi = Math.max(0, viewSize - size);
        lo = Math.min(lo, start);
        hi = Math.max(hi, start);
        return Math.max(lo, Math.min(hi, start + delta)) - start;
    }

    public void postTranslate(float dx, float dy) {
        displayMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /** Zooms about the view centre, keeping the scale between the minimum and the maximum. */
    public void scaleBy(float factor) {
        zoomTo(getScale() * factor);
    }

    public void zoomTo(float scale) {
        float current = getScale();
        if (current == 0) return;
        float target = Math.max(minScale, Math.min(maxScale, scale));
        float ratio = target / current;
        displayMatrix.postScale(ratio, ratio, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    public void rotateBy(float degrees) {
        displayMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    /** Scales each axis about the view centre; -1 flips. */
    public void postScaleXY(float sx, float sy) {
        displayMatrix.postScale(sx, sy, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    /** Removes the bitmap and recycles it. */
    public void recycle() {
        Drawable d = getDrawable();
        setImageDrawable(null);
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null && !b.isRecycled()) b.recycle();
        }
    }

    /** Removes the bitmap without recycling it. */
    public void clearBitmap() {
        setImageBitmap(null);
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap, null, 1f, 4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || fitPending) {
            fitBase();
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
        applyMatrix();
    }

    private void fitBase() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        fitPending = getWidth() == 0 || getHeight() == 0;
        if (d == null || fitPending || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float sx = getWidth() / dw;
        float sy = getHeight() / dh;
        float scale;
        if (displayType == DisplayType.NONE) {
            scale = Math.max(sx, sy);
        } else if (displayType == DisplayType.FIT_IF_BIGGER) {
            scale = Math.min(1f, Math.min(sx, sy));
        } else {
            scale = Math.min(sx, sy);
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
    }

    private void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
        invalidate();
    }
}
