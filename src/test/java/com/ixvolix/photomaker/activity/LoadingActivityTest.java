/*
 * Checks the launcher splash: the package's launch intent resolves to LoadingActivity, which
 * starts HomeActivity exactly once, two seconds after its last resume, and then finishes.
 * Simulated looper time plus pause, stop, restart and resume calls model the user leaving and
 * returning during the wait.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void theLauncherSplashHandsOverToHomeOnceAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup();

        // Leaving for another app during the splash opens nothing behind it.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The splash is stopped at 1 s; 3 more seconds pass with nothing started, so a stopped
        // splash must not hand over.
        splash.pause().stop();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Restarting and resuming begins a new two-second wait.
        splash.restart().start().resume();

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Leaving and coming back during the splash does not open home twice.
        splash.pause().resume();
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // The final 1 ms completes exactly 2000 ms since the last resume, and home opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);

        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Three more seconds start nothing else, so the handover happens once.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
