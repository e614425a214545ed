/*
 * Exercises DissolveBrushView at 200x200 inside an activity, with a flat grey 100x100 photo and a
 * 20 px brush, by dragging a horizontal stroke along y=100. The first test replays the stroke for
 * one source from each of three palettes and checks that pixels change along the stroke band but
 * not near the top and bottom edges. The second checks that pixel (100,100) of the source bitmap
 * reads grey after undo and after redo.
 */
package com.ixvolix.brushcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DissolveBrushViewTest {
    /**
     * Opaque mid grey; in the rendered output, any pixel that differs from it counts as painted.
     */
    private static final int GREY = Color.rgb(90, 90, 90);

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        return bitmap;
    }

    /**
     * Down time equals event time; dispatchTouchEvent routes the event through the view's normal
     * touch path, and the event is recycled afterwards.
     */
    private static void touch(DissolveBrushView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Idling after setContentView lets layout give the view its 200x200 size before configuration;
     * a no-op stroke listener is installed, and the stroke runs from x=20 to 180 at y=100 in 10 px
     * steps before the up.
     */
    private static DissolveBrushView canvas(Activity activity, Brush brush) {
        FrameLayout root = new FrameLayout(activity);
        DissolveBrushView view = new DissolveBrushView(activity, null);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        view.setClickListener(new DissolveBrushView.StrokeListener() {
            @Override
            public void onStrokeStart() {
            }

            @Override
            public void onStrokeEnd() {
            }
        });
        view.setBrushSize(20);
        view.setSelectBrushRes(brush);
        view.setBitmap(photo());
        touch(view, MotionEvent.ACTION_DOWN, 20, 100);
        for (int x = 30; x <= 180; x += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, 100);
        }
        touch(view, MotionEvent.ACTION_UP, 180, 100);
        return view;
    }

    @Test
    public void everyPaletteBrushPaintsAlongTheStrokeOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Brush[] brushes = {ColorPalette.getInstance(activity).getSourceAt(0),
                ImageBrushPalette.getInstance(activity).getSourceAt(0),
                BackgroundImageCatalog.getInstance(activity).getSourceAt(0)};
        for (Brush brush : brushes) {
            // Replays the recorded stroke onto a fresh grey photo; the strip x 20..180 by y
            // 80..120 holds 161x41 = 6601 pixels, and more than 50 of them must change.
            Bitmap painted = canvas(activity, brush).renderStrokes(photo(), 200, false);
            int changed = 0;
            for (int x = 20; x <= 180; x++) {
                for (int y = 80; y <= 120; y++) {
                    changed += painted.getPixel(x, y) != GREY ? 1 : 0;
                }
            }
            assertTrue(brush.getClass().getSimpleName(), changed > 50);
            // Rows 5 and 195 lie about 95 px from the stroke line at y=100, far beyond a 20 px
            // brush, so they must stay grey.
            assertEquals(brush.getClass().getSimpleName(), GREY, painted.getPixel(100, 5));
            assertEquals(brush.getClass().getSimpleName(), GREY, painted.getPixel(100, 195));
        }
    }

    @Test
    public void undoAndRedoRebuildTheSourceThePreviewShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DissolveBrushView view = canvas(activity, ColorPalette.getInstance(activity).getSourceAt(0));
        // undo and redo each receive a fresh base photo.
        view.undo(photo());
        assertEquals(GREY, view.getSrcBitmap().getPixel(100, 100));
        view.redo(photo());
        assertEquals(GREY, view.getSrcBitmap().getPixel(100, 100));
    }
}
