/*
 * Checks that clicking each of the four promo images in Imagedownload_ad starts an activity whose
 * data is the same store uri, and that the close image finishes the activity.
 */
package com.ixvolix.newsticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixvolix.photomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Imagedownload_adTest {

    @Test
    public void everyPromoImageOpensTheStorePageAndCloseLeaves() {
        Imagedownload_ad activity = Robolectric.buildActivity(Imagedownload_ad.class).setup().get();
        // getNextStartedActivity takes one intent off the started queue per click, so each
        // assertion sees the intent from the click just made.
        for (int id : new int[]{R.id.topimg, R.id.bigimg, R.id.reteimg, R.id.installimg}) {
            activity.findViewById(id).performClick();
            assertEquals("market://details?id=com.ixvolix.mediadownloader",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
        activity.findViewById(R.id.closeimg).performClick();
        assertTrue(activity.isFinishing());
    }
}
