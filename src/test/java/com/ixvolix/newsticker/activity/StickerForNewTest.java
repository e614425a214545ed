/*
 * Tests the StickerForNew picker through its pager of StickerFragment pages. setUp clears the
 * static state the picker keeps across instances and builds a fresh activity. showPage locates a
 * type's page through a BannerSource and switches to it, and tap sends a down and a later up at a
 * fraction of a view's size. The tests cover selecting and returning stickers, a locked pack
 * opened by a new intent, and deleting a DIY file.
 */
package com.ixvolix.newsticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.billing.BillingUtil;
import app.cache.item.CacheItem;
import app.cache.source.BannerSource;
import app.cache.type.StickerType;
import app.sticker2.StickerFragment;
import app.sticker3.StickerCache;
import app.sticker3.StickerHistory;

import com.ixvolix.photomaker.R;

import app.constants.AppInfo;
import app.core.storage.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StickerForNewTest {
    private ActivityController<StickerForNew> controller;
    private StickerForNew picker;

    @Before
    public void setUp() throws Exception {
        // a fresh process: no history in memory, first page after DIY
        Field history = StickerHistory.class.getDeclaredField("instance");
        history.setAccessible(true);
        history.set(null, null);
        // These fields are static and outlive any one activity, so they are reset here; otherwise
        // one test's selections would leak into the next.
        StickerForNew.currentPage = 1;
        StickerForNew.selectedStickers.clear();
        StickerForNew.selectedStickerMap.clear();
        BillingUtil.boughtSkus.clear();
        StickerCache.historyKeys = null;
        Context context = RuntimeEnvironment.getApplication();
        // as the square, PIP and collage editors open the picker
        controller = Robolectric.buildActivity(StickerForNew.class, new Intent(context, StickerForNew.class)).setup();
        picker = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private StickerFragment showPage(StickerType type) {
        // The test takes banner index i to be pager position i, so a type's page is found by
        // scanning categories; switching without smooth scroll and then idling makes that fragment
        // current at once.
        BannerSource pages = new BannerSource(picker, true, true);
        for (int i = 0; i < pages.getCount(); i++) {
            if (((CacheItem) pages.getSourceAt(i)).getCategory() == type) {
                picker.viewPager.setCurrentItem(i, false);
                ShadowLooper.idleMainLooper();
                StickerFragment page = picker.pagerAdapter.getCurrentFragment();
                assertEquals(type, page.stickerType);
                return page;
            }
        }
        throw new AssertionError("no page for " + type);
    }

    private static void tap(View view, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        // The looper clock advances 200 ms between down and up and 500 ms after the up, so work
        // posted for the tap runs before any assertion.
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void chosenStickersAreHandedBackToTheEditor() {
        // After the reset in setUp, page 1 is FOTO.
        StickerFragment page = picker.pagerAdapter.getCurrentFragment();
        assertEquals(StickerType.FOTO, page.stickerType);
        GridView grid = page.getView().findViewById(R.id.sticker_content);
        // Clicks at positions 0, 1, 1, 2: position 1 toggles on and then off, leaving 0 and 2
        // selected, so the counter reads 2 and the returned keys are foto_01 and foto_03 in tap
        // order.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 1, 1); // a second tap takes it back
        grid.performItemClick(null, 2, 2);
        assertEquals("2", ((TextView) picker.findViewById(R.id.showchoosetv)).getText().toString());

        picker.findViewById(R.id.btn_selected).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(2, StickerCache.historyKeys.size());
        assertEquals("stickers/foto_01.png", StickerCache.historyKeys.get(0));
        assertEquals("stickers/foto_03.png", StickerCache.historyKeys.get(1));
        for (String key : StickerCache.historyKeys) {
            // Each returned key must map to an entry in the sticker map that has a loaded bitmap.
            assertNotNull(StickerCache.stickerMap.get(key).getBitmap());
        }
    }

    @Test
    public void lockedPacksStayClosedUntilTheRewardArrives() {
        // a paid pack: the billing stand-in answers unpaid, so buying leaves it closed
        StickerFragment paid = showPage(StickerType.LIFE);
        // rewarde_fre is the lock cover; boughtSkus was cleared in setUp, and the cover is still
        // visible after the buy image is clicked.
        View paidCover = paid.getView().findViewById(R.id.rewarde_fre);
        assertEquals(View.VISIBLE, paidCover.getVisibility());
        paid.getView().findViewById(R.id.rewarde_img).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, paidCover.getVisibility());

        // a reward pack: the cover takes taps meant for the grid
        StickerFragment reward = showPage(StickerType.HALLOWEEN);
        View cover = reward.getView().findViewById(R.id.rewarde_fre);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // A tap 15% into the page while the cover is showing selects nothing.
        tap(reward.getView(), 0.15f, 0.15f);
        assertEquals(0, StickerForNew.selectedStickers.size());

        // RewardedActivity returns to the picker with the pack's key once the video was watched
        controller.newIntent(new Intent(picker, StickerForNew.class)
                .putExtra("AppMeasurement.Param.TYPE", StickerType.HALLOWEEN.name()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, cover.getVisibility());
        tap(reward.getView(), 0.15f, 0.15f);
        assertEquals(1, StickerForNew.selectedStickers.size());
        assertTrue(StickerForNew.selectedStickers.get(0).startsWith("stickers/halloween_"));
    }

    @Test
    public void diyStickerIsDeletedFromItsPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes an 8x8 PNG named diy_1.png into the diy folder under the storage root and app
        // name.
        File dir = new File(StorageDirs.getRootDir(context), AppInfo.getAppName(context.getPackageName()) + "/diy");
        dir.mkdirs();
        File own = new File(dir, "diy_1.png");
        try (FileOutputStream out = new FileOutputStream(own)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        StickerFragment page = showPage(StickerType.DIY);
        GridView grid = page.getView().findViewById(R.id.sticker_content);
        // the page was built before the file existed: no phantom entry for the missing folder
        assertEquals(0, grid.getAdapter().getCount());
        // The DIY page does not pick up the new file while the current picker lives, so the
        // activity is torn down and rebuilt; currentPage is set to 0 first, and the DIY page is
        // still reached through showPage.
        controller.pause().stop().destroy();
        StickerForNew.currentPage = 0;
        controller = Robolectric.buildActivity(StickerForNew.class, new Intent(context, StickerForNew.class)).setup();
        picker = controller.get();
        ShadowLooper.idleMainLooper();
        page = showPage(StickerType.DIY);
        grid = page.getView().findViewById(R.id.sticker_content);
        assertEquals(1, grid.getAdapter().getCount());
        // a selected sticker leaves the selection with its file
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(1, StickerForNew.selectedStickers.size());

        // btn_delete makes each item's delete button visible; clicking it must remove the file,
        // the grid entry and the selection.
        picker.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        View delete = grid.getChildAt(0).findViewById(R.id.item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(!own.exists());
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(StickerForNew.selectedStickers.isEmpty());
    }
}
