/*
 * Drives AdActivity with native graphics: after its background thread has had time to post work
 * and the main looper is drained, the test renders the activity's barrage manager into offscreen
 * bitmaps at chosen elapsed times. It checks that a balloon appears and climbs, then waits past
 * the ad delay and checks that the activity started Imagedownload_ad and is finishing.
 */
package com.android.liuzhuang.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.ixvolix.newsticker.activity.Imagedownload_ad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdActivityTest {

    @Test
    public void balloonsRiseThenTheHousePromoTakesOverWhenNoAdLoads() throws Exception {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        // The activity's own thread posts the balloons after 5 ms and the ad request 2 s later.
        Thread.sleep(200);
        // The sleep only gives the thread time to queue its callbacks; idling the main looper is
        // what runs them.
        shadowOf(Looper.getMainLooper()).idle();

        int first = -1;
        int firstTop = -1;
        // Steps through 16 ms frames up to 2000 ms and stops at the first frame with any painted
        // pixel, recording that time and its topmost row.
        for (int t = 0; t <= 2000 && first < 0; t += 16) {
            int top = topmostPaintedRow(activity, t);
            if (top >= 0) {
                first = t;
                firstTop = top;
            }
        }
        assertTrue("no balloon was drawn", first >= 0);
        // 160 ms later the balloon must sit higher, which means a smaller row index because y
        // grows downward.
        int laterTop = topmostPaintedRow(activity, first + 160);
        assertTrue("balloon did not rise: " + firstTop + " -> " + laterTop, laterTop >= 0 && laterTop < firstTop);

        // 2100 ms is longer than the 2 s ad delay, so by now the fallback promo has been started.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Imagedownload_ad.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first row, scanning from the top, that holds a pixel with non-zero alpha, or -1
     * for a fully transparent frame; only even columns are sampled, so a one-pixel mark on an odd
     * column goes unseen.
     */
    private static int topmostPaintedRow(AdActivity activity, int elapsed) {
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        activity.barrageManager.drawFrame(new Canvas(frame), elapsed);
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x += 2) {
                if ((frame.getPixel(x, y) >>> 24) != 0) {
                    return y;
                }
            }
        }
        return -1;
    }
}
