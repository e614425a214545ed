/*
 * Watches global layout passes on the activity's first content child and sets that child's height
 * to match the visible window area. When more than a quarter of the root height is hidden, as when
 * a soft keyboard covers it, the content shrinks to the visible height; otherwise it is set back
 * to the full root height. install is the only way in, and the instance stays reachable through
 * the listener it registers.
 */
package com.ixvolix.lib.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Resizes the activity's content view to the visible window area whenever the layout changes,
 * so the content is not covered by the soft keyboard.
 */
public class SoftKeyboardAdjuster {

    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Starts at 0, so the first layout pass always sets the height.
     */
    private int lastVisibleHeight;

    private SoftKeyboardAdjuster(Activity activity){
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The content frame must already have a child whose layout params are
        // FrameLayout.LayoutParams, or the cast fails.
        contentView = content.getChildAt(0);
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutChanged);
    }
    public static void install(Activity activity){
        new SoftKeyboardAdjuster(activity);
    }
    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private void onLayoutChanged() {
        adjustContentHeight();
    }

    public void adjustContentHeight(){
        int visibleHeight = computeVisibleHeight();
        // Skipping unchanged heights stops the requestLayout below from triggering endless layout
        // passes.
        if (visibleHeight != lastVisibleHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - visibleHeight;
            // Example: root height 2000 and visible height 1200 give a difference of 800, above
            // 500, so the height becomes 1200; a visible height of 1900 gives 100, so the height
            // goes back to 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                contentParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                contentParams.height = usableHeightSansKeyboard;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

}
