/*
 * Renders TestBrushActivity's Testview into a 200 x 200 bitmap, swipes a stroke along y 100 from x
 * 20 to 180, and renders again. The pixel on the stroke at (100, 100) must change, while (100,
 * 20), which lies 80 px above the stroke, must keep the same non-transparent colour.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.view.testbrush.Testview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestBrushActivityTest {

    @Test
    public void strokeRevealsTheSelectionImageOverTheBackground() {
        TestBrushActivity activity = Robolectric.buildActivity(TestBrushActivity.class).setup().get();
        Testview view = activity.findViewById(R.id.my_view);
        assertNotNull(activity.findViewById(R.id.my_view2));
        // The raw ints are used as measure specs whose mode bits are zero, that is, UNSPECIFIED
        // with a size of 200.
        view.measure(200, 200);
        view.layout(0, 0, 200, 200);
        Bitmap before = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(before));

        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 180, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 180, 100, 0));
        Bitmap after = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(after));

        assertNotEquals(before.getPixel(100, 100), after.getPixel(100, 100));
        // The untouched pixel must not be transparent, so the comparison below is not made between
        // two empty pixels.
        assertNotEquals(0, before.getPixel(100, 20));
        assertEquals(before.getPixel(100, 20), after.getPixel(100, 20));
    }
}
