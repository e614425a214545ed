/*
 * Decides when to show a rating dialog and records the user's answers as strings in the "first"
 * preferences store. maybeShowRateDialog keeps a persisted call count. Once that count reaches the
 * threshold, it shows a like-stage RateDialog unless the user has already said they like or do not
 * like the app. The dialog is held in a static field so the answer callbacks can close it through
 * dismissDialog. onRated also opens the store listing for this app.
 */
package app.rating;

import android.app.Dialog;
import android.content.Context;

import app.dialog.RateDialog;
import app.store.StoreIntents;
import app.util.prefs.PrefsUtil;

public class RateManager {

    static private int threshold = 5;
    static private RateDialog dialog;

    public static boolean maybeShowRateDialog(Context context, RateConfig config) {
        // A missing or unparsable count starts at 0, so the first call stores 1. With the default
        // threshold of 5, calls one to four return false, and the fifth and later calls may show
        // the dialog.
        String count = PrefsUtil.getString2(context, "first", "rate_native");
        if (count == null) {
            count = "0";
        }
        int visit = 0;
        try {
            visit = Integer.valueOf(count);
        } catch (Exception e) {

        }
        visit = visit + 1;
        PrefsUtil.putString(context, "first", "rate_native", String.valueOf(visit));
        if (visit < threshold) {
            return false;
        }
        if (RateManager.isNotLiked(context)) {
            dialog = null;
            return false;
        }
        if (!RateManager.isLiked(context)) {
            dialog = new RateDialog(context, RateDialog.RateStage.Like, config);
        } else {
            // Once the user has liked the app, no dialog is shown; this call only stores "false"
            // under "rated" if that key is unset.
            RateManager.isRated(context);
            dialog = null;
        }
        Dialog shown = dialog;
        if (shown == null) {
            return false;
        }
        if (context != null) {
            shown.show();
        }
        return true;
    }

    static public void dismissDialog() {
        Dialog current = dialog;
        if (current != null)
            current.cancel();
        dialog = null;
    }

    static public void onFeedbackSubmitted(Context context, RateConfig config) {
        PrefsUtil.putString(context, "first", "feedbacked", "true");
        config.onFeedback();
        dismissDialog();
    }

    static public void onLiked(Context context) {
        PrefsUtil.putString(context, "first", "liked", "true");
    }

    /**
     * Each is* check writes "false" the first time an unset key is read. Boolean.valueOf yields
     * true only for "true", ignoring case.
     */
    static public boolean isLiked(Context context) {
        String liked = null;
        liked = PrefsUtil.getString2(context, "first", "liked");
        if (liked == null) {
            PrefsUtil.putString(context, "first", "liked", "false");
            liked = "false";
        }
        return Boolean.valueOf(liked);
    }

    static public void onNotLiked(Context context) {
        PrefsUtil.putString(context, "first", "notLiked", "true");
    }

    static public boolean isNotLiked(Context context) {
        String notLiked = "false";
        notLiked = PrefsUtil.getString2(context, "first", "notLiked");
        if (notLiked == null) {
            PrefsUtil.putString(context, "first", "notLiked", "false");
            notLiked = "false";
        }
        return Boolean.valueOf(notLiked);
    }

    static public void onRated(Context context) {
        PrefsUtil.putString(context, "first", "rated", "true");
        StoreIntents.openStore(context, context.getPackageName());
        dismissDialog();
    }

    static public boolean isRated(Context context) {
        String rated = "false";
        rated = PrefsUtil.getString2(context, "first", "rated");
        if (rated == null) {
            PrefsUtil.putString(context, "first", "rated", "false");
            rated = "false";
        }
        return Boolean.valueOf(rated);
    }

    static public void onLater(Context context) {
        PrefsUtil.putString(context, "first", "latered", "true");
        dismissDialog();
    }

    public static void setThreshold(int thres) {
        threshold = thres;
    }
}
