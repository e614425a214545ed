/*
 * Draws a horizontal ruler with a thumb, and above the thumb a preview picture for the chosen
 * shadow direction. A drag snaps to one of ten evenly spaced slots, animates the thumb there with
 * a cubic ease-out, and reports the slot to a listener through the main handler. progress holds
 * the thumb's x in bar coordinates, and selectedIndex holds the chosen slot, which is also the
 * index into the preview bitmaps. loadShadowBitmaps must run before the first draw, and
 * setNowPosition moves the thumb without animating or notifying.
 */
package com.ixvolix.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.easing.CubicEasing;
import app.easing.Easing;
import app.util.prefs.ScreenUtils;

import com.ixvolix.photomaker.R;

public class ShadowSeekBar extends View {

    public Handler handler = new Handler(Looper.getMainLooper());
    public Easing interpolator = new CubicEasing();
    /**
     * Used as the slot loop counter in onTouchEvent; the posted notification reads whatever value
     * it holds when it runs.
     */
    public int position;
    /**
     * Thumb x in pixels, measured from the bar's left end after onDraw's translate.
     */
    public int progress;
    /**
     * While true, moves are not snapped, so a new slot cannot start a second animation.
     */
    public boolean animating;
    public PositionListener listener;

    private Paint barPaint;
    private Paint thumbPaint;
    private RectF thumbRect;

    /** 影阴绘制区域 */
    private RectF bitmapRect;

    /** 影阴bitmap */
    private Bitmap[] shadowBitmaps;

    private PointF startPoint;
    private PointF endPoint;

    /** 触摸x坐标 */
    private int touchX;
    private boolean touchDown;

    /** 刻度数量 */
    private int tickCount = 37;
    /** 将父类和旁边空出的一半长度 */
    private int horizontalPadding = 30;

    /** 当前选中的 */
    private int selectedIndex = 0;

    /** 指示标记点的宽度 3 dp */
    private int thumbWidth = 3;
    /** 指示标记点的高度30 dp*/
    private int thumbHeight = 30;
    /** 长刻度的高度15 dp */
    private int longTickLength = 15;
    /** 短刻度的高度8 dp */
    private int shortTickLength = 8;
    /** 短线宽度1 dp */
    private int tickStrokeWidth = 1;
    /** 实线宽度2 dp */
    private int lineStrokeWidth = 2;
    /** 所有东西合并之后的高度30 dp */
    private int barHeight = 30;
    /** 影阴的高度23 dp */
    private int shadowHeight = 23;

