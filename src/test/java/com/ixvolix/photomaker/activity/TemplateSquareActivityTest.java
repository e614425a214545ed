/*
 * Drives TemplateSquareActivity under Robolectric with native graphics, opening it on a freshly
 * written two-colour JPEG and checking the bitmaps the editor holds in its views and writes to
 * BitmapDiskCache. Each test calls open(), which builds the activity with the photo's uri and then
 * pumps the main looper through waitFor and settle, so worker-thread results are posted before any
 * assertion runs. The helpers click views, tap RecyclerView items after forcing a layout, and drag
 * seek bars with synthetic touches. Colours are compared within a tolerance because JPEG does not
 * keep them exactly. Screens started for a result are answered through
 * ShadowActivity.receiveResult.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.share.ShareActivity;
import com.ixvolix.photomaker.view.DragSnapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.storage.BitmapDiskCache;
import com.ixvolix.newsticker.activity.RewardedActivity;

/**
 * The square editor as the gallery opens it: an opaque JPEG photo made for the run, left half red
 * and right half blue, handed over as the "uri" extra.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TemplateSquareActivityTest.MediaDecode.class)
public class TemplateSquareActivityTest {

    /** Robolectric answers MediaStore's getBitmap with a blank bitmap; a device decodes the uri. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaDecode {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // The stream is closed by try-with-resources even when decoding throws.
            try (InputStream in = cr.openInputStream(url)) {
                // decodeStream returns null when the data cannot be decoded, and that null is
                // handed straight to the editor.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * A non-square size lets the rotate test tell width from height, and an even W splits the
     * halves at x 32.
     */
    private static final int W = 64, H = 48;
    private static final int RED = Color.rgb(200, 30, 30), BLUE = Color.rgb(30, 30, 200);

    private static Uri photoUri() throws Exception {
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Columns 0 to 31 are red and columns 32 to 63 are blue, so a sample taken a few
                // pixels away from x 32 has one clear expected colour.
                photo.setPixel(x, y, x < W / 2 ? RED : BLUE);
            }
        }
        // Each call overwrites the same file in the app's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "run_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the colours close but not exact and softens the seam, which is why
            // the tests compare colours with sameColour and sample away from the middle.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the main looper, letting the editor's worker threads finish, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time, not looper time, because the editor's
        // worker threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the paused main looper by 50 ms and runs any posts that become due,
            // and the short real sleep gives worker threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Used when there is no condition to wait on: 20 rounds of 100 ms add up to 2 seconds of
     * looper time and at least 100 ms of real time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static ActivityController<TemplateSquareActivity> controller;

    /** Opens the editor the way the gallery does and waits until the photo is on screen. */
    private static TemplateSquareActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSquareActivity.class);
        // The editor reads the photo's location as a string extra, not as intent data.
        intent.putExtra("uri", photoUri().toString());
        // setup() runs create, start and resume and makes the activity visible, so the editor
        // begins loading the photo here.
        controller = Robolectric.buildActivity(TemplateSquareActivity.class, intent).setup();
        TemplateSquareActivity activity = controller.get();
        // The photo is loaded off the main thread, so both fields stay null until its result is
        // posted; settle then lets the remaining posts, such as the background, finish.
        waitFor(() -> activity.currentBitmap != null && activity.filterPicker != null);
        settle();
        return activity;
    }

    /**
     * The tests read three names: "ori_photo_maker.jpg" for the untouched photo, "photo_maker.jpg"
     * for the filtered one and "result_photo_maker.jpg" for the saved picture.
     */
    private static Bitmap cached(String name) {
        return BitmapDiskCache.loadBitmapWithSize(RuntimeEnvironment.getApplication(), name);
    }

    private static void click(TemplateSquareActivity activity, int id) throws InterruptedException {
        View v = activity.findViewById(id);
        // Fails with a clear message if the current layout has no view with this id.
        assertNotNull(v);
        v.performClick();
        settle();
    }

    private static void clickItem(RecyclerView list, int position) throws InterruptedException {
        // A RecyclerView under Robolectric has no laid-out children until it is measured and laid
        // out, so it is given an exact 1080 x 300 box first; an item outside that box has no
        // holder, and the assertion below then fails.
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 1080, 300);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        holder.itemView.performClick();
        settle();
    }

    /** Slides a SeekBarView from its middle to x and lets go. */
    private static void drag(View bar, float x) {
        // All three events share the down time t, with the move and the release 10 ms and 20 ms
        // later, so the bar sees one continuous gesture.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The press starts at the bar's horizontal middle and the release lands at x: 0 reaches
        // the left end and width minus 1 reaches the right end.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Each channel may differ by up to 12 inclusive: with a target red of 200, 188 passes and 187
     * fails.
     */
    private static boolean near(int color, int r, int g, int b) {
        return Math.abs(Color.red(color) - r) <= 12 && Math.abs(Color.green(color) - g) <= 12
                && Math.abs(Color.blue(color) - b) <= 12;
    }

    /** The photo's colours within what JPEG and the editor's 16-bit decode keep of them. */
    private static boolean sameColour(int expected, int actual) {
        return near(actual, Color.red(expected), Color.green(expected), Color.blue(expected));
    }

    private static void assertColour(int expected, int actual) {
        // The failure message is the actual colour in hex, which shows how far it drifted.
        assertTrue(Integer.toHexString(actual), sameColour(expected, actual));
    }

    private static RecyclerView pickerPage(TemplateSquareActivity activity, int page) throws InterruptedException {
        // Pages are ViewPagers whose visible page is found by position, not by a fixed child
        // index.
        ViewPager pager = activity.bgPickerView.findViewById(R.id.mypager);
        // Switching without animation means that, after settle, the page sits exactly at the
        // pager's scroll position.
        pager.setCurrentItem(page, false);
        settle();
        // ViewPager also keeps the neighbouring pages as children, so the page shown is the child
        // whose left edge equals scrollX.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child.findViewById(R.id.list_second);
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    @Test
    public void opensThePhotoOnABlurredCopyOfItself() throws Exception {
        TemplateSquareActivity activity = open();

        // The untouched copy keeps the photo's width, and its corners are sampled a few pixels in
        // to avoid JPEG edge effects.
        Bitmap original = cached("ori_photo_maker.jpg");
        assertEquals(W, original.getWidth());
        assertColour(RED, original.getPixel(2, 2));
        assertColour(BLUE, original.getPixel(W - 3, H - 3));
        assertEquals(W, activity.sizeView.getBitmap().getWidth());
        // The blurred background mixes red and blue where the halves meet.
        Bitmap bg = activity.sizeView.getBgBitmap();
        int middle = bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
        // Neither half alone passes both checks: RED has blue 30 and BLUE has red 30, so only a
        // mix of the two clears 60 on both channels.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 60 && Color.blue(middle) > 60);
    }

    @Test
    public void blurSliderAtZeroShowsTheUnblurredPhoto() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_adjust_bg);
        RecyclerView home = pickerPage(activity, 0);
        // Tapping the selected tile again opens its slider instead of applying it anew.
        clickItem(home, 2); // blur, already applied
        clickItem(home, 2); // again: its slider opens
        View bar = activity.seekPanel.findViewById(R.id.myseekbar);
        // Dragging to x 0 moves the slider to its lowest value.
        drag(bar, 0);
        settle();
        Bitmap bg = activity.sizeView.getBgBitmap();
        int y = bg.getHeight() / 2, w = bg.getWidth();
        // Sampling at a tenth of the width either side of the centre stays clear of the seam, so
        // an unblurred background keeps each half's own colour.
        assertColour(RED, bg.getPixel(w / 2 - w / 10, y));
        assertColour(BLUE, bg.getPixel(w / 2 + w / 10, y));
    }

    @Test
    public void mosaicDoubleBlurAndGradientFromTheHomePage() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_adjust_bg);
        RecyclerView home = pickerPage(activity, 0);

        clickItem(home, 3); // mosaic: 8 px cells over a 300 px copy of the photo
        // The mosaic is built off the main thread, so the test waits for the 300 px wide result
        // instead of settling for a fixed time.
        waitFor(() -> activity.sizeView.getBgBitmap().getWidth() == 300);
        // x 151 is blue in the copy; its cell, 144..151, starts on the red side.
        int cell = activity.sizeView.getBgBitmap().getPixel(151, 10);
        // A truly blue pixel has red 30, so a red above 60 shows that the cell took its colour
        // from its red-side start.
        assertTrue(Integer.toHexString(cell), Color.red(cell) > 60);
        // its slider, cancelled, leaves the mosaic in place
        clickItem(home, 3);
        // Cancel closes the slider without undoing the effect.
        activity.seekPanel.findViewById(R.id.btn_adjust_cancel).performClick();
        settle();
        assertEquals(300, activity.sizeView.getBgBitmap().getWidth());

        clickItem(home, 4); // double blur: the blur framed by a smaller copy of itself
        // Here the width is checked straight away, without waiting.
        assertEquals(400, activity.sizeView.getBgBitmap().getWidth());

        clickItem(home, 5); // gradient between colours taken from the photo's corners
        Bitmap gradient = activity.sizeView.getBgBitmap();
        // The two opposite corners must carry the photo's own half colours, red at the top left
        // and blue at the bottom right.
        assertColour(RED, gradient.getPixel(0, 0));
        assertColour(BLUE, gradient.getPixel(gradient.getWidth() - 1, gradient.getHeight() - 1));
    }

    @Test
    public void colourAndPatternBackgroundsComeFromThePicker() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_adjust_bg);
        // Page 1 lists colours; with white and black on the home page its first tile is file 03.
        clickItem(pickerPage(activity, 1), 0);
        // The tile must fill the background with a near (230, 40, 40) red, checked at (10, 10).
        int colour = activity.sizeView.getBgBitmap().getPixel(10, 10);
        assertTrue(Integer.toHexString(colour), near(colour, 230, 40, 40));
        // The flag records that the user picked a background.
        assertTrue(activity.bgChosen);

        // Page 2 is a pattern: a shape on a clear 64 px tile, repeated over the background.
        clickItem(pickerPage(activity, 2), 0);
        Bitmap pattern = activity.sizeView.getBgBitmap();
        // Offsets of 64 and 128 are whole multiples of the 64 px tile, so a repeated tile gives
        // the same pixel at (32, 32) and (96, 160).
        assertEquals(pattern.getPixel(32, 32), pattern.getPixel(32 + 64, 32 + 128));
        // The tile's centre differs from its corner, which shows the tile is not a single flat
        // colour.
        assertTrue(pattern.getPixel(32, 32) != pattern.getPixel(0, 0));
    }

    @Test
    public void photoPickedFromTheGalleryBecomesTheBackground() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_adjust_bg);
        clickItem(pickerPage(activity, 0), 6); // after the six home tiles: the photo tile
        ShadowActivity shadow = shadowOf(activity);
        // The photo tile starts a gallery pick for a result instead of changing the background
        // itself.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Bitmap green = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // -1 is Activity.RESULT_OK, and the chosen image comes back as the intent's data uri.
        shadow.receiveResult(pick, -1, new Intent().setData(Uri.fromFile(file)));
        // The background takes the picked image at its own 30 x 20 size.
        waitFor(() -> activity.sizeView.getBgBitmap().getWidth() == 30);
        // PNG is lossless, so the colour can be compared exactly here.
        assertEquals(Color.GREEN, activity.sizeView.getBgBitmap().getPixel(15, 10));
    }

    @Test
    public void rewardUnlocksALockedBackgroundPack() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_adjust_bg);
        // Page 17 is the dessert pack, which stays covered until a reward arrives.
        View page = (View) pickerPage(activity, 17).getParent();
        View cover = page.findViewById(R.id.adview);
        assertEquals(View.VISIBLE, cover.getVisibility());
        page.findViewById(R.id.rewarde_img).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent reward = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RewardedActivity.class.getName(), reward.getComponent().getClassName());
        // The pack's key travels to RewardedActivity as "bgkey", so the result can be tied to this
        // pack.
        assertEquals("bg_dessert", reward.getStringExtra("bgkey"));

        // An OK result with no data is enough to unlock the pack.
        shadow.receiveResult(reward, -1, null);
        settle();
        assertEquals(View.GONE, cover.getVisibility());
        // Reading with a default of true means the check fails if the key was never written; the
        // key must be stored as false.
        assertTrue(!activity.getSharedPreferences("bgadshow", 0).getBoolean("bg_dessert", true));
    }

    @Test
    public void ratioListResizesTheCanvas() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_adjust_scale);
        RecyclerView ratios = activity.scaleEditView.findViewById(R.id.scale_recycler_view);
        // The ratio sizes are compared against the screen's width in pixels.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        clickItem(ratios, 5); // Twitter: full width, half as high
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.sizeView.getLayoutParams();
        // Item 5 sets the canvas to the full screen width and half of it as height.
        assertEquals(screenWidth, lp.width);
        assertEquals(screenWidth / 2, lp.height);

        // Pinterest takes the height of the content area, 2:3.
        clickItem(ratios, 3);
        lp = (FrameLayout.LayoutParams) activity.sizeView.getLayoutParams();
        int containerHeight = activity.contentLayout.getHeight();
        // A zero height would make the two checks below pass trivially, so the content area must
        // already be laid out.
        assertTrue(containerHeight > 0);
        assertEquals(containerHeight, lp.height);
        // Integer division comes first: a height of 1000 gives 1000 / 3 * 2 = 666, so the activity
        // has to round the same way.
        assertEquals(containerHeight / 3 * 2, lp.width);
    }

    @Test
    public void filterTapRecoloursThePhotoAndASecondTapOpensItsStrength() throws Exception {
        TemplateSquareActivity activity = open();
        // The filter strip's first child is the RecyclerView that holds the presets.
        RecyclerView filters = (RecyclerView) activity.filterPicker.getChildAt(0);
        clickItem(filters, 2); // the first colour preset after "original" and "test"
        // The filtered copy is written asynchronously, so the test waits until its top-left pixel
        // is no longer red.
        waitFor(() -> !sameColour(RED, cached("photo_maker.jpg").getPixel(2, 2)));
        // Filters start from the original, which stays as it was.
        assertColour(RED, cached("ori_photo_maker.jpg").getPixel(2, 2));
        // A first tap only applies the filter and opens no strength panel.
        assertEquals(null, activity.seekPanel);

        clickItem(filters, 2);
        assertNotNull(activity.seekPanel);
    }

    @Test
    public void brightnessSliderBrightensThePhoto() throws Exception {
        TemplateSquareActivity activity = open();
        int before = cached("photo_maker.jpg").getPixel(2, 2);
        click(activity, R.id.btn_adjust);
        // Item 0 of the adjust list is brightness.
        clickItem(activity.adjustPanel.itemList, 0);
        View bar = activity.seekPanel.findViewById(R.id.myseekbar);
        // Dragging to the right end sets the strongest brightening.
        drag(bar, bar.getWidth() - 1);
        // The wait watches the in-memory bitmap, and settle then gives the cache file time to be
        // written.
        waitFor(() -> activity.currentBitmap.getPixel(2, 2) != before);
        settle();
        // Brightness adds the same offset to every channel: +40 at the right end.
        int after = cached("photo_maker.jpg").getPixel(2, 2);
        // With red near 200 and green near 30, adding 40 gives about 240 and 70; neither reaches
        // 255, so no clamping hides the exact offset.
        assertEquals(Color.green(before) + 40, Color.green(after));
        assertEquals(Color.red(before) + 40, Color.red(after));
    }

    /** The warmth slider reads the sewen tables: neutral at 0, red kept and blue cut when warmer. */
    @Test
    public void colourTemperatureTablesAreNeutralAtZero() throws Exception {
        TemplateSquareActivity activity = open();
        // A ColorMatrix array is a row-major 4 x 5 grid, so indices 0, 6 and 12 are the red, green
        // and blue scales on its diagonal.
        float[] neutral = activity.createColorTemperatureMatrix(0).getArray();
        assertEquals(1f, neutral[0], 0f);
        assertEquals(1f, neutral[6], 0f);
        assertEquals(1f, neutral[12], 0f);
        float[] warm = activity.createColorTemperatureMatrix(100).getArray();
        assertEquals(1f, warm[0], 0f);
        // At +100 red keeps its full scale while blue is cut below 0.8.
        assertTrue(warm[12] < 0.8f);
        float[] cool = activity.createColorTemperatureMatrix(-100).getArray();
        assertEquals(1f, cool[12], 0f);
        // At -100 the roles swap: blue keeps its full scale and red is cut.
        assertTrue(cool[0] < 0.8f);
    }

    @Test
    public void styleButtonFramesThePhoto() throws Exception {
        TemplateSquareActivity activity = open();
        // The style button cycles through styles, so a second press moves to the next one.
        click(activity, R.id.btn_adjust_style); // shadow
        click(activity, R.id.btn_adjust_style); // black border
        Bitmap shown = activity.sizeView.getBitmap();
        // The left edge of the middle row is pure black border, while a quarter of the way in the
        // photo's red still shows.
        assertEquals(Color.BLACK, shown.getPixel(0, H / 2));
        assertColour(RED, shown.getPixel(W / 4, H / 2));
    }

    @Test
    public void flipAndRotateRewriteThePhoto() throws Exception {
        TemplateSquareActivity activity = open();
        Bitmap before = activity.sizeView.getBitmap();
        // The click is not settled yet, so the check below sees the moment before the new copy
        // arrives.
        activity.findViewById(R.id.btn_right_adjust_flip).performClick();
        // the photo on screen stays drawable until its flipped copy replaces it
        assertFalse(before.isRecycled());
        settle();
        // After a horizontal flip the untouched copy has blue where red was, on the left.
        assertColour(BLUE, cached("ori_photo_maker.jpg").getPixel(2, 2));
        Bitmap shown = activity.sizeView.getBitmap();
        assertColour(BLUE, shown.getPixel(W / 4, H / 2));
        assertColour(RED, shown.getPixel(W * 3 / 4, H / 2));

        click(activity, R.id.btn_right_adjust_rotate);
        Bitmap turned = cached("ori_photo_maker.jpg");
        // A quarter turn swaps the sides: 64 x 48 becomes 48 x 64.
        assertEquals(H, turned.getWidth());
        assertEquals(W, turned.getHeight());
        // The cache file changes first and the view follows later, so the test waits for the shown
        // bitmap.
        waitFor(() -> activity.sizeView.getBitmap().getWidth() == H);
    }

    @Test
    public void cropResultReplacesThePhoto() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_right_adjust_crop);
        ShadowActivity shadow = shadowOf(activity);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());

        // CropActivity writes the cut into both cache files and answers 100.
        Bitmap cut = Bitmap.createBitmap(cached("ori_photo_maker.jpg"), 0, 0, W / 2, H / 2);
        BitmapDiskCache.saveBitmapRaw(activity, "ori_photo_maker.jpg", cut);
        BitmapDiskCache.saveBitmapRaw(activity, "photo_maker.jpg", cut);
        // The editor treats result code 100 as a finished crop and reloads from the cache files.
        shadow.receiveResult(crop, 100, new Intent(activity, TemplateSquareActivity.class));
        waitFor(() -> activity.sizeView.getBitmap().getWidth() == W / 2);
        assertEquals(H / 2, activity.sizeView.getBitmap().getHeight());
        // The pixel (16, 12) is the centre of the red cut.
        assertColour(RED, activity.sizeView.getBitmap().getPixel(W / 4, H / 4));
    }

    @Test
    public void brushStrokeComesBackAsASticker() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_adjust_brush);
        ShadowActivity shadow = shadowOf(activity);
        Intent brush = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Tem_BrushActivity.class.getName(), brush.getComponent().getClassName());
        // The editor hands the brush screen its picture through a static field, set before that
        // screen starts.
        assertNotNull(TemplateSquareActivity.brushBitmap);

        Tem_BrushActivity.resultBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // topx and topy tell the editor where to place the returned stroke.
        Intent data = new Intent().putExtra("topx", 10f).putExtra("topy", 12f);
        shadow.receiveResult(brush, -1, data);
        settle();
        assertEquals(1, activity.sizeView.getStickerCount());
        // After taking the stroke the editor clears the static field, so the bitmap is not held or
        // used twice.
        assertEquals(null, Tem_BrushActivity.resultBitmap);
    }

    @Test
    public void snapBarIsKeptAndDrawnIntoTheSavedPicture() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_adjust_snap);
        EditText edit = activity.findViewById(R.id.edit_tag_text);
        edit.setText("hello");
        // Pressing Done on the keyboard is what turns the typed text into a snap bar.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        DragSnapView snaps = activity.findViewById(R.id.drag_snap_view);
        assertEquals(1, snaps.getChildCount());
        assertEquals("hello", ((TextView) snaps.getChildAt(0)).getText().toString());

        click(activity, R.id.btn_share);
        // Saving runs off the main thread, and ShareActivity only starts once the picture has been
        // written.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Bitmap result = cached("result_photo_maker.jpg");
        // The bar darkens the middle band of the picture.
        int banded = result.getPixel(result.getWidth() / 2 - result.getWidth() / 8, result.getHeight() / 2);
        // That spot is red in the photo, with red near 200, so a red below 120 shows the bar
        // darkening it.
        assertTrue(Integer.toHexString(banded), Color.red(banded) < 120);
    }

    @Test
    public void saveWritesThePictureAndOpensShare() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_share);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen is told which editor opened it.
        assertEquals("square", share.getStringExtra("activity"));

        Bitmap result = cached("result_photo_maker.jpg");
        // The saved picture's width is the configured cache size, not the photo's 64 px.
        assertEquals(CacheConfig.cacheSize, result.getWidth());
        // The square canvas shows the photo centred: red left of the middle, blue right of it.
        int y = result.getHeight() / 2;
        int w = result.getWidth();
        assertColour(RED, result.getPixel(w / 2 - w / 8, y));
        assertColour(BLUE, result.getPixel(w / 2 + w / 8, y));
        // Around the photo the background fills the canvas.
        assertEquals(255, Color.alpha(result.getPixel(1, 1)));
        assertEquals(255, Color.alpha(result.getPixel(w - 2, result.getHeight() - 2)));
    }

    @Test
    public void backThenOkLeavesWithResultThree() throws Exception {
        TemplateSquareActivity activity = open();
        click(activity, R.id.btn_back);
        // The back button asks for confirmation in a dialog instead of leaving at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(activity.isFinishing());
        // Confirming finishes the editor with result code 3.
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    @Test
    public void sharedImageOpensFromItsStreamAndFinishesWithoutOne() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(RuntimeEnvironment.getApplication(), TemplateSquareActivity.class);
        intent.setType("image/png");
        // Only create() runs; with no stream the activity finishes during onCreate.
        TemplateSquareActivity empty = Robolectric.buildActivity(TemplateSquareActivity.class, intent).create().get();
        assertTrue(empty.isFinishing());

        // The same intent is reused, now with a stream, so only the stream differs from the
        // previous case.
        intent.putExtra(Intent.EXTRA_STREAM, photoUri());
        TemplateSquareActivity activity = Robolectric.buildActivity(TemplateSquareActivity.class, intent).setup().get();
        waitFor(() -> activity.currentBitmap != null);
        // A blue pixel near the top right proves that the photo was loaded from the stream.
        assertColour(BLUE, cached("ori_photo_maker.jpg").getPixel(W - 3, 3));
    }
}
