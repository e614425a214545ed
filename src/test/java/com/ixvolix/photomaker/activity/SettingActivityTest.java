/*
 * Drives the settings screen under Robolectric and checks what each of its five list rows starts,
 * how the back key is handled, and how the ad slot behaves. Every test builds its own activity
 * through open(), which creates it, makes it visible and runs 100 ms of the main looper so posted
 * work such as the list layout has run before any row is clicked. The banner manager's static
 * fields are cleared before each test and ads are switched back on after it, because that static
 * state would otherwise carry one test's activity and settings into the next.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdBannerManager;
import app.dialog.RateDialog;
import app.util.prefs.PrefsUtil;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.widget.QualityPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void freshProcess() {
        // The banner manager keeps the application of the process that made it.
        AdBannerManager.appContext = null;
        // Clearing the banner too means the ad-slot test asserts on a banner made for its own
        // activity, since it checks the field is non-null only after open().
        AdBannerManager.offlineBanner = null;
    }

    @After
    public void adsBackOn() {
        // The ad test turns ads off as a process-wide switch, so it is restored here even when
        // that test fails.
        PhotoMakerApplication.setEnabled(true);
    }

    private static SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return settings;
    }

    private static void clickRow(SettingActivity settings, int row) {
        RecyclerView list = settings.findViewById(R.id.myrec);
        // getChildAt indexes laid-out children, so a row index only reaches a row that is on
        // screen; the first test checks that all five are.
        list.getChildAt(row).performClick();
    }

    @Test
    public void eachRowDoesWhatItSays() {
        SettingActivity settings = open();
        RecyclerView list = settings.findViewById(R.id.myrec);
        assertEquals(5, list.getChildCount());

        clickRow(settings, 0);
        FrameLayout bottom = settings.findViewById(R.id.bottom);
        // Row 0 puts a quality picker into the bottom frame rather than starting another screen.
        assertTrue(bottom.getChildAt(0) instanceof QualityPickerView);
        // Back closes the size picker first, then the screen.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, bottom.getChildCount());
        // With the picker open, back only empties the bottom frame and the screen stays up.
        assertFalse(settings.isFinishing());

        clickRow(settings, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        clickRow(settings, 2);
        // Row 2 starts a chooser wrapping a multi-attachment send of type message/rfc822 with one
        // recipient.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        clickRow(settings, 3);
        assertEquals(LegalActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        clickRow(settings, 4);
        // Row 4 starts no activity; with no picker open, the following back press finishes the
        // screen.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rateThenSuggestSendsTheFeedbackMail() {
        SettingActivity settings = open();
        clickRow(settings, 1);
        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        // Left then right on the rate dialog is expected to start the feedback mail, set both
        // "notLiked" and "feedbacked" to "true" in the "first" preferences, and close the dialog.
        dialog.findViewById(R.id.leftbutton).performClick();
        dialog.findViewById(R.id.rightbutton).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback to PhotoMaker", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("true", PrefsUtil.getString2(settings, "first", "notLiked"));
        assertEquals("true", PrefsUtil.getString2(settings, "first", "feedbacked"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAdSlotShowsTheOfflineBannerWhileAdsAreOnAndIsHiddenWhenOff() {
        SettingActivity settings = open();
        FrameLayout slot = settings.findViewById(R.id.admob_ad);
        assertNotNull(AdBannerManager.offlineBanner);
        assertEquals(slot, AdBannerManager.offlineBanner.getParent());
        // The offline banner is centred in the slot and carries a decoded bitmap.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) AdBannerManager.offlineBanner.getLayoutParams()).gravity);
        assertNotNull(((BitmapDrawable) AdBannerManager.offlineBanner.getDrawable()).getBitmap());
        AdBannerManager.offlineBanner.performClick();
        // The click's start is read from the application's shadow, not the activity's, so the
        // store page is opened from the application context.
        assertEquals("market://details?id=com.example.mediadownloader",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        PhotoMakerApplication.setEnabled(false);
        // With ads off, a newly opened screen hides the whole ad layout.
        assertEquals(View.GONE, open().findViewById(R.id.layout_ad).getVisibility());
    }
}
