/*
 * Gives views a press effect by dimming to 60% opacity on touch down and restoring full opacity on
 * up or cancel, either on the touched view itself or on a separate target view.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

public class TouchFeedback {

    public static void applyPressFeedback(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's click handling still
            // runs; setting this listener replaces any touch listener already on the view.
            return false;
        });
    }

    public static void applyPressFeedbackTo(View viewToConsume, View viewToChange) {
        if (viewToConsume == null || viewToChange == null) {
            return;
        }
        viewToConsume.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    viewToChange.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    viewToChange.setAlpha(1.0f);
                    break;
            }
            return false;
        });
    }
}
