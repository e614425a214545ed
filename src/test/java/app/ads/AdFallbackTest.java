/*
 * Checks under Robolectric that showing an interstitial starts the Imagedownload_ad activity as a
 * new task. The manager's static instance is cleared before each test, so every test builds a
 * manager on its own application.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixvolix.newsticker.activity.Imagedownload_ad;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFallbackTest {

    @Before
    public void freshProcess() throws Exception {
        // The manager keeps the application of the process that made it.
        Field instance = InterstitialAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; the next getInstance call then builds
        // a new manager.
        instance.set(null, null);
    }

    @Test
    public void theInterstitialAfterASaveFallsBackToTheHousePromo() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        // Runs whatever getInstance posted to the main looper before the interstitial is asked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        manager.showInterstitial();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Imagedownload_ad.class.getName(), next.getComponent().getClassName());
        // The activity is started through the application rather than an activity, so the new-task
        // flag must be set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
