/*
 * Drives SeekBarView with touch events to check how setProgress clamps and which values reach
 * onProgress and onRelease. It covers the plain range from 0 to max and the two-sided range
 * switched on by setRightDot. Positions follow from laying the bar out 220 pixels wide.
 */
package com.ixvolix.photomaker.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekBarViewTest {

    /**
     * A tap: down and up at the same x, with y 10 inside the 40-high bar.
     */
    private static void drag(SeekBarView bar, float x) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void rangeIsZeroToMaxOrTwoSidedWithTheCentreDot() {
        SeekBarView bar = new SeekBarView(RuntimeEnvironment.getApplication());
        // The 220-pixel width maps x to progress; x 110 is the middle.
        bar.layout(0, 0, 220, 40);
        List<String> calls = new ArrayList<>();
        bar.setOnProgressChangeListener(new SeekBarView.SeekBarListener() {
            @Override
            public void onProgress(int progress) {
                calls.add("drag " + progress);
            }

            @Override
            public void onRelease(int progress) {
                calls.add("release " + progress);
            }
        });
        // A negative value is clamped to 0.
        bar.setProgress(-5);
        assertEquals(0, bar.getProgress());
        drag(bar, 0);
        // In plain mode the first recorded call is the release, so no onProgress came before it
        // for a tap at 0.
        assertEquals("release 0", calls.get(0));

        bar.setRightDot(true);
        drag(bar, 0);
        // In two-sided mode the left edge reports -100, and the middle at x 110 reports 0.
        assertEquals("drag -100", calls.get(1));
        assertEquals("release -100", calls.get(2));
        drag(bar, 110);
        assertEquals("drag 0", calls.get(3));
        bar.setProgress(150);
        // Values above the top are clamped to getmax.
        assertEquals(bar.getmax(), bar.getProgress());
    }
}
