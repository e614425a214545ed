/*
 * Runs CutoutActivity end to end on a 300x300 photo in red, green, blue and yellow quadrants,
 * written as a PNG to the cache dir and passed in by its uri. open waits for the edit image to
 * load. The tests then cut, either with the shape button or by tracing an outline on the cutout
 * view. save presses the cutout button, waits for the activity to finish, and reads the result
 * back through StickerCache and the DIY sticker source. Assertions sample the saved PNG at
 * fractions of its size rather than at fixed pixels.
 */
package com.ixvolix.newsticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.cache.item.AssetItem;
import app.cache.source.StickerSource;
import app.cache.type.StickerType;
import app.sticker3.StickerCache;

import com.ixvolix.photomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityTest {
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    /** A 300 px photo in four coloured quadrants, opened as the sticker picker does (extra "uri"). */
    private CutoutActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // The quadrants split at 150: red top-left, green top-right, blue bottom-left,
                // yellow bottom-right; for example, (200,40) is green.
                photo.setPixel(x, y, y < 150 ? (x < 150 ? RED : GREEN) : (x < 150 ? BLUE : YELLOW));
            }
        }
        File file = new File(context.getCacheDir(), "photo.png");
        // PNG is lossless, so the pure colours survive the round trip and later equality checks
        // can compare against them exactly.
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, CutoutActivity.class).putExtra("uri", Uri.fromFile(file).toString());
        ActivityController<CutoutActivity> controller = Robolectric.buildActivity(CutoutActivity.class, intent).setup();
        CutoutActivity activity = controller.get();
        ImageView edit = activity.findViewById(R.id.img_edit);
        // The drawable arrives after setup, so this polls up to 200 times, 10 ms apart (about 2
        // s), running posted main-thread work on each pass.
        for (int i = 0; i < 200 && edit.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(edit.getDrawable() != null);
        // Advances the main looper clock by 500 ms so that delayed posts queued after loading also
        // run.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Saves and returns the PNG handed back through StickerCache, checking the DIY page lists it. */
    private Bitmap save(CutoutActivity activity) throws Exception {
        activity.findViewById(R.id.btn_cutout).performClick();
        // Polls up to 300 times at 10 ms (about 3 s) for the save to finish the activity.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // Exactly one history entry is expected, and the file behind it must exist on disk.
        assertEquals(1, StickerCache.historyKeys.size());
        AssetItem saved = StickerCache.stickerMap.get(StickerCache.historyKeys.get(0));
        assertTrue(new File(saved.getPath()).exists());

        // A freshly built DIY source must list that same file as its only entry, with a label
        // beginning diy_.
        StickerSource diyPage = new StickerSource(activity, StickerType.DIY);
        assertEquals(1, diyPage.getCount());
        assertEquals(saved.getPath(), diyPage.getSourceAt(0).getPath());
        assertTrue(diyPage.getSourceAt(0).getLabel().startsWith("diy_"));
        try (FileInputStream in = new FileInputStream(saved.getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Samples at fractions of width and height, truncated to int; on a 300 px bitmap, fx 0.3 reads
     * column 90.
     */
    private static int at(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    @Test
    public void shapeCutIsTransparentOutsideAndThePhotoInside() throws Exception {
        CutoutActivity activity = open();
        activity.findViewById(R.id.btn_shape).performClick();
        // Advancing 200 ms lets the delayed work triggered by the shape click run before saving.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        Bitmap cut = save(activity);
        // shape 1 is a circle: its bounding box corners lie outside it
        assertEquals(0, Color.alpha(at(cut, 0.02f, 0.02f)));
        assertEquals(0, Color.alpha(at(cut, 0.98f, 0.98f)));
        assertEquals(RED, at(cut, 0.3f, 0.3f));
        assertEquals(GREEN, at(cut, 0.7f, 0.3f));
        assertEquals(BLUE, at(cut, 0.3f, 0.7f));
        assertEquals(YELLOW, at(cut, 0.7f, 0.7f));
    }

    @Test
    public void freehandOutlineCutsTheTracedArea() throws Exception {
        CutoutActivity activity = open();
        View cutoutView = activity.findViewById(R.id.cutout_view);
        // Sizes are read after layout, and the traced points are fractions of them, so the outline
        // scales with the view.
        int w = cutoutView.getWidth(), h = cutoutView.getHeight();
        assertTrue(w > 100 && h > 100);
        // a triangle over the upper half: top-left, top-right, bottom-centre
        float[][] points = {{0.1f, 0.1f}, {0.5f, 0.1f}, {0.9f, 0.1f}, {0.7f, 0.3f}, {0.5f, 0.5f},
                {0.3f, 0.3f}, {0.1f, 0.11f}};
        long t = SystemClock.uptimeMillis();
        // The first point is the down, the last is the up and the rest are moves, each 10 ms after
        // the one before; the last point at (0.1,0.11) almost closes the outline at its start.
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, points[i][0] * w, points[i][1] * h, 0);
            cutoutView.dispatchTouchEvent(e);
            e.recycle();
        }

        Bitmap cut = save(activity);
        // the traced triangle spans the top edge; below its apex corners nothing is kept
        assertEquals(0, Color.alpha(at(cut, 0.05f, 0.95f)));
        assertEquals(0, Color.alpha(at(cut, 0.95f, 0.95f)));
        assertEquals(RED, at(cut, 0.3f, 0.1f));
        assertEquals(GREEN, at(cut, 0.7f, 0.1f));
    }
}
