package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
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
        RateDialog dialog = new RateDialog(activity, RateDialog.RateStage.Like, () -> { });
        dialog.show();
        TextView tips = dialog.findViewById(R.id.tips);
        assertEquals(activity.getString(R.string.rate_like), tips.getText().toString());

        dialog.findViewById(R.id.rightbutton).performClick();
        assertEquals(activity.getString(R.string.rate_5stars), tips.getText().toString());
        dialog.findViewById(R.id.rightbutton).performClick();

        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("true", PrefsUtil.getString2(activity, "first", "liked"));
        assertEquals("true", PrefsUtil.getString2(activity, "first", "rated"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notLikingAsksForFeedbackAndSendsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] feedback = {false};
        RateDialog dialog = new RateDialog(activity, RateDialog.RateStage.Like, () -> feedback[0] = true);
        dialog.show();
        dialog.findViewById(R.id.leftbutton).performClick();
        assertEquals(activity.getString(R.string.rate_suggest),
                ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        dialog.findViewById(R.id.rightbutton).performClick();

        assertTrue(feedback[0]);
        assertEquals("true", PrefsUtil.getString2(activity, "first", "notLiked"));
        assertEquals("true", PrefsUtil.getString2(activity, "first", "feedbacked"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theExitDialogRunsWhatTheEditorGivesItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        boolean[] left = {false};
        dialog.setTitleText(R.string.exit_title, Typeface.DEFAULT);
        dialog.setOkButton(R.string.exit_ok, Typeface.DEFAULT, v -> left[0] = true);
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(left[0]);
        assertEquals(activity.getString(R.string.exit_ok),
                ((TextView) dialog.findViewById(R.id.txt_exit_ok)).getText().toString());
    }
}
