/*
 * Tests TouchImageView's fit, its pan limits and its pinch-zoom limits, and PicViewTouch's
 * one-finger pan after a pinch, using a 200 x 200 view that shows a 100 x 50 bitmap. Gestures are
 * built as synthetic MotionEvents that share downTime and time, so a later event continues the
 * same gesture. The clock moves in fixed steps so the moves are spread over time.
 */
package app.resources2.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drawable.PorterBitmapDrawable;
import com.ixvolix.photomaker.view.PicViewTouch;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * drag, two and pinch share these fields, which lets the last test continue a gesture after
     * pinch returns.
     */
    private long downTime;
    private long time;

    /** A 200 x 200 view showing a 100 x 50 bitmap. */
    private TouchImageView view(TouchImageView.DisplayType type, Bitmap bitmap) {
        return layout(new TouchImageView(context), type, bitmap);
    }

    private <T extends TouchImageView> T layout(T v, TouchImageView.DisplayType type, Bitmap bitmap) {
        v.setDisplayType(type);
        // Given before layout: the fit waits for the size.
        v.setBitmap(bitmap, null, 1f, 4f);
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 200);
        return v;
    }

    /**
     * Sends a down event, ten equal moves 10 ms apart and an up event, so one drag spans 110 ms.
     */
    private void drag(View v, float x, float y, float toX, float toY) {
        downTime = time = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            time += 10;
            v.onTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10f, y + (toY - y) * i / 10f, 0));
        }
        time += 10;
        v.onTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Places two fingers at y = 100 around x = 100, spread apart by the given amount; for example
     * a spread of 300 gives x = -50 and x = 250. Each event moves the clock on by 20 ms.
     */
    private MotionEvent two(int action, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 100;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        return MotionEvent.obtain(downTime, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void pinch(View v, float from, float to) {
        downTime = time = SystemClock.uptimeMillis();
        // The first finger goes down where two() will place pointer 0.
        v.onTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_DOWN, 100 - from / 2, 100, 0));
        v.onTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        for (int i = 1; i <= 10; i++) {
            v.onTouchEvent(two(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10f));
        }
        // Lifting pointer 1 leaves pointer 0 down with no ACTION_UP, so the gesture is still open.
        v.onTouchEvent(two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
    }

    @Test
    public void bitmapIsShownAsPorterBitmapDrawableFittedByTheImageViewMatrix() {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        TouchImageView v = view(TouchImageView.DisplayType.FIT_TO_SCREEN, bitmap);

        assertTrue(v.getDrawable() instanceof PorterBitmapDrawable);
        assertSame(bitmap, ((PorterBitmapDrawable) v.getDrawable()).getBitmap());
        // Scaling by 2 makes the bitmap 200 x 100, and centring it gives a top of (200 - 100) / 2
        // = 50.
        assertEquals(new RectF(0, 50, 200, 150), v.getBitmapRect());
        assertEquals(v.getImageViewMatrix(), v.getImageMatrix());
        // The fit lives in the image-view matrix, so the user's display matrix stays the identity.
        assertEquals(new Matrix(), v.getDisplayMatrix());

        // NONE covers the view instead.
        TouchImageView cover = view(TouchImageView.DisplayType.NONE, bitmap);
        // Scaling by 4 makes the bitmap 400 x 200, and centring it gives a left of (200 - 400) / 2
        // = -100.
        assertEquals(new RectF(-100, 0, 300, 200), cover.getBitmapRect());
    }

    @Test
    public void oneFingerPanStopsAtTheLimits() {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // Smaller than the view in height: it moves but stays inside.
        TouchImageView fit = view(TouchImageView.DisplayType.FIT_TO_SCREEN, bitmap);
        // The drag is -40 in x and +30 in y; the bitmap already fills the width, so only y moves,
        // from 50 to 80.
        drag(fit, 100, 100, 60, 130);
        assertEquals(new RectF(0, 80, 200, 180), fit.getBitmapRect());
        // Adding 90 would bring the top to 170, but the bottom stops at the view's edge of 200, so
        // the top ends at 100.
        drag(fit, 100, 100, 100, 190);
        assertEquals(new RectF(0, 100, 200, 200), fit.getBitmapRect());

        // Larger than the view in width: it moves but keeps the view covered.
        TouchImageView cover = view(TouchImageView.DisplayType.NONE, bitmap);
        // The drag is -40 in x: the left moves from -100 to -140, and y stays put because the
        // height equals the view's.
        drag(cover, 150, 100, 110, 100);
        assertEquals(new RectF(-140, 0, 260, 200), cover.getBitmapRect());
        // Adding -170 would give -310, but the right edge is held at 200, so the left stops at
        // -200.
        drag(cover, 190, 100, 20, 100);
        assertEquals(new RectF(-200, 0, 200, 200), cover.getBitmapRect());
    }

    @Test
    public void pinchZoomStaysBetweenMinimumAndMaximumScale() {
        TouchImageView v = view(TouchImageView.DisplayType.FIT_TO_SCREEN, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // Spans are wide: the detector ignores fingers closer than its minimum span.
        pinch(v, 300, 450);
        // The span grows 1.5 times, and the check accepts any scale between 1.2 and 1.6.
        assertTrue(v.getScale() > 1.2f && v.getScale() < 1.6f);
        // Roughly 1.5 times 4 would give 6, which is held at the maximum of 4.
        pinch(v, 300, 1200);
        assertEquals(4f, v.getScale(), 0.001f);
        // Each pinch shrinks the span to a quarter, and two of them reach the minimum of 1.
        pinch(v, 1200, 300);
        pinch(v, 1200, 300);
        assertEquals(1f, v.getScale(), 0.001f);
        // Even after zooming, the view's image matrix equals its image-view matrix.
        assertEquals(v.getImageViewMatrix(), v.getImageMatrix());
    }

    @Test
    public void squarePhotoStaysUprightAfterAPinchAndTheFingerLeftPansIt() {
        // The square editor's photo view.
        PicViewTouch v = layout(new PicViewTouch(context, null), TouchImageView.DisplayType.NONE,
                Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        pinch(v, 300, 450);
        float[] m = new float[9];
        // A positive MSCALE_X shows that the content is not flipped or turned by 180 degrees.
        v.getDisplayMatrix().getValues(m);
        // A pinch without a turn snaps by nothing, so the photo is not turned upside down.
        assertTrue(m[Matrix.MSCALE_X] > 0);

        RectF before = v.getBitmapRect();
        // The finger still down after the pinch first moves to x = 100 and then to 70, so the
        // bitmap should move 30 px to the left.
        v.onTouchEvent(MotionEvent.obtain(downTime, time += 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        v.onTouchEvent(MotionEvent.obtain(downTime, time += 10, MotionEvent.ACTION_MOVE, 70, 100, 0));
        assertEquals(before.left - 30, v.getBitmapRect().left, 0.01f);
    }
}
