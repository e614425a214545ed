/*
 * Turns one- and two-finger touches into pans, scales and rotations of the shown image through the
 * inherited panBy, scaleBy and rotateBy. onTouchEvent runs a small mode state machine: a touch
 * going down starts a drag, a second pointer switches to pinch mode, and lifting a pointer after a
 * pinch snaps the rotation to a nearby multiple of 90 degrees. The move that follows a pointer
 * lifting re-anchors the drag point so the image does not jump. A main-looper Handler relays the
 * touch-down signal to DelayListener, and the final release re-centres the image when it is
 * already close to centre.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.util.prefs.ScreenUtils;
import app.resources2.touch.TouchImageView;
import app.log.Logger;

public class PicViewTouch extends TouchImageView
{

    protected boolean doubleTapEnabled = true;
    protected boolean scaleEnabled = true;
    protected boolean flingEnabled = true;
    private boolean rotateEnabled = true;
    /**
     * Only read back through getRadius.
     */
    private int radius = 30;
    private float scaleMultiplier = 1.0f;

    /**
     * Set to a third of the maximum scale each time a drawable is applied.
     */
    protected float zoomThreshold;


    // Anti-accidental touch
    protected int touchSlop;

    protected int defaultMode;

    private float degree;
    /**
     * Measured in dp and converted to pixels before comparing with the centre offsets.
     */
    private int snapDistance = 16;
    /**
     * Half-width of the window, in degrees, around each multiple of 90 that a rotation snaps into.
     */
    private float snapAngle = 5;
    protected boolean touchLocked = false;

    public boolean delayFired = false;

    /**
     * Notified with type 0 when a touch goes down.
     */
    public interface DelayListener
    {
        void onDelayFired(int delayType);
    }

    public interface CenterListener
    {
        void onCentered();
    }

    public interface TranslateSpaceListener
    {
        void onTouchStart();

        void onRotate(float degrees);

        void onTouchEnd();

        void onScale(float scale);
    }

    private CenterListener centerListener;
    private TranslateSpaceListener translateSpaceListener;
    public DelayListener delayListener;

    public PicViewTouch(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PicViewTouch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context, AttributeSet attrs, int defStyle)
    {
        super.init(context, attrs, defStyle);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        defaultMode = 1;
    }

    /**
     * Works out the small rotation that lands the image on -180, -90, 0, 90 or 180 degrees when it
     * lies within snapAngle of one of them. With snapAngle 5, a degree of 87 gives snapDegree 3,
     * and -178 gives -2. The bounds are exclusive, so an angle exactly on a multiple of 90 or
     * outside every window gives 0, and rotateBy and onRotate are still called with 0.
     */
    private void snapDegree(){
        degree = -degree;//i don't know, why we have to do this-_-!!!
        float snapDegree = 0;
        if(degree < -180 + snapAngle && degree > -180) {
            snapDegree = -180 - degree;
        }else if(degree < -90 && degree > -90-snapAngle) {
            snapDegree = -90 - degree;
        }else if (degree < -90 + snapAngle && degree > -90) {
            snapDegree = -90 - degree;
        }else if((degree < 0 && degree > -snapAngle) || (degree < snapAngle && degree > 0)) {
            snapDegree = -degree;
        }else if((degree < 90 && degree > 90-snapAngle) || (degree < 90+snapAngle && degree > 90)) {
            snapDegree = 90 - degree;
        }else if(degree < 180 && degree > 180-snapAngle) {
            snapDegree = 180 - degree;
        }
        rotateBy(snapDegree);
        if (translateSpaceListener != null) {
            translateSpaceListener.onRotate(snapDegree);
        }
    }

    /**
     * 获取两点中间点
     * @param point 中间点
     * @param event 触发事件
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     *
     * @param e 触发事件
     * @return 两点夹角
     */
    private float angleBetween(MotionEvent e) {
        // Pointer 0 minus pointer 1 through atan2, so the result lies between -180 and 180
        // degrees. Both this and distanceBetween need at least two pointers in the event.
        float deltaX = e.getX(0) - e.getX(1);
        float deltaY = e.getY(0) - e.getY(1);
        return (float)Math.toDegrees(Math.atan2(deltaY, deltaX));
    }


    /**
     *
     * @param e 触发事件
     * @return 两点距离
     */
    private float distanceBetween(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     *
     * @return 获取旋转角度
     */
    public float getDegree() {
        return degree;
    }

    /**设置是否开启旋转
     *
     * @param rotateEnabled 是否开启旋转
     */
    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * Snaps the image to the centre only when the horizontal and vertical offsets from
     * getCenterOffset are both smaller than snapDistance in pixels.
     */
    public void centerIfNearEdge() {
        final RectF rect = getCenterOffset(displayMatrix, true, true);

        Log.d("MyTest", "rect.left " + rect.left + " rect.top " + rect.top);
        Log.d("MyTest", " " +  ScreenUtils.dpToPx(getContext(), snapDistance));

        if (Math.abs(rect.left) < ScreenUtils.dpToPx(getContext(), snapDistance) && Math.abs(rect.top) < ScreenUtils.dpToPx(getContext(), snapDistance)) {
            centerOnBitmap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While locked, returning false lets the touch go to other views, and no listener is
        // called.
        if (touchLocked) {
            return false;
        } else {
            // The handler works on the main looper, so the DelayListener call runs after this
            // event has been handled. The handler acts only on message 0.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP: //松开
                    delayHandler.sendEmptyMessage(1);
                    break;
                case MotionEvent.ACTION_DOWN: //按下
                    delayHandler.sendEmptyMessage(0);
                    break;
            }

            if (translateSpaceListener != null) {
                translateSpaceListener.onTouchStart();
            }

            // mode: 1 drag, 2 re-anchor the drag on the next move, 3 pinch (scale and rotate)
            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mode = 1;
                        lastTouch.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == 1) {
                            panBy(
                                event.getX() - lastTouch.x,
                                event.getY() - lastTouch.y);
                            lastTouch.set(event.getX(), event.getY());
                        }
                        // After a finger lifts, the remaining finger is somewhere other than
                        // lastTouch. This move only records its position, without panning, so the
                        // image does not jump to it.
                        if (mode == 2) {
                            mode = 1;
                            lastTouch.set(event.getX(), event.getY());
                            Logger.logWithTag("ImageViewTouchBase", "jump + event x = " + String.valueOf(event.getX()) + " event y = " + String.valueOf(event.getY()));
                        }
                        if (mode == 3) { //缩放
                            if (scaleEnabled) {
                                float newDist = distanceBetween(event);
                                // A zero distance (both fingers on the same point) would make the
                                // ratio infinite, so scaling waits until a distance has been
                                // recorded. For example, fingers moving from 200 to 220 px apart
                                // scale by 1.1.
                                if (lastDistance != 0) {
                                    float scale = newDist / lastDistance;
                                    // Ratios under 0.2 are skipped, but lastDistance is still
                                    // updated below, so the next move is measured from the new
                                    // distance.
                                    if (scale >= 0.2f ) {
                                        scaleBy(scale);
                                        if (translateSpaceListener != null) {
                                            translateSpaceListener.onScale(scale);
                                        }
                                    }
                                }
                                lastDistance = newDist;
                            }
                            if (rotateEnabled) { //旋转
                                final float newRot = angleBetween(event);
                                // Only the change since the last move is applied, so rotations add
                                // up over the gesture instead of being set to an absolute angle.
                                degree = newRot - lastRotation; //角度差
                                rotateBy(degree);
                                if (translateSpaceListener != null) {
                                    translateSpaceListener.onRotate(degree);
                                }
                                lastRotation = newRot;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP: //抬起
                        centerIfNearEdge();
                        break;
                    case MotionEvent.ACTION_POINTER_UP: //多指抬起
                        if (mode == 3) {
                            float[] values = new float[9];
                            displayMatrix.getValues(values);
                            // For a rotate-and-scale matrix, MSKEW_X holds minus the scaled sine
                            // and MSCALE_X the scaled cosine, so this atan2 gives the negated
                            // rotation, which snapDegree then flips.
                            degree = (float) (Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
                            snapDegree();
                        }
                        mode = 2;
                        Logger.logWithTag("ImageViewTouchBase", "ACTION_POINTER_UP mode == JUMP");
                        break;
                }
                // A secondary pointer starts a pinch
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
                        && event.getActionIndex() >= 1) {
                    lastDistance = distanceBetween(event);
                    lastRotation = angleBetween(event);
                    mode = 3;
                    midPoint(pinchMidPoint, event);
                }
            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
            if (translateSpaceListener != null) {
                translateSpaceListener.onTouchEnd();
            }
            // Consuming the event keeps the move and up events of this gesture coming to this
            // view.
            return true;
        }
    }

    public void setLockTouch(boolean lock) {
        touchLocked = lock;
        invalidate();
    }

    /**
     * Created on the main looper, so listener calls always run on the UI thread, whatever thread
     * builds the view.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0) {
                PicViewTouch.this.delayFired = true;
                if (delayListener != null) {
                    delayListener.onDelayFired(0);
                }
            }
        }
    };

    private int pendingState = 0;
    boolean inGesture = false;

    public void setScaleEnabled(boolean scaleEnabled)
    {
        this.scaleEnabled = scaleEnabled;
    }

    public void applyZoom(float zoom) {
        scaleBy(zoom);
        invalidate();
    }

    /**
     * The shift equals half the gap between the right and left margins. In a 1000 px wide view
     * with the bitmap at left 100 and right 700, deltaX is -100 + 300 = 200, so the pan of 100
     * leaves margins of 200 on each side.
     */
    public void centerOnBitmap() {
        final RectF rect = getBitmapRect();
        float deltaX = -rect.left + (getWidth() - rect.right);
        float deltaY = -rect.top + (getHeight() - rect.bottom);

        panBy(deltaX / 2, deltaY / 2);
        if (centerListener != null) {
            centerListener.onCentered();
        }
    }

    public void setOnCenterListener(CenterListener listener) {
        this.centerListener = listener;
    }

    public void setTranslateSapceListener(TranslateSpaceListener listener) {
        this.translateSpaceListener = listener;
    }

    @Override
    public void applyDrawable(Drawable drawable, Matrix matrix, float minZoom, float maxZoom)
    {
        super.applyDrawable(drawable, matrix, minZoom, maxZoom);

        // For example, a maximum scale of 6 gives a threshold of 2.
        zoomThreshold = getMaxScale() / 3.0f;
    }

    public boolean getDoubleTapEnabled() { return doubleTapEnabled;}

    public int getRadius() {
        return radius;
    }

}
