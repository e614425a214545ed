/*
 * Presses each button of TestActivity once under Robolectric and checks that none of them finishes
 * the screen. The login button must start an activity for result with request code 1000; the test
 * answers it with RESULT_OK and an empty intent before pressing the others.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvolix.photomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void debugButtonsRunAgainstTheStandIns() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.loginbt).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, signIn.requestCode);
        // the sign-in stand-in refuses; the result is logged and the screen stays
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());

        activity.findViewById(R.id.getbt).performClick();
        activity.findViewById(R.id.deleteBuy).performClick();
        activity.findViewById(R.id.testbt).performClick();
        // Runs any posted work, so a finish posted by one of the buttons would show in the check
        // below.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }
}
