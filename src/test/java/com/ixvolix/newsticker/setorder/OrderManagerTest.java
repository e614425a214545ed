/*
 * Checks how the stored sticker-pack order is cleaned: the first sanitizeOrder call removes an
 * index equal to the pack count and keeps the rest in order. A later call leaves a newly saved
 * out-of-range index untouched.
 */
package com.ixvolix.newsticker.setorder;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {

    /**
     * Runs after each test so the next one starts from the first-run order.
     */
    @After
    public void defaultOrderAgain() {
        // The order is kept in a static field too: back to the first-run order.
        OrderManager.saveOrder(RuntimeEnvironment.getApplication(), "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19");
    }

    /**
     * Raw saved order from the "stcker" preferences file under the key "stcker", or null when
     * nothing is saved.
     */
    private static String stored(Context context) {
        return context.getSharedPreferences("stcker", Context.MODE_PRIVATE).getString("stcker", null);
    }

    @Test
    public void aNewVersionDropsStickerPacksThatNoLongerExistOnce() {
        Context context = RuntimeEnvironment.getApplication();
        int packs = OrderManager.getBannerIds(context).size();
        OrderManager.saveOrder(context, "3," + packs + ",1,");
        OrderManager.sanitizeOrder(context);
        assertEquals("3,1,", stored(context));

        OrderManager.saveOrder(context, "2," + (packs + 5) + ",");
        OrderManager.sanitizeOrder(context);
        assertEquals("2," + (packs + 5) + ",", stored(context));
    }
}
