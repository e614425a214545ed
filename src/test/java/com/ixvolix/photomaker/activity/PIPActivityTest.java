/*
 * Tests the picture-in-picture editor, opened with a 400 x 400 two-tone PNG passed as a file uri
 * in the "uri" extra. open() writes the file, builds the activity and polls the looper until
 * sourceBitmap is loaded. Tests then draw PipView into a bitmap and sample pixels at fractions of
 * its side to check the frame, the blurred background, templates and filters with their strength
 * slider. They also cover sharing, the exit dialog and stickers added from the picker. Tests that
 * change the render call BlurHelperTestAccess.runInline before opening, and settle() and layOut()
 * let posted work and new layout parameters take effect before drawing.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import app.blur.BlurHelperTestAccess;
import app.cache.item.AssetItem;
import app.imagesource.ImageSource;
import app.sticker3.StickerCache;

import com.ixvolix.newsticker.activity.StickerForNew;
import app.storage.BitmapDiskCache;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.share.ShareActivity;
import com.ixvolix.photomaker.utils.frame.FrameType;
import com.ixvolix.photomaker.view.SeekBarView;
import com.ixvolix.photomaker.widget.PipView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPActivityTest {
    /**
     * Red 200 and blue 60 on the left versus red 60 and blue 200 on the right, so a sample tells
     * which half is shown and whether a filter changed it.
     */
    private static final int LEFT = Color.rgb(200, 80, 60);
    private static final int RIGHT = Color.rgb(60, 80, 200);
    /**
     * Holds the controller from the latest open() so a test can cycle the activity's lifecycle
     * later.
     */
    private ActivityController<PIPActivity> controller;

    /** A 400 px photo, reddish left half and bluish right half, opened as the gallery does (extra "uri"). */
    private PIPActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                photo.setPixel(x, y, x < 200 ? LEFT : RIGHT);
            }
        }
        File file = new File(context.getCacheDir(), "pip.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so sampled colours can be compared exactly.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, PIPActivity.class).putExtra("uri", Uri.fromFile(file).toString());
        controller = Robolectric.buildActivity(PIPActivity.class, intent).setup();
        PIPActivity activity = controller.get();
        // Loading happens off the main thread, so this polls up to 300 times at 10 ms (about 3 s);
        // one more idle afterwards runs whatever the load posted.
        for (int i = 0; i < 300 && activity.sourceBitmap == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(activity.sourceBitmap);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Bitmap screen(PipView view) {
        // The view must already be laid out, since a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void photoSitsInTheFrameOverItsBlurredCopy() throws Exception {
        PIPActivity activity = open();
        PipView pip = activity.findViewById(R.id.pip_view);
        assertTrue(pip.getWidth() > 0);
        assertEquals(pip.getWidth(), pip.getHeight());
        Bitmap shown = screen(pip);
        int size = pip.getWidth();
        // NOFRAME puts the photo in the window from 0.1 to 0.9 of the side; the rim around it is
        // the frame and the corners show the blurred background.
        assertEquals(LEFT, shown.getPixel(size * 3 / 10, size / 2));
        assertEquals(RIGHT, shown.getPixel(size * 7 / 10, size / 2));
        // 0.085 of the side lies just outside the 0.1 window edge, on the frame's light grey rim.
        assertEquals(Color.rgb(240, 240, 240), shown.getPixel(size / 2, (int) (size * 0.085f)));
        int corner = shown.getPixel(size / 2, 2);
        // Unblurred pixels have 60 in one of these channels (LEFT blue, RIGHT red), so both above
        // 70 means the two halves were mixed.
        assertTrue(Color.red(corner) > 70 && Color.blue(corner) > 70);
    }

    private static void settle() throws InterruptedException {
        // 20 rounds of 10 ms sleeps with idles give background work time to post its results to
        // the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void layOut(View view) {
        View root = view.getRootView();
        // The root is re-measured at its current size with EXACTLY specs, so changed layout
        // parameters apply before the next draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    @Test
    public void anotherTemplateRelaysThePhotoAndItsFrame() throws Exception {
        BlurHelperTestAccess.runInline();
        PIPActivity activity = open();
        PipView pip = activity.findViewById(R.id.pip_view);
        int size = pip.getWidth();
        activity.findViewById(R.id.btn_template).performClick();
        RecyclerView list = activity.templateListBar.findViewById(R.id.bg_list_view);
        // The second template entry switches the frame to INSFRAME.
        list.getChildAt(1).performClick();
        settle();
        layOut(pip);

        assertEquals(FrameType.INSFRAME, activity.frameType);
        // The +0.5 before the int cast rounds to nearest: a 1000 px side gives 650.5 + 0.5 = 651.
        assertEquals((int) (0.5f + size * .6505f), activity.pipTouchView.getLayoutParams().width);
        Bitmap shown = screen(pip);
        assertEquals(Color.rgb(255, 64, 129), shown.getPixel(size / 2, (int) (size * .16f)));
        assertEquals(LEFT, shown.getPixel((int) (size * .3f), size / 2));
    }

    /** Taps a filter of the panel's list, laid out wide enough to hold it. */
    private static void pickFilter(PIPActivity activity, int position) throws InterruptedException {
        // The panel's first child is taken as the filter list; laying it out 4000 px wide binds
        // holders up to position 11, which would otherwise be null when off screen.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.filterPanel).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Presses the slider at x and lets go there. */
    private static void release(SeekBarView seek, float x) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x, with the same timestamp, act as a tap that sets progress
        // from that x.
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        settle();
    }

    @Test
    public void filterAndItsStrengthChangeThePhoto() throws Exception {
        BlurHelperTestAccess.runInline();
        PIPActivity activity = open();
        PipView pip = activity.findViewById(R.id.pip_view);
        int x = pip.getWidth() * 3 / 10, y = pip.getHeight() / 2;
        activity.findViewById(R.id.btn_fliter_pip).performClick();
        settle();
        layOut(pip);
        pickFilter(activity, 1);
        int full = screen(pip).getPixel(x, y);
        // Filter 1 at full strength must change the left half's colour.
        assertNotEquals(LEFT, full);

        // the same filter again opens the strength slider across the tool bar; each release re-renders
        pickFilter(activity, 1);
        layOut(pip);
        SeekBarView seek = activity.adjustPanel.findViewById(R.id.myseekbar);
        // The slider spans the tool bar, so releasing at half its width gives progress 50.
        int bar = activity.toolBarLayout.getWidth();
        release(seek, bar / 2f);
        int half = screen(pip).getPixel(x, y);
        assertEquals(50, activity.adjustProgress);
        // At 50 the result is the midpoint of filtered and original, within 2 per channel: a
        // filtered red of 120 against LEFT's 200 expects 160.
        assertEquals((Color.red(full) + Color.red(LEFT)) / 2f, Color.red(half), 2f);
        assertEquals((Color.blue(full) + Color.blue(LEFT)) / 2f, Color.blue(half), 2f);
        release(seek, bar / 4f);
        // A quarter-width release gives about 25, within 5, and a different colour from the half
        // setting.
        assertEquals(25, activity.adjustProgress, 5);
        assertNotEquals(half, screen(pip).getPixel(x, y));
    }

    @Test
    public void curvePresetsAndACurveTemplateRender() throws Exception {
        BlurHelperTestAccess.runInline();
        PIPActivity activity = open();
        PipView pip = activity.findViewById(R.id.pip_view);
        activity.findViewById(R.id.btn_fliter_pip).performClick();
        settle();
        layOut(pip);
        for (int position = 7; position <= 11; position++) { // A1 to A5
            pickFilter(activity, position);
            assertNotEquals(LEFT, screen(pip).getPixel(pip.getWidth() * 3 / 10, pip.getHeight() / 2));
            // The latest dialog is expected to be hidden once each preset has finished rendering.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        activity.findViewById(R.id.btn_template).performClick();
        RecyclerView templates = activity.templateListBar.findViewById(R.id.bg_list_view);
        templates.getChildAt(2).performClick(); // carries LOOKUP_02
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareWithoutAnImageClosesWithItsWarning() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png");
        PIPActivity activity = Robolectric.buildActivity(PIPActivity.class, intent).setup().get();
        // A share intent with no image stream finishes at once and shows warning_no_image.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWritesTheResultAndOpensTheShareScreen() throws Exception {
        BlurHelperTestAccess.runInline();
        PIPActivity activity = open();
        activity.findViewById(R.id.btn_share_pip).performClick();
        settle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The share screen is told the source is "pip", and the rendered result is saved as
        // result_photo_maker.jpg.
        assertEquals("pip", next.getStringExtra("activity"));
        Bitmap result = BitmapDiskCache.loadBitmapWithSize(activity, "result_photo_maker.jpg");
        // The result's width is expected to equal CacheConfig.cacheSize, with the photo's left
        // half at 0.3 of that width.
        assertEquals(CacheConfig.cacheSize, result.getWidth());
        assertEquals(LEFT, result.getPixel(result.getWidth() * 3 / 10, result.getHeight() / 2));
    }

    @Test
    public void backAsksThenLeavesWithResultThree() throws Exception {
        PIPActivity activity = open();
        // Back first shows an exit dialog; only its OK button finishes the activity, with result
        // code 3.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit_ok).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    @Test
    public void stickersPickedInThePickerLandOnTheCanvas() throws Exception {
        PIPActivity activity = open();
        activity.findViewById(R.id.btn_tag_pip).performClick();
        assertEquals(StickerForNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A 60 x 60 green PNG in the cache dir stands as a sticker, registered in StickerCache
        // under the history key diy_1 while the picker is in front.
        Bitmap art = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "diy_sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            art.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AssetItem item = new AssetItem();
        item.setContext(activity);
        item.setKind(ImageSource.SourceType.CACHE);
        item.setPath(file.getPath());
        StickerCache.historyKeys = new ArrayList<>();
        StickerCache.historyKeys.add("diy_1");
        StickerCache.stickerMap = new HashMap<>();
        StickerCache.stickerMap.put("diy_1", item);

        // Pausing, stopping, restarting and resuming models the return from the picker; on that
        // return one sticker is expected on the canvas and historyKeys is expected to be set to
        // null.
        controller.pause().stop().restart().start().resume();
        settle();

        PipView pip = activity.findViewById(R.id.pip_view);
        assertEquals(1, pip.getStickerCount());
        assertEquals(null, StickerCache.historyKeys);
    }
}
