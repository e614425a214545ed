/*
 * Exercises the crop screen under Robolectric against a striped photo that setup writes to the
 * disk cache before each test. The photo is 200 x 100 with four coloured bands, so the colour at a
 * sampled pixel shows which horizontal slice of the original survived a crop. Each test builds the
 * activity, taps entries of the ratio list or the enter and back buttons, and advances the main
 * looper so the crop work can run. It then reloads the cached files and checks their sizes,
 * colours and the activity's result.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.BitmapDiskCache;

import com.ixvolix.photomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    /**
     * Band index is x / 50, so red covers x 0 to 49, green 50 to 99, blue 100 to 149 and yellow
     * 150 to 199.
     */
    private static final int[] BANDS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private Context context;

    /** The square editor's photo: four 50 px wide vertical bands, 200 x 100. */
    @Before
    public void writeTheEditorsPhoto() {
        context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Example: x = 120 gives 120 / 50 = 2, so that column is blue.
                photo.setPixel(x, y, BANDS[x / 50]);
            }
        }
        // Written under the name the tests later reload, so every test starts from the uncropped
        // striped photo.
        BitmapDiskCache.saveBitmapRaw(context, "ori_photo_maker.jpg", photo);
    }

    @Test
    public void squareRatioCropsTheCentreAndReturnsResult100() {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        RecyclerView ratios = activity.findViewById(R.id.crop_list);
        // The holder is only non-null because setup() has already laid out the list; an unbound
        // position would return null here.
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick(); // 1:1
        activity.findViewById(R.id.btn_crop_enter).performClick();
        // 600 ms of simulated main-looper time lets posted and delayed crop work finish before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Result code 100 is what the crop screen reports after a confirmed crop.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
        // Both the original and the working copy are expected to hold the crop.
        for (String name : new String[]{"ori_photo_maker.jpg", "photo_maker.jpg"}) {
            Bitmap cropped = BitmapDiskCache.loadBitmapWithSize(context, name);
            // A centred 1:1 crop of 200 x 100 keeps x 50 to 149; the delta of 1 allows for
            // rounding of the square's side.
            assertEquals(100, cropped.getWidth(), 1);
            assertEquals(100, cropped.getHeight(), 1);
            // Pixel x = 5 maps back to original x = 55, which is green, and width - 5 = 95 maps to
            // 145, which is blue.
            assertEquals(BANDS[1], cropped.getPixel(5, 50));
            assertEquals(BANDS[2], cropped.getPixel(cropped.getWidth() - 5, 50));
        }
    }

    @Test
    public void backLeavesThePhotoUnchanged() {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        activity.findViewById(R.id.btn_crop_back).performClick();
        assertTrue(activity.isFinishing());
        // Backing out reports RESULT_CANCELED and leaves the stored photo at 200 px wide with red
        // at its left edge.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Bitmap photo = BitmapDiskCache.loadBitmapWithSize(context, "ori_photo_maker.jpg");
        assertEquals(200, photo.getWidth());
        assertEquals(BANDS[0], photo.getPixel(0, 0));
    }

    @Test
    public void freeAfterARatioKeepsTheWholePhoto() {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        RecyclerView ratios = activity.findViewById(R.id.crop_list);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 0 is tapped after the 1:1 entry, and the test expects the earlier ratio not to
        // linger, so the full 200 x 100 frame is saved.
        ratios.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.btn_crop_enter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Bitmap cropped = BitmapDiskCache.loadBitmapWithSize(context, "photo_maker.jpg");
        assertEquals(200, cropped.getWidth(), 1);
        assertEquals(100, cropped.getHeight(), 1);
    }
}
