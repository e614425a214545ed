/*
 * Checks the home screen: where each button leads and with which extras, what happens without
 * permissions, and the remove-ads flow. openHome grants or denies all three permissions on the
 * application shadow before the activity is built, then idles the main looper for 100 ms. The
 * purchase test flips the static ad flag in PhotoMakerApplication, so the @After method restores
 * it for later tests.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.billing2.BillingManager;

import com.android.billingclient.api.Purchase;
import com.android.liuzhuang.library.activity.AdActivity;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * All three permissions are granted or denied together.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @After
    public void adsBackOn() {
        // The enabled flag is static, so it outlives the activity and would leak into other tests
        // if left off.
        PhotoMakerApplication.setEnabled(true);
    }

    private static HomeActivity openHome(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        if (allowed) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        } else {
            shadowOf(app).denyPermissions(PERMISSIONS);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 100 ms of looper time lets work posted during startup run before the tests read views.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return home;
    }

    private static Intent click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // getNextStartedActivity removes and returns the oldest recorded start, so each click
        // yields the intent that click caused as long as earlier starts were consumed.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeButtonsOpenTheirScreensWithTheirExtras() {
        HomeActivity home = openHome(true);
        assertEquals("Edit", ((TextView) home.findViewById(R.id.editbt).findViewById(R.id.btntv)).getText().toString());
        assertEquals("1.0", ((TextView) home.findViewById(R.id.home_version)).getText().toString());

        Intent edit = click(home, R.id.editbt);
        assertEquals(GalleryActivity.class.getName(), edit.getComponent().getClassName());
        // Edit opens the gallery in mode 3 with "istem" set, and the collage button opens it in
        // mode 1 with a maximum of 9.
        assertEquals(3, edit.getIntExtra("start_activity_key", 0));
        assertTrue(edit.getBooleanExtra("istem", false));

        Intent collage = click(home, R.id.collagebt);
        assertEquals(GalleryActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(1, collage.getIntExtra("start_activity_key", 0));
        assertEquals(9, collage.getIntExtra("max_select_pic_key", 0));

        Intent template = click(home, R.id.tembt);
        assertEquals(3, template.getIntExtra("start_activity_key", 0));
        assertTrue(template.getBooleanExtra("ispip", false));

        assertEquals(SettingActivity.class.getName(), click(home, R.id.btn_setting).getComponent().getClassName());
        assertEquals(AdActivity.class.getName(), click(home, R.id.ad_balloon).getComponent().getClassName());
        // This button starts an intent that carries a market details link as its data rather than
        // naming a component.
        assertEquals("market://details?id=com.ixvolix.mediadownloader", click(home, R.id.btn_tofoto).getDataString());
    }

    @Test
    public void withoutPermissionsATapOnlyAsksAndADenialClosesHome() {
        HomeActivity home = openHome(false);
        // The tap only asks for the permissions; the gallery does not open.
        Intent asked = click(home, R.id.collagebt);
        // Robolectric records a permission request as a started activity with this action, so the
        // click returns that request rather than a gallery intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(10, shadowOf(home).getLastRequestedPermission().requestCode);
        // Request code 10 with -1 (PERMISSION_DENIED) for all three permissions finishes home.
        home.onRequestPermissionsResult(10, PERMISSIONS, new int[]{-1, -1, -1});
        assertTrue(home.isFinishing());
    }

    @Test
    public void removeAdsWithoutBillingSaysSoAndOnlyABoughtPurchaseTurnsAdsOff() throws Exception {
        HomeActivity home = openHome(true);
        home.findViewById(R.id.btn_removead).performClick();
        // No billing connection exists in the test, so the button shows forgoogleerrortoast and
        // ads stay on.
        assertEquals(home.getString(R.string.forgoogleerrortoast), ShadowToast.getTextOfLatestToast());
        assertTrue(PhotoMakerApplication.getEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_balloon).getVisibility());

        // The purchase a store would report, handed in by the test itself.
        Purchase noAds = new Purchase("{\"productId\":\"photomakerpro_noads\",\"purchaseToken\":\"t\"}", "");
        // The static purchase callback is called directly, as a store would on a completed
        // purchase.
        BillingManager.purchaseCallback.onPurchasesUpdated(Collections.singletonList(noAds));
        assertFalse(PhotoMakerApplication.getEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.ad_balloon).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_removead).getVisibility());
        // The purchase is recorded as true under "local_showad" in the preference file of the same
        // name.
        assertTrue(home.getSharedPreferences("local_showad", Context.MODE_PRIVATE).getBoolean("local_showad", false));
    }
}
