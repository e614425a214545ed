package app.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.barrage.model.BarrageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws barrage items on a SurfaceView from a render thread, about 60 frames a second. Each item
 * waits for its delay, then rises from the bottom edge by its speed every frame (direction 0) or
 * falls from the top edge (any other direction), and is dropped once it has left the view, unless
 * it repeats. The thread ends when the surface is destroyed or no item is left.
 */
public class BarrageManager implements SurfaceHolder.Callback {
    private static final long FRAME_MS = 16;

    private final SurfaceView view;
    private final List<BarrageBean> barrages = new ArrayList<>();
    private volatile boolean running;
    private long startTime;

    public BarrageManager(Context context, SurfaceView view) {
        this.view = view;
        view.getHolder().addCallback(this);
    }

    public void addBarrages(List<BarrageBean> list) {
        synchronized (barrages) {
            barrages.addAll(list);
        }
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        Thread thread = new Thread(this::renderLoop, "barrage");
        thread.setDaemon(true);
        thread.start();
    }

    private void renderLoop() {
        SurfaceHolder holder = view.getHolder();
        while (running) {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            Canvas canvas = holder.lockCanvas();
            int left;
            if (canvas != null) {
                try {
                    left = drawFrame(canvas, elapsed);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            } else {
                left = countLeft(elapsed);
            }
            if (left == 0) {
                running = false;
                break;
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * Clears the canvas and draws every item that is on screen at the given time since start.
     * Returns how many items are waiting or still on screen.
     */
    public int drawFrame(Canvas canvas, long elapsed) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int height = canvas.getHeight();
        int left = 0;
        Rect dst = new Rect();
        synchronized (barrages) {
            for (BarrageBean bean : barrages) {
                int top = positionOf(bean, elapsed, height);
                if (top == Integer.MIN_VALUE) {
                    continue;
                }
                left++;
                if (top == Integer.MAX_VALUE || bean.getBitmap() == null) {
                    continue;
                }
                BarrageBean.Bounds bounds = bean.getBounds();
                int x = bean.getX() + bounds.offsetX;
                int y = top + bounds.offsetY;
                dst.set(x, y, x + bounds.width, y + bounds.height);
                canvas.drawBitmap(bean.getBitmap(), null, dst, null);
            }
        }
        return left;
    }

    private int countLeft(long elapsed) {
        int height = view.getHeight();
        int left = 0;
        synchronized (barrages) {
            for (BarrageBean bean : barrages) {
                if (positionOf(bean, elapsed, height) != Integer.MIN_VALUE) {
                    left++;
                }
            }
        }
        return left;
    }

    /**
     * The top edge of an item at the given time: Integer.MAX_VALUE while it waits for its delay,
     * Integer.MIN_VALUE once it has left the view for good.
     */
    private static int positionOf(BarrageBean bean, long elapsed, int height) {
        long moving = elapsed - bean.getDelay();
        if (moving < 0) {
            return Integer.MAX_VALUE;
        }
        int itemHeight = bean.getBounds().height;
        long travel = (long) height + itemHeight;
        long distance = moving / FRAME_MS * bean.getSpeed();
        if (distance > travel) {
            if (!bean.isRepeat() || travel == 0) {
                return Integer.MIN_VALUE;
            }
            distance %= travel;
        }
        if (bean.getDirection() == BarrageBean.DIRECTION_UP) {
            return (int) (height - distance);
        }
        return (int) (distance - itemHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }
}
