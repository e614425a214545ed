/*
 * Drives the collage editor end to end with two to four generated photos: start writes them as PNG
 * files and launches the editor with their URIs, and waitLoaded polls until every cell has a
 * bitmap. The checks read cells and bars through the puzzle layout and dispatch touches with
 * touch. viewPointOf and colourAt locate colours by mapping a fraction of a cell's bitmap through
 * its image matrix and sampling the drawn cell at that point. controller and activity hold the
 * editor from the latest start, and every helper reads them.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.blur.task.FilterType;
import app.dialog.ExitDialog;
import app.cache.item.AssetItem;
import app.gallery.models.ImageItem;
import app.imagesource.ImageSource;
import app.sticker3.StickerCache;

import com.ixvolix.newsticker.collagelib.CollageView;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.item.LayoutGroup;
import com.ixvolix.newsticker.collagelib.layout.PuzzleLayout;
import com.ixvolix.newsticker.activity.RewardedActivity;
import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.view.SeekBarView;
import com.ixvolix.photomaker.widget.background.BackgroundManager;
import com.ixvolix.photomaker.widget.background.BackgroundType;
import com.ixvolix.photomaker.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The collage editor started as the gallery starts it, with photos made for the run: a solid
 * colour each, with a white top-left quarter to tell mirror, flip and rotate apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /**
     * Photo i is filled with COLOURS[i], so start accepts at most four photos.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private ActivityController<CollageActivity> controller;
    private CollageActivity activity;

    /**
     * Each photo is 400 x 400; clipRect limits drawColor to the 200 x 200 top-left quarter, which
     * becomes white. PNG keeps the colours exact, and the editor gets the file URIs under "uris"
     * and the count under "image_Number".
     */
    private CollageActivity start(int photos) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLOURS[i]);
            Canvas canvas = new Canvas(photo);
            canvas.clipRect(0, 0, 200, 200);
            canvas.drawColor(Color.WHITE);
            File file = new File(context.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file).toString());
        }
        Intent intent = new Intent(context, CollageActivity.class);
        intent.putStringArrayListExtra("uris", uris);
        intent.putExtra("image_Number", photos);
        controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        activity = controller.get();
        waitLoaded();
        return activity;
    }

    /** Runs the main looper until every cell holds a photo and the collage is shown. */
    private void waitLoaded() throws InterruptedException {
        // Up to 300 rounds, each advancing the looper 50 ms and sleeping 10 ms of real time so
        // that decoding on other threads can finish.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PuzzleLayout puzzle = activity.collageView.getPuzzle();
            // Loaded means a puzzle exists and the collage view is visible, and then, folded
            // together with &=, that every cell holds a bitmap.
            boolean loaded = puzzle != null && collage().getVisibility() == View.VISIBLE;
            if (loaded) {
                for (ImageLayoutView cell : puzzle.getImageLayouts()) {
                    loaded &= cell.getmBitmap() != null;
                }
            }
            if (loaded) {
                // One more second of looper time lets work posted after loading run before the
                // test looks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("collage did not load");
    }

    /**
     * The inner view with id collage_view; the tests send bar drags and drops to it and check its
     * visibility.
     */
    private CollageView collage() {
        return activity.collageView.findViewById(R.id.collage_view);
    }

    private List<ImageLayoutView> cells() {
        return activity.collageView.getPuzzle().getImageLayouts();
    }

    /** Colour the cell shows at the view point where bitmap point (fx, fy) (fractions) was drawn. */
    private static int colourAt(ImageLayoutView cell, float[] viewPoint) {
        // Draws the whole cell into an offscreen bitmap of the cell's own size and samples the
        // given view point, truncated to whole pixels; the point must fall inside the cell or
        // getPixel throws.
        Bitmap out = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(out));
        return out.getPixel((int) viewPoint[0], (int) viewPoint[1]);
    }

    private static float[] viewPointOf(ImageLayoutView cell, float fx, float fy) {
        Bitmap bitmap = cell.getmBitmap();
        // Fractions become bitmap pixels, and then the cell's image matrix maps them to view
        // coordinates. For a 400 px bitmap, 0.55 gives 220, just past the white quarter that ends
        // at 200, so the point samples the photo's solid colour.
        float[] point = {bitmap.getWidth() * fx, bitmap.getHeight() * fy};
        Matrix matrix = cell.getImageViewMatrix();
        matrix.mapPoints(point);
        return point;
    }

    private static boolean near(int expected, int actual) {
        // Alpha is not compared; each colour channel may differ by up to 15.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, y) in the view's own coordinates, recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void eachPhotoFillsItsCellForTwoThreeAndFourPhotos() throws Exception {
        // Each round starts a fresh editor and checks that cell i shows COLOURS[i], so the photos
        // must keep their order in the cells.
        for (int photos = 2; photos <= 4; photos++) {
            start(photos);
            assertEquals(photos, cells().size());
            for (int i = 0; i < photos; i++) {
                ImageLayoutView cell = cells().get(i);
                assertTrue("photo " + i + " of " + photos,
                        near(COLOURS[i], colourAt(cell, viewPointOf(cell, 0.55f, 0.55f))));
            }
            // Tears this editor down before the next start replaces controller and activity.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anotherTemplateRelaysThePhotos() throws Exception {
        start(3);
        PuzzleLayout first = activity.collageView.getPuzzle();
        RecyclerView list = activity.modelPanel.findViewById(R.id.bg_list_view);
        // Picks the second template in the list; waitLoaded must run again because the photos are
        // loaded into the new layout's cells.
        list.getChildAt(1).performClick();
        waitLoaded();

        PuzzleLayout second = activity.collageView.getPuzzle();
        assertNotEquals(first, second);
        assertEquals(1, activity.modelPosition);
        assertEquals(1, activity.modelPanel.getModelSelected());
        RectF a = new RectF();
        RectF b = new RectF();
        first.getImageLayouts().get(0).getLocationRect(a);
        second.getImageLayouts().get(0).getLocationRect(b);
        // The first cell's rectangle has moved, so the layout really changed, and each photo must
        // still sit in its own cell in order.
        assertNotEquals(a, b);
        for (int i = 0; i < 3; i++) {
            ImageLayoutView cell = second.getImageLayouts().get(i);
            assertTrue(near(COLOURS[i], colourAt(cell, viewPointOf(cell, 0.55f, 0.55f))));
        }
    }

    @Test
    public void draggingABarResizesTheTwoNeighbours() throws Exception {
        start(2);
        // With two photos, the first layout group is the bar between them; dragging its centre 30
        // px right must widen the left cell and narrow the right one by 30, within half a pixel.
        LayoutGroup bar = activity.collageView.getPuzzle().getLayoutGroups().get(0);
        RectF barRect = new RectF();
        bar.getLocationRect(barRect);
        RectF left = new RectF();
        RectF right = new RectF();
        cells().get(0).getLocationRect(left);
        cells().get(1).getLocationRect(right);

        touch(collage(), MotionEvent.ACTION_DOWN, barRect.centerX(), barRect.centerY());
        touch(collage(), MotionEvent.ACTION_MOVE, barRect.centerX() + 30, barRect.centerY());
        touch(collage(), MotionEvent.ACTION_UP, barRect.centerX() + 30, barRect.centerY());

        RectF leftAfter = new RectF();
        RectF rightAfter = new RectF();
        cells().get(0).getLocationRect(leftAfter);
        cells().get(1).getLocationRect(rightAfter);
        assertEquals(left.width() + 30, leftAfter.width(), 0.5f);
        assertEquals(right.width() - 30, rightAfter.width(), 0.5f);
    }

    @Test
    public void longPressAndDropSwapsTwoPhotos() throws Exception {
        start(2);
        ImageLayoutView left = cells().get(0);
        ImageLayoutView right = cells().get(1);
        Bitmap leftPhoto = left.getmBitmap();
        Bitmap rightPhoto = right.getmBitmap();
        RectF target = new RectF();
        right.getLocationRect(target);

        // After the long press on the left cell, a drag that ends on the right cell's centre drops
        // the photo there. assertSame then requires the two bitmap objects themselves to trade
        // places, not copies of them.
        left.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(collage(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(collage(), MotionEvent.ACTION_MOVE, target.centerX(), target.centerY());
        touch(collage(), MotionEvent.ACTION_UP, target.centerX(), target.centerY());

        assertSame(rightPhoto, left.getmBitmap());
        assertSame(leftPhoto, right.getmBitmap());
    }

    /** Tapping a cell opens the single-cell bar; mirror, flip and rotate each change its pixels. */
    @Test
    public void mirrorFlipAndRotateChangeTheSelectedCell() throws Exception {
        start(2);
        ImageLayoutView cell = cells().get(0);
        // A tap at (20, 20) selects the cell and opens editPanel.
        touch(cell, MotionEvent.ACTION_DOWN, 20, 20);
        touch(cell, MotionEvent.ACTION_UP, 20, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(activity.editPanel);

        // The marker is bitmap point (160, 100) of the 400 px photo, inside the white quarter. A
        // mirror shows bitmap x 240 there and a flip shows y 300, both outside the quarter, and
        // the test expects the photo's colour after the rotate as well.
        int[] buttons = {R.id.btn_collage_mirror, R.id.btn_collage_flip, R.id.btn_collage_rotate};
        for (int button : buttons) {
            float[] marker = viewPointOf(cell, 0.4f, 0.25f);
            assertTrue(near(Color.WHITE, colourAt(cell, marker)));
            activity.editPanel.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(near(COLOURS[0], colourAt(cell, marker)));
            // undo with the opposite edit so the next one starts from the marker again
            if (button == R.id.btn_collage_rotate) {
                break;
            }
            // Mirror and flip are each their own inverse, so a second press restores the marker;
            // the rotate comes last and is not undone.
            activity.editPanel.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Change picks a photo in the gallery; the picked photo replaces the selected cell's. */
    @Test
    public void changeReplacesTheSelectedCellsPhoto() throws Exception {
        start(3);
        ImageLayoutView cell = cells().get(0);
        touch(cell, MotionEvent.ACTION_DOWN, 20, 20);
        touch(cell, MotionEvent.ACTION_UP, 20, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Change opens the gallery with start_activity_key 3 so that one photo can be picked.
        activity.editPanel.findViewById(R.id.btn_collage_change).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("start_activity_key", 0));
        Bitmap before = cell.getmBitmap();
        String third = Uri.fromFile(new File(activity.getCacheDir(), "photo2.png")).toString();
        // Returns the third photo's URI as the gallery would; the loop then waits, for at most 300
        // rounds, until the cell's bitmap is a different object.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("select_single_result_key", third));
        for (int i = 0; i < 300 && cell.getmBitmap() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(near(COLOURS[2], colourAt(cell, viewPointOf(cell, 0.55f, 0.55f))));
    }

    @Test
    public void shareWritesTheCollageThatTheShareScreenLoads() throws Exception {
        start(2);
        // Share starts ShareActivity, and building that activity from the same intent shows
        // whether it can load what the editor wrote.
        activity.findViewById(R.id.btn_share).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        // Waits up to 200 rounds until save_img holds a BitmapDrawable, which means the result has
        // loaded.
        for (int i = 0; i < 200 && !(((ImageView) share.findViewById(R.id.save_img)).getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        Bitmap result = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.save_img)).getDrawable()).getBitmap();
        int[] pixels = new int[result.getWidth() * result.getHeight()];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        // Each of the two photo colours must cover more than a twentieth of the result, e.g. more
        // than 50,000 pixels of a 1000 x 1000 image.
        for (int i = 0; i < 2; i++) {
            int count = 0;
            for (int p : pixels) {
                if (near(COLOURS[i], p)) count++;
            }
            assertTrue("photo " + i + " in the result", count > pixels.length / 20);
        }
    }

    /** Back first closes an open background panel; then it asks, and OK leaves with result 3. */
    @Test
    public void backAndOkLeaveWithResult3() throws Exception {
        start(2);
        // bgButton opens backgroundPanel; the key event goes straight to onKeyDown, and after a
        // second of looper time the panel field must be null.
        activity.toolPanel.bgButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.backgroundPanel);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    /**
     * Tapping the template already chosen opens the spacing slider; sliding sets the cells'
     * padding, cancel restores it.
     */
    @Test
    public void sameTemplateAgainSetsTheSpacing() throws Exception {
        start(2);
        float before = cells().get(0).getPaddingLayout();
        // Slider value before the panel opens; cancel must bring it back.
        int opened = activity.padding;
        RecyclerView list = activity.modelPanel.findViewById(R.id.bg_list_view);
        // Item 0 is the template already in use, so tapping it opens adjustPanel with the spacing
        // slider instead of relaying the photos.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(activity.adjustPanel);
        SeekBarView seekBar = find(activity.adjustPanel, SeekBarView.class);
        // Presses at 80% of the slider's width and drags to 90%, so the value ends near the high
        // end.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() * 0.8f, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() * 0.9f, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() * 0.9f, seekBar.getHeight() / 2f);

        // Cell padding follows the slider at half its value, e.g. a padding of 20 gives 10.
        assertEquals(activity.padding * 0.5f, cells().get(0).getPaddingLayout(), 0.01f);
        assertNotEquals(before, cells().get(0).getPaddingLayout(), 0.01f);

        // cancel goes back to the slider value the panel opened with
        activity.adjustPanel.findViewById(R.id.btn_adjust_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(opened, activity.padding);
        assertEquals(opened * 0.5f, cells().get(0).getPaddingLayout(), 0.01f);
    }

    /** A locked background page sends to the reward screen; without a reward it stays locked. */
    @Test
    public void aLockedBackgroundPageAsksForAReward() throws Exception {
        start(2);
        activity.toolPanel.bgButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pager = find(activity.backgroundPanel, ViewPager.class);
        View reward = null;
        // Pages through the pager until a reward icon that isShown turns up; assertNotNull fails
        // if no page has one.
        for (int page = 0; reward == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            reward = findVisible(pager, R.id.rewarde_img);
        }
        assertNotNull(reward);
        reward.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardedActivity.class.getName(), next.getComponent().getClassName());
        // After a cancelled reward result, the "bgadshow" flag read under the category's label,
        // with a default of true, must still be true.
        shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertTrue(activity.getSharedPreferences("bgadshow", Context.MODE_PRIVATE)
                .getBoolean(activity.bgCategory.getLabel(), true));
    }

    /**
     * Depth-first; returns the first view with this id whose isShown is true, meaning it and every
     * ancestor are visible and it is attached, or null if there is none.
     */
    private static View findVisible(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findVisible(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first with the root included; returns the first view of the given type, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFilterReplacesEveryCellsPhoto() throws Exception {
        start(2);
        Bitmap first = cells().get(0).getmBitmap();
        Bitmap second = cells().get(1).getmBitmap();
        activity.toolPanel.filterButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = find(activity.filterPanel, RecyclerView.class);
        // A RecyclerView lays out no children until it is measured and laid out, so it gets 1000 x
        // 200 px here to make getChildAt(2) exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.getChildAt(2).performClick();
        // Waits, for at most 300 rounds, until the second cell reports a filter; every cell must
        // then have a filter type and a new bitmap object.
        for (int i = 0; i < 300 && cells().get(1).getGpuFilterType() == FilterType.NOFILTER; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        for (ImageLayoutView cell : cells()) {
            assertNotEquals(FilterType.NOFILTER, cell.getGpuFilterType());
        }
        assertNotSame(first, cells().get(0).getmBitmap());
        assertNotSame(second, cells().get(1).getmBitmap());
    }

    @Test
    public void aColourBackgroundReplacesTheBlur() throws Exception {
        start(2);
        Bitmap blur = activity.collageView.getBgBitmap();
        // Applies the first colour background directly; the blurred background bitmap must give
        // way to a different, non-null one.
        activity.setBackground((ImageItem) BackgroundManager.getInstance(activity, false).getByType(0, BackgroundType.COLOR));
        assertNotNull(activity.collageView.getBgBitmap());
        assertNotSame(blur, activity.collageView.getBgBitmap());
    }

    @Test
    public void anotherRatioReshapesTheCollage() throws Exception {
        start(2);
        activity.toolPanel.scaleButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The ratio choices are read from stickerPanel, which the scale button fills; the list is
        // laid out so that its items exist.
        RecyclerView list = find(activity.stickerPanel, RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        ViewGroup.LayoutParams params = activity.collageView.getLayoutParams();
        // params is read again after the click, so the later check holds only if the activity
        // changes this same LayoutParams object. The collage starts square, and the third ratio
        // must make width and height differ.
        assertEquals(params.width, params.height);
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(params.width, params.height);
    }

    @Test
    public void stickersPickedInTheStoreAreAddedOnReturn() throws Exception {
        start(2);
        activity.toolPanel.stickerButton.performClick();
        assertEquals(StickerForNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AssetItem sticker = new AssetItem();
        sticker.setContext(activity);
        sticker.setKind(ImageSource.SourceType.ASSERT);
        sticker.setAssetName("stickers/emoji/01.png");
        // Fills StickerCache's static history and map with one asset sticker, as the store's picks
        // would. Cycling the activity through restart to resume makes it read them on return,
        // which must add one sticker.
        StickerCache.historyKeys = new ArrayList<>(Collections.singletonList("stickers/emoji_01.png"));
        StickerCache.stickerMap = new HashMap<>(Collections.singletonMap("stickers/emoji_01.png", sticker));
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.collageView.getStickerCount());
    }

    @Test
    public void draggingInsideACellPansItsPhoto() throws Exception {
        start(2);
        ImageLayoutView cell = cells().get(0);
        float[] before = new float[9];
        cell.getDisplayMatrix().getValues(before);
        // Two moves of 30 px right inside the cell must shift the display matrix's x translation
        // by more than a pixel.
        touch(cell, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cell, MotionEvent.ACTION_MOVE, 130, 100);
        touch(cell, MotionEvent.ACTION_MOVE, 160, 100);
        touch(cell, MotionEvent.ACTION_UP, 160, 100);
        float[] after = new float[9];
        cell.getDisplayMatrix().getValues(after);
        assertNotEquals(before[Matrix.MTRANS_X], after[Matrix.MTRANS_X], 1f);
    }

    @Test
    public void theAdBarShowsOnlyWhenAdsAreOn() throws Exception {
        start(2);
        assertEquals(PhotoMakerApplication.getEnabled() ? View.VISIBLE : View.GONE,
                activity.findViewById(R.id.layout_ad).getVisibility());
    }
}
