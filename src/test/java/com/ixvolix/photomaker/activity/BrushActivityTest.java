/*
 * Exercises the brush editor on a shared photo. open feeds a solid-colour JPEG in through
 * ACTION_SEND and waits until the editor has cached its base image. stroke draws a horizontal line
 * across the brush view, and centre renders the strokes over that cached base and samples the
 * middle. The tests compare the samples with the stroke colour, or through isPhoto with the photo
 * colour, to follow undo, redo, layering and sharing.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.storage.BitmapDiskCache;

import com.ixvolix.brushcanvas.DissolveBrushView;
import com.ixvolix.lib.sticker.view.MyStickerCanvasView;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.share.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushActivityTest {
    /**
     * Solid colour of the test photo; isPhoto compares against it channel by channel.
     */
    private static final int PHOTO = Color.rgb(70, 140, 90);

    /** A grey-green 300 px JPEG photo, as a camera gives it, shared to the app (ACTION_SEND image/jpeg). */
    private BrushActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(context.getCacheDir(), "brush.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        BrushActivity activity = Robolectric.buildActivity(BrushActivity.class, intent).setup().get();
        // Waits up to 300 rounds of 10 ms, idling the main looper each time, until
        // brush_cache_a.png exists in the disk cache; centre reads its base image from that file.
        for (int i = 0; i < 300 && BitmapDiskCache.loadBitmapWithSize(activity, "brush_cache_a.png") == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window again at its current size so the brush view has its
        // final width and height before strokes are dispatched.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // the plain colour brushes
        activity.findViewById(R.id.base_brush_btn).performClick();
        return activity;
    }

    private static void stroke(DissolveBrushView view) {
        // All events share one timestamp and the vertical middle; x runs from 10 to width minus 10
        // in 10 px moves. For a width of 300 that is down at 10, moves at 20 to 280 and up at 290.
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x < view.getWidth() - 10; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() - 10, y, 0));
    }

    /**
     * Renders the recorded strokes over the cached base at 300 px and samples the pixel at x 150,
     * half height, where the middle-height stroke passes.
     */
    private static int centre(BrushActivity activity, DissolveBrushView view) {
        Bitmap base = BitmapDiskCache.loadBitmapWithSize(activity, "brush_cache_a.png");
        Bitmap render = view.renderStrokes(base, 300, false);
        return render.getPixel(150, render.getHeight() / 2);
    }

    /** The photo's colour within what JPEG and the editor's 16-bit decode keep of it. */
    private static boolean isPhoto(int c) {
        return Math.abs(Color.red(c) - Color.red(PHOTO)) <= 8 && Math.abs(Color.green(c) - Color.green(PHOTO)) <= 8
                && Math.abs(Color.blue(c) - Color.blue(PHOTO)) <= 8;
    }

    @Test
    public void strokeThenUndoAndRedoFromTheCache() throws Exception {
        BrushActivity activity = open();
        DissolveBrushView view = activity.findViewById(R.id.dissolve_brush);
        stroke(view);
        // The stroke covers the centre in exactly this colour, so the check needs an exact match
        // rather than the photo tolerance.
        assertEquals(Color.parseColor("#ff3e81"), centre(activity, view));

        // undo_btn removes the stroke and back_btn puts it back, so back_btn acts as redo here.
        activity.findViewById(R.id.undo_btn).performClick();
        assertTrue(isPhoto(centre(activity, view)));

        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(Color.parseColor("#ff3e81"), centre(activity, view));

        // A new stroke after an undo leaves nothing to redo.
        activity.findViewById(R.id.undo_btn).performClick();
        stroke(view);
        assertTrue(view.hasNoUndoneStrokes());
        activity.findViewById(R.id.back_btn).performClick();
        // The redo had nothing to restore, so only the new stroke is recorded.
        assertEquals(1, view.getBrush().size());
    }

    @Test
    public void strokesBecomeALayerAndShareWritesTheResult() throws Exception {
        BrushActivity activity = open();
        DissolveBrushView view = activity.findViewById(R.id.dissolve_brush);
        stroke(view);

        // testdown turns the strokes into a single sticker layer on the canvas view.
        activity.findViewById(R.id.testdown).performClick();
        MyStickerCanvasView canvas = activity.findViewById(R.id.surface_view);
        assertEquals(1, canvas.getStickersCount());

        activity.findViewById(R.id.btn_share).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("brush", next.getStringExtra("activity"));
        // The shared result is written to the disk cache at CacheConfig.cacheSize wide. Its centre
        // carries the stroke, while a pixel two rows from the top, away from the middle-height
        // stroke, still shows the photo.
        Bitmap result = BitmapDiskCache.loadBitmapWithSize(activity, "result_photo_maker.jpg");
        assertNotNull(result);
        assertEquals(CacheConfig.cacheSize, result.getWidth());
        assertFalse(isPhoto(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)));
        assertTrue(isPhoto(result.getPixel(result.getWidth() / 2, 2)));
    }
}
