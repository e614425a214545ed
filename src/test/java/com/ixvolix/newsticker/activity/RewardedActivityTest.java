/*
 * Opens RewardedActivity with a single string extra, checks that its fallback popup is showing,
 * closes the popup, and then checks the outcome. A bgkey extra ends in RESULT_OK and finishing; a
 * stickerkey extra starts StickerForNew carrying the same type name under the
 * AppMeasurement.Param.TYPE key, then finishes.
 */
package com.ixvolix.newsticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.cache.type.StickerType;

import com.ixvolix.photomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardedActivityTest {

    /**
     * Idling runs whatever the activity posted at startup before the popup is checked; the close
     * image is looked up in popupView, not in the activity's layout.
     */
    private static RewardedActivity open(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardedActivity.class).putExtra(key, value);
        RewardedActivity activity = Robolectric.buildActivity(RewardedActivity.class, intent).setup().get();
        // No video and no interstitial can be had: the house popup comes up instead.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.popupWindow.isShowing());
        activity.popupView.findViewById(R.id.closeimg).performClick();
        return activity;
    }

    @Test
    public void aBackgroundUnlockReturnsOkOnceTheHousePopupIsClosed() {
        RewardedActivity activity = open("bgkey", "bg_dessert");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStickerUnlockReopensTheStickerScreenWithItsKey() {
        RewardedActivity activity = open("stickerkey", StickerType.HALLOWEEN.name());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerForNew.class.getName(), next.getComponent().getClassName());
        // StickerForNewTest uses this same literal extra key when it delivers an unlock back to
        // the picker.
        assertEquals(StickerType.HALLOWEEN.name(), next.getStringExtra("AppMeasurement.Param.TYPE"));
        assertTrue(activity.isFinishing());
    }
}
