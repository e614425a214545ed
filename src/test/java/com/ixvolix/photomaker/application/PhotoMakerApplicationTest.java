/*
 * Checks what PhotoMakerApplication prepares when Robolectric starts it as the app: the static
 * context, an ad unit for "giftkey", exactly one memory tier, the fonts and the ads switch. It
 * also checks that a stored "local_showad" flag turns ads off when onCreate runs again. The switch
 * is static, so @After turns it back on for the tests that follow.
 */
package com.ixvolix.photomaker.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import app.ads.config.AdConfig;

import com.ixvolix.lib.instatextview.textview.InstaTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoMakerApplicationTest {

    @After
    public void adsBackOn() {
        PhotoMakerApplication.setEnabled(true);
    }

    @Test
    public void startingTheAppPreparesContextAdsMemoryTierAndFonts() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PhotoMakerApplication);
        assertSame(app, PhotoMakerApplication.appContext);
        assertNotNull(AdConfig.getInstance().getAdUnitId("giftkey"));
        // Each flag counts 1, so a total of 1 means exactly one tier is set.
        int tiers = (PhotoMakerApplication.lowMemory ? 1 : 0) + (PhotoMakerApplication.mediumMemory ? 1 : 0)
                + (PhotoMakerApplication.highMemory ? 1 : 0);
        assertEquals(1, tiers);
        assertNotNull(PhotoMakerApplication.gothamTypeface);
        assertTrue(InstaTextView.getTfList().size() >= 2);
        assertNotNull(InstaTextView.getTfList().get(1));
        assertTrue(PhotoMakerApplication.getEnabled());
    }

    @Test
    public void aBoughtNoAdsPurchaseKeepsAdsOffAfterARestart() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes the preference before onCreate runs, because onCreate reads it.
        app.getSharedPreferences("local_showad", Context.MODE_PRIVATE).edit().putBoolean("local_showad", true).commit();
        app.onCreate();
        assertFalse(PhotoMakerApplication.getEnabled());
    }
}
