/*
 * Keeps one integer progress clamped to [min(), MAX], draws it, and updates it from touches. min()
 * is 0 normally and -MAX with the right dot, so setRightDot clamps the progress again through
 * setProgress. xOf maps a value to an x pixel inside a margin of one thumb radius on each side,
 * and onTouchEvent reverses that mapping. The two sub-interfaces map other callback names onto
 * OnProgressChangeListener through default methods.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider from 0 to max, or from -max to max with a dot at the centre once
 * setRightDot(true) is set. Dragging reports each new value, lifting the finger reports the last.
 */
public class SeekBarView extends View {
    private static final int MAX = 100;
    private int progress;
    private boolean rightDot;
    private OnProgressChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#5a5a5a"));
        activePaint.setColor(Color.parseColor("#ff4081"));
        thumbPaint.setColor(Color.WHITE);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);

        void onStopTrackingTouch(int progress);
    }

    /**
     * The square editor's names for the same two calls.
     */
    public interface SeekBarListener extends OnProgressChangeListener {
        void onProgress(int progress);

        void onRelease(int progress);

        @Override
        default void onProgressChanged(int progress) {
            onProgress(progress);
        }

        @Override
        default void onStopTrackingTouch(int progress) {
            onRelease(progress);
        }
    }

    /**
     * The collage editor's name for the release call.
     */
    public interface ProgressListener extends OnProgressChangeListener {
        void onStopTracking(int progress);

        @Override
        default void onStopTrackingTouch(int progress) {
            onStopTracking(progress);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getmax() {
        return MAX;
    }

    public int getProgress() {
        return progress;
    }

    private int min() {
        return rightDot ? -MAX : 0;
    }

    public void setProgress(int progress) {
        // Example: without the dot, setProgress(-20) gives 0. With the dot, it gives -20. A value
        // of 150 gives 100 either way.
        this.progress = Math.max(min(), Math.min(MAX, progress));
        invalidate();
    }

    public void setRightDot(boolean rightDot) {
        this.rightDot = rightDot;
        // Turning the dot off turns a negative progress into 0.
        setProgress(progress);
    }

    private float radius() {
        // The thumb radius is a quarter of the height, so the thumb's diameter is half the view's
        // height.
        return getHeight() / 4f;
    }

    private float xOf(int value) {
        float left = radius();
        float width = getWidth() - 2 * radius();
        // Example: a 200x40 view has radius 10 and a track 180 wide. With the dot, value 0 maps to
        // 10 + 180 * 100 / 200 = 100, which is the centre.
        return left + width * (value - min()) / (float) (MAX - min());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float r = radius();
        trackPaint.setStrokeWidth(r / 2);
        activePaint.setStrokeWidth(r / 2);
        canvas.drawLine(xOf(min()), cy, xOf(MAX), cy, trackPaint);
        // With the dot, the coloured segment starts at the centre, so it grows left for negative
        // values and right for positive ones.
        int start = rightDot ? 0 : min();
        canvas.drawLine(xOf(start), cy, xOf(progress), cy, activePaint);
        if (rightDot) {
            canvas.drawCircle(xOf(0), cy, r / 2, activePaint);
        }
        canvas.drawCircle(xOf(progress), cy, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * radius();
        // Before layout, or when the view is narrower than the thumb, touches are not handled.
        if (width <= 0) {
            return false;
        }
        // This is the inverse of xOf. With the 200x40 example and the dot, x = 145 gives
        // round(-100 + 135 / 180 * 200) = 50.
        int value = Math.round(min() + (event.getX() - radius()) / width * (MAX - min()));
        value = Math.max(min(), Math.min(MAX, value));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A change is reported only when the value differs, so moves that stay on the same
                // value stay silent.
                if (value != progress) {
                    setProgress(value);
                    if (listener != null) {
                        listener.onProgressChanged(value);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lift or cancel always reports, even when the value did not change.
                setProgress(value);
                if (listener != null) {
                    listener.onStopTrackingTouch(progress);
                }
                return true;
        }
        // Other actions, such as extra pointers, are passed to View.
        return super.onTouchEvent(event);
    }
}
