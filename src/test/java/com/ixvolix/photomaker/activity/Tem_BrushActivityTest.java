/*
 * Checks the brush screen, which takes a snapshot from the square editor through a static field
 * and hands back its cropped strokes through another. One test picks the second brush, paints a
 * horizontal stroke and confirms, expecting the screen to finish with RESULT_OK, positive top
 * offsets in the result intent, and a stroke bitmap narrower than the brush view whose centre
 * pixel has the brush colour. The other tears the screen down straight after setup, before the
 * snapshot is cached, and passes as long as nothing throws.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvolix.brushcanvas.DissolveBrushView;
import com.ixvolix.photomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Tem_BrushActivityTest {

    @Test
    public void confirmReturnsTheCroppedStrokesAndTheirOffsets() throws Exception {
        // the square editor hands over a snapshot of its view
        Bitmap snapshot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.rgb(30, 60, 90));
        // The snapshot must be in the static field before the activity is built, since setup reads
        // it from there.
        TemplateSquareActivity.brushBitmap = snapshot;
        Tem_BrushActivity activity = Robolectric.buildActivity(Tem_BrushActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        // After 600 ms of looper time the decor is measured at its current size and laid out
        // again, so the brush view has a real size before the touches.
        root.layout(0, 0, root.getWidth(), root.getHeight());

        // The centre-pixel check at the end expects the colour of this second brush.
        activity.findViewById(R.id.brush2).performClick();
        DissolveBrushView view = activity.findViewById(R.id.dissolve_brush);
        // The stroke runs from 40% to 60% of the width at mid-height, so its crop is narrower than
        // the view, its offsets are positive and its centre lies on the stroke.
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.4f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * 0.6f, y, 0));
        activity.findViewById(R.id.btn_sure).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getFloatExtra("topx", -1) > 0);
        assertTrue(result.getFloatExtra("topy", -1) > 0);
        Bitmap strokes = Tem_BrushActivity.resultBitmap;
        assertNotNull(strokes);
        assertTrue(strokes.getWidth() < view.getWidth());
        // An exact match: the pixel at the centre of the crop must be the brush colour.
        assertEquals(Color.parseColor("#ff3e81"), strokes.getPixel(strokes.getWidth() / 2, strokes.getHeight() / 2));
    }

    @Test
    public void leavingBeforeTheSnapshotIsCachedDoesNotCrash() {
        TemplateSquareActivity.brushBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Robolectric.buildActivity(Tem_BrushActivity.class).setup().pause().stop().destroy();
        // Running the looper after destroy executes any work still posted, so a crash from it
        // would fail the test.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
