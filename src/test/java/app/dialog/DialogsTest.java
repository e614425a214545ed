/*
 * Tests the rating dialog in its Like stage. The first press of the right button changes the tip
 * to the five-star prompt. The second press opens the app's store page through a market URI,
 * stores "true" for liked and rated under "first", and closes the dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import app.util.prefs.PrefsUtil;

import com.ixvolix.photomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void likingLeadsToTheStorePageOfTheAppAndIsRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is empty, because the test checks only the dialog's own effects.
        RateDialog dialog = new RateDialog(activity, RateDialog.RateStage.Like, () -> { });
        dialog.show();
        TextView tips = dialog.findViewById(R.id.tips);
        assertEquals(activity.getString(R.string.rate_like), tips.getText().toString());

        dialog.findViewById(R.id.rightbutton).performClick();
        // The same TextView found before the click now shows the new text.
        assertEquals(activity.getString(R.string.rate_5stars), tips.getText().toString());
        dialog.findViewById(R.id.rightbutton).performClick();

        // The URI is built from the running package name, so it matches any application id.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("true", PrefsUtil.getString2(activity, "first", "liked"));
        assertEquals("true", PrefsUtil.getString2(activity, "first", "rated"));
        assertFalse(dialog.isShowing());
    }
}
