package app.sticker3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shared touch feedback: alpha drops to 0.6 on press and returns to full on release/cancel.
 */
public class TouchFeedback {

    /** Apply alpha feedback to a view (self-targeting). */
    public static void applyTouchAlpha(View view) {
        // A null view is ignored and no listener is attached.
        if (view == null) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            // Returning false leaves the event unconsumed, so click handling still runs and only
            // the alpha changes.
            return false;
        });
    }

    /** Apply alpha feedback that affects a different target view. */
    public static void applyTouchAlphaWithTarget(View trigger, View target) {
        if (trigger == null || target == null) return;
        // Touches are read from the trigger, but only the target's alpha changes.
        trigger.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    target.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    target.setAlpha(1f);
                    break;
            }
            return false;
        });
    }
}
