/*
 * Tests MyStickerCanvasView at a fixed 400x400 size with one 50x50 red sticker placed by a
 * (100,100) translation, reading pixels back from getResultBitmap. One test drags the sticker body
 * to move it, then drags its bottom-right handle to scale it. The other checks what onTouchEvent
 * returns for touches on and off the sticker when touch result is switched off.
 */
package com.ixvolix.lib.sticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.sticker.Sticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCanvasViewTest {
    private MyStickerCanvasView canvas;
    private Sticker sticker;

    /**
     * The view is measured and laid out at 400x400 before setupCanvas and addSticker; with the
     * translation, the sticker covers (100,100) to (150,150).
     */
    @Before
    public void setUp() {
        canvas = new MyStickerCanvasView(RuntimeEnvironment.getApplication(), null);
        canvas.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 400, 400);
        canvas.setupCanvas();
        Bitmap red = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        sticker = new Sticker(400);
        sticker.setBitmap(red);
        Matrix translate = new Matrix();
        translate.postTranslate(100, 100);
        canvas.addSticker(sticker, new Matrix(), translate, new Matrix(), false);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Each call renders a new result bitmap and recycles it after reading a single pixel, so no
     * read depends on an earlier render.
     */
    private int pixel(int x, int y) {
        Bitmap result = canvas.getResultBitmap();
        int p = result.getPixel(x, y);
        result.recycle();
        return p;
    }

    @Test
    public void stickerIsDrawnWhereItIsPlacedMovedAndScaled() {
        // (125,125) is the sticker's centre; (90,90) lies outside it and reads 0, fully
        // transparent.
        assertEquals(Color.RED, pixel(125, 125));
        assertEquals(0, pixel(90, 90));

        // Grabbing at the centre and releasing at (225,225) shifts the sticker by 100 px on each
        // axis, so it now covers (200,200) to (250,250).
        touch(MotionEvent.ACTION_DOWN, 125, 125);
        touch(MotionEvent.ACTION_MOVE, 175, 125);
        touch(MotionEvent.ACTION_MOVE, 225, 225);
        touch(MotionEvent.ACTION_UP, 225, 225);
        assertEquals(0, pixel(125, 125));
        assertEquals(Color.RED, pixel(225, 225));

        // the zoom handle sits on the bottom-right corner (250,250); dragging it away from the
        // centre (225,225) to twice the distance doubles the sticker about its centre
        touch(MotionEvent.ACTION_DOWN, 250, 250);
        touch(MotionEvent.ACTION_MOVE, 275, 275);
        touch(MotionEvent.ACTION_UP, 275, 275);
        // After the sticker doubles about (225,225) it spans (175,175) to (275,275): 190 and 265
        // fall inside, 140 falls outside.
        assertEquals(Color.RED, pixel(190, 190));
        assertEquals(Color.RED, pixel(265, 265));
        assertEquals(0, pixel(140, 140));
    }

    @Test
    public void blankTouchFallsThroughOnlyWhenTouchResultIsOff() {
        canvas.setTouchResult(false);
        long t = SystemClock.uptimeMillis();
        // onTouchEvent is called directly, bypassing dispatch; a down on the sticker is consumed
        // and the sticker stays first in the list, while a down on blank space at (350,350)
        // returns false, which leaves the touch to views underneath.
        assertTrue(canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 125, 125, 0)));
        assertSame(sticker, canvas.getStickers().get(0).getSticker());
        assertEquals(false, canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 350, 0)));
    }
}
