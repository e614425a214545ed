/*
 * Opens the legal screen and checks that its three text views have content and use the typeface
 * held in PhotoMakerApplication.gothamTypeface, then that the back view finishes the activity.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalActivityTest {

    @Test
    public void theThreeTextsShowInTheAppTypefaceAndBackCloses() {
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        // Checking for non-null first keeps the equality below from passing as null equals null.
        assertNotNull(PhotoMakerApplication.gothamTypeface);
        for (int id : new int[]{R.id.text_1, R.id.text_2, R.id.text_3}) {
            TextView text = legal.findViewById(id);
            assertTrue(text.getText().length() > 0);
            assertEquals(PhotoMakerApplication.gothamTypeface, text.getTypeface());
        }
        legal.findViewById(R.id.seting_back).performClick();
        assertTrue(legal.isFinishing());
    }
}
