/*
 * Checks that the splash and home screens show images decoded from assets and release them with
 * the lifecycle. Expected background sizes are divided by a sample of 2 when the application
 * reports low memory, so a width of 360 becomes 180 and a height of 640 becomes 320, while both
 * logos stay 200 wide. Splash bitmaps are recycled by destroy; home bitmaps are recycled already
 * by stop and decoded again on start.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAndHomeImagesTest {

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void splashAndHomeShowTheAssetImagesAndRecycleThem() {
        int sample = PhotoMakerApplication.lowMemory ? 2 : 1;

        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        Bitmap background = shown(splash.get().findViewById(R.id.rootimg));
        Bitmap logo = shown(splash.get().findViewById(R.id.load_icon));
        assertEquals(360 / sample, background.getWidth());
        assertEquals(200, logo.getWidth());
        splash.pause().stop().destroy();
        assertTrue(background.isRecycled());
        assertTrue(logo.isRecycled());

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ImageView homeBg = home.get().findViewById(R.id.home_bg);
        Bitmap first = shown(homeBg);
        assertEquals(640 / sample, first.getHeight());
        assertEquals(200, shown(home.get().findViewById(R.id.logoimg)).getWidth());
        home.pause().stop();
        assertTrue(first.isRecycled());
        // shown() returns null rather than throwing here, so the view still holds a BitmapDrawable
        // but its bitmap has been dropped.
        assertNull(shown(homeBg));
        // Coming back decodes them again.
        home.start();
        assertFalse(shown(homeBg).isRecycled());
    }
}
