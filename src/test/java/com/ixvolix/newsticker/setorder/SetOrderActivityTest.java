/*
 * Drives the sticker-pack ordering screen: it waits for the list to load, dismisses the first-run
 * hint and reorders the list as a drag would. It then checks that the confirm button saves the new
 * order as comma-separated positions and hands over to StickerForNew.
 */
package com.ixvolix.newsticker.setorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.photomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SetOrderActivityTest {

    @Test
    public void aChangedOrderIsSavedAndTheStickerScreenReopens() throws Exception {
        SetOrderActivity activity = Robolectric.buildActivity(SetOrderActivity.class).setup().get();
        // Polls up to 100 times, 50 ms apart (about five seconds), draining the main looper each
        // round so the adapter, which posted work sets, can appear.
        for (int i = 0; i < 100 && activity.adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first-run hint stays until it is tapped.
        assertTrue(activity.popupWindow.isShowing());
        activity.popupView.findViewById(R.id.popimg).performClick();
        assertFalse(activity.getSharedPreferences("stcker", Context.MODE_PRIVATE).getBoolean("firstin", true));

        // Positions of the top three rows before the swap; the saved string must then start
        // second, first, third, e.g. "4,2,7," when the rows held positions 2, 4 and 7.
        int first = activity.orderedItems.get(0).getPosition();
        int second = activity.orderedItems.get(1).getPosition();
        int third = activity.orderedItems.get(2).getPosition();
        // What a drag of the first row below the second does to the list.
        Collections.swap(activity.orderedItems, 0, 1);
        activity.findViewById(R.id.btn_selected).performClick();

        String saved = activity.getSharedPreferences("stcker", Context.MODE_PRIVATE).getString("stcker", "");
        assertTrue(saved, saved.startsWith(second + "," + first + "," + third + ","));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerForNew.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
