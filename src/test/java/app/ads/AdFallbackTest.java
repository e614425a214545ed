package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixvolix.newsticker.activity.Imagedownload_ad;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFallbackTest {

    @Before
    public void freshProcess() throws Exception {
        // Both managers keep the application of the process that made them.
        AdBannerManager.appContext = null;
        AdBannerManager.offlineBanner = null;
        Field instance = InterstitialAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void anAdSlotShowsTheOfflineBannerWhenNoAdLoadsAndItOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        FrameLayout slot = new FrameLayout(activity);
        parent.addView(slot);
        activity.setContentView(parent);

        AdBannerManager.loadNativeAd(slot, "native", "banner");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(AdBannerManager.offlineBanner);
        assertSame(slot, AdBannerManager.offlineBanner.getParent());
        assertNotNull(((BitmapDrawable) AdBannerManager.offlineBanner.getDrawable()).getBitmap());
        AdBannerManager.offlineBanner.performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("market://details?id=com.example.mediadownloader",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theInterstitialAfterASaveFallsBackToTheHousePromo() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        manager.showInterstitial();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Imagedownload_ad.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
