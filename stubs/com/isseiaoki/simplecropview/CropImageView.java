/*
 * Stand-in for the crop view library, which is not served: an ImageView that shows a bitmap
 * fitted in the view with a crop frame over it. The frame can be dragged and resized by its
 * corners, free or locked to a ratio, and getCroppedBitmap cuts the framed part out of the
 * bitmap. Only the members the crop screen calls.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Only two of the library's crop modes; its fixed-ratio modes, such as square or 16:9, and its
     * circle modes are absent.
     */
    public enum CropMode { FREE, CUSTOM }

    /**
     * Only SHOW_ON_TOUCH; the library also has modes that always show the guide or never show it.
     */
    public enum ShowMode { SHOW_ON_TOUCH }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode guideShowMode = ShowMode.SHOW_ON_TOUCH;
    private int ratioX = 1, ratioY = 1;
    private float initialFrameScale = 1f;
    private float touchPadding;
    private int touchArea = NONE;
    private float lastX, lastY;

    /**
     * Only the constructor used when inflating from a layout; the library also offers one that
     * takes just a context.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        imageRect.setEmpty();
        frame.setEmpty();
        refit();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        refit();
    }

    public void setCustomRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        cropMode = CropMode.CUSTOM;
        refit();
    }

    public void setTouchPaddingInDp(int dp) {
        touchPadding = dp * getResources().getDisplayMetrics().density;
    }

    public void setInitialFrameScale(float scale) {
        initialFrameScale = scale;
        refit();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    /**
     * The framed part of the bitmap in bitmap pixels, at least 1 by 1; null without a bitmap. The
     * source bitmap is left as it is.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        RectF crop;
        Matrix inverse = new Matrix();
        if (updateImageRect() && getImageMatrix().invert(inverse)) {
            crop = new RectF(frame);
            crop.offset(-getPaddingLeft(), -getPaddingTop());
            inverse.mapRect(crop);
        } else {
            // Not laid out yet: the frame it would get, in bitmap pixels.
            crop = fit(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        }
        int left = clamp(Math.round(crop.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(crop.top), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(crop.right) - left, 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(crop.bottom) - top, 1, bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * The largest rect of the current ratio centred in bounds (bounds itself when free), scaled by
     * the initial frame scale.
     */
    private RectF fit(RectF bounds) {
        float w = bounds.width(), h = bounds.height();
        if (cropMode == CropMode.CUSTOM && ratioX > 0 && ratioY > 0) {
            if (w * ratioY > h * ratioX) {
                w = h * ratioX / ratioY;
            } else {
                h = w * ratioY / ratioX;
            }
        }
        w *= initialFrameScale;
        h *= initialFrameScale;
        return new RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
    }

    private boolean updateImageRect() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        imageRect.set(r);
        return !imageRect.isEmpty();
    }

    private void refit() {
        if (updateImageRect()) {
            frame.set(fit(imageRect));
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || frame.isEmpty()) {
            refit();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CCW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(frame, paint);
        if (guideShowMode == ShowMode.SHOW_ON_TOUCH && touchArea != NONE) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        float r = handleRadius();
        canvas.drawCircle(frame.left, frame.top, r, paint);
        canvas.drawCircle(frame.right, frame.top, r, paint);
        canvas.drawCircle(frame.left, frame.bottom, r, paint);
        canvas.drawCircle(frame.right, frame.bottom, r, paint);
    }

    private float handleRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchArea = hitTest(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchArea == MOVE) {
                    float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else if (touchArea != NONE) {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchArea = NONE;
                break;
        }
        invalidate();
        return true;
    }

    private int hitTest(float x, float y) {
        float slop = handleRadius() + touchPadding;
        if (near(x, y, frame.left, frame.top, slop)) return LEFT_TOP;
        if (near(x, y, frame.right, frame.top, slop)) return RIGHT_TOP;
        if (near(x, y, frame.left, frame.bottom, slop)) return LEFT_BOTTOM;
        if (near(x, y, frame.right, frame.bottom, slop)) return RIGHT_BOTTOM;
        return frame.contains(x, y) ? MOVE : NONE;
    }

    private static boolean near(float x, float y, float px, float py, float slop) {
        return Math.abs(x - px) <= slop && Math.abs(y - py) <= slop;
    }

    /**
     * Moves the touched corner to (x, y) inside the image, keeping the opposite corner, a minimum
     * side of 50 dp and, in CUSTOM mode, the ratio.
     */
    private void resize(float x, float y) {
        boolean left = touchArea == LEFT_TOP || touchArea == LEFT_BOTTOM;
        boolean top = touchArea == LEFT_TOP || touchArea == RIGHT_TOP;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        float maxW = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        float min = Math.min(50 * getResources().getDisplayMetrics().density, Math.min(maxW, maxH));
        float w = Math.max(min, Math.min(maxW, Math.abs(x - anchorX)));
        float h = Math.max(min, Math.min(maxH, Math.abs(y - anchorY)));
        if (cropMode == CropMode.CUSTOM && ratioX > 0 && ratioY > 0) {
            h = w * ratioY / ratioX;
            if (h > maxH) {
                h = maxH;
                w = h * ratioX / ratioY;
            }
        }
        frame.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY, left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }
}