    /**
     * Pushes the bar below the preview strip, which runs from y 0 to shadowHeight.
     */
    private int topOffset = 30;

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint = new Paint();
        thumbPaint = new Paint();
        initDimensions();
    }

    /**
     * Converts the dp fields to pixels in place, so it must run only once; a second call would
     * scale them again.
     */
    private void initDimensions() {
        thumbWidth = ScreenUtils.dpToPx(getContext(), thumbWidth);
        thumbHeight = ScreenUtils.dpToPx(getContext(), thumbHeight);
        longTickLength = ScreenUtils.dpToPx(getContext(), longTickLength);
        shortTickLength = ScreenUtils.dpToPx(getContext(), shortTickLength);
        tickStrokeWidth = ScreenUtils.dpToPx(getContext(), tickStrokeWidth);
        lineStrokeWidth = ScreenUtils.dpToPx(getContext(), lineStrokeWidth);

        barHeight = ScreenUtils.dpToPx(getContext(), barHeight);
        horizontalPadding = ScreenUtils.dpToPx(getContext(), horizontalPadding);
        shadowHeight = ScreenUtils.dpToPx(getContext(), shadowHeight);
        topOffset = ScreenUtils.dpToPx(getContext(), topOffset);

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));

        startPoint = new PointF();
        endPoint = new PointF();
        thumbRect = new RectF();
        bitmapRect = new RectF();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }

    /**
     * For example, a width of 1080 px with 90 px of padding gives 990 px, making each slot 110 px
     * wide.
     */
    private int getBarWidth() {
        return getWidth() - horizontalPadding;
    }

    /**
     * Ten bitmaps, one per slot, in slot order; onDraw skips an entry that is null or recycled.
     */
    public void loadShadowBitmaps() {
        shadowBitmaps = new Bitmap[10];
        shadowBitmaps[0] = BitmapLoader.decodeAsset(getResources(), "text/shadows/01.png");
        shadowBitmaps[1] = BitmapLoader.decodeAsset(getResources(), "text/shadows/02.png");
        shadowBitmaps[2] = BitmapLoader.decodeAsset(getResources(), "text/shadows/03.png");
        shadowBitmaps[3] = BitmapLoader.decodeAsset(getResources(), "text/shadows/04.png");
        shadowBitmaps[4] = BitmapLoader.decodeAsset(getResources(), "text/shadows/05.png");
        shadowBitmaps[5] = BitmapLoader.decodeAsset(getResources(), "text/shadows/06.png");
        shadowBitmaps[6] = BitmapLoader.decodeAsset(getResources(), "text/shadows/07.png");
        shadowBitmaps[7] = BitmapLoader.decodeAsset(getResources(), "text/shadows/08.png");
        shadowBitmaps[8] = BitmapLoader.decodeAsset(getResources(), "text/shadows/09.png");
        shadowBitmaps[9] = BitmapLoader.decodeAsset(getResources(), "text/shadows/10.png");
    }

    /**
     * Only x is used. The int field drops the fraction of each step, so animateTo sets the exact
     * target at the end.
     */
    public void moveProgress(double x, double y) {
        progress += x;
        this.invalidate();
    }

    /**
     * x is the total distance to travel. Each frame computes the eased offset for the elapsed time
     * and applies only its change since the previous frame, then re-posts itself until the
     * duration is reached. For example, from progress 110 to slot 3 (330), it travels 220 px over
     * 80 ms and ends with progress set to 330.
     */
    public void animateTo(float x, float y, final double duration, final int target) {
        final double sx = x, sy = y;
        final long currentTime = System.currentTimeMillis();
        animating = true;
        handler.post(new Runnable() {
            double prevX = 0.0, prevY = 0.0;

            @Override
            public void run() {
                // Clamped so the last frame lands at exactly the duration, which is also what ends
                // the loop.
                double dt = Math.min(duration, System.currentTimeMillis() - currentTime);

                double newX = interpolator.easeOut(dt, 0.0, sx, duration);
                double newY = interpolator.easeOut(dt, 0.0, sy, duration);

                moveProgress(newX - prevX, newY - prevY);
                prevX = newX;
                prevY = newY;

                if (dt < duration) {
                    handler.post(this);
                } else {
                    animating = false;
                    progress = target;
                    invalidate();
                }
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // From here on, x 0 is the bar's left end, the same frame that progress uses.
        canvas.translate(horizontalPadding / 2f, 0);
        // 线
        startPoint.x = 0;
        startPoint.y = topOffset + barHeight / 2f;
        endPoint.x = getBarWidth();
        endPoint.y = topOffset + barHeight / 2f;
        barPaint.setStrokeWidth(lineStrokeWidth);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, barPaint);

        barPaint.setStrokeWidth(tickStrokeWidth);
        for (int i = 0; i < tickCount; ++i) {
            // With a 990 px bar, ticks are 27.5 px apart.
            float x = i * ((float) getBarWidth() / (tickCount - 1));
            // 先绘制长刻度线
            if (i % 4 == 0) {
                startPoint.y = topOffset + (barHeight - longTickLength) / 2f;
                endPoint.y = startPoint.y + longTickLength;
                startPoint.x = x;
                endPoint.x = x;
                canvas.drawLine(startPoint.x, startPoint.y, startPoint.x,endPoint.y, barPaint);
            } else {
                // 绘制短刻度线
                startPoint.y = topOffset + (barHeight - shortTickLength) / 2f;
                endPoint.y = startPoint.y + shortTickLength;
                startPoint.x = x;
                endPoint.x = x;
                canvas.drawLine(startPoint.x, startPoint.y, startPoint.x,endPoint.y, barPaint);
            }
        }

        // 小圆角点
        thumbRect.set(progress - thumbWidth / 2f, topOffset, progress + thumbWidth / 2f, topOffset + thumbHeight);
        canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);

        // 影阴图片
        bitmapRect.set(progress - horizontalPadding / 2f, 0f, progress + horizontalPadding / 2f, shadowHeight);
        Bitmap shadowBitmap = shadowBitmaps[selectedIndex];
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            canvas.drawBitmap(shadowBitmap, new Rect(0,0,shadowBitmap.getWidth(),shadowBitmap.getHeight()), bitmapRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true on DOWN keeps the MOVE events coming. Only MOVE selects a slot, so a tap
        // without any drag changes nothing.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Shifts the touch into bar coordinates to match progress.
                touchX = Math.round(e.getX() - horizontalPadding / 2f);
                // A touch belongs to a slot when it is within half a slot of that slot's x. With a
                // 990 px bar, touchX 230 is 10 px from slot 2 at 220, which is under 55, so slot 2
                // is chosen.
                for(position = 0; position < 10; position++) {
                    float x = getBarWidth() / 9.0F * position;
                    if (Math.abs(touchX - x) < getBarWidth() / 9.0F / 2.0F && !animating && x != -1) {
                        if (position != selectedIndex) {
                            selectedIndex = position;
                            // Posted so the listener runs after this event has been handled.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    notifyListener();
                                }
                            });
                            // Animates from the current thumb x to the slot's x over 80 ms; the
                            // break leaves position at the chosen slot.
                            this.animateTo((x - this.progress), 0.0F, 80.0D, Math.round(x));
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touchDown = false;
                break;
        }
        return touchDown;
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes its x from the current width, so the view should already be laid out; with a 990 px
     * bar, position 4 gives progress 440. It does not notify the listener.
     */
    public void setNowPosition(int position) {
        this.selectedIndex = position;
        this.progress = Math.round(getBarWidth() / 9.0F * position);
        invalidate();
    }

    /**
     * Receives the chosen slot, 0–9.
     */
    public interface PositionListener {
        void onPositionChanged(int position);
    }

}
