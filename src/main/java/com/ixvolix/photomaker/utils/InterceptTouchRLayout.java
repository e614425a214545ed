/*
 * RelativeLayout that passes each touch event reaching its own onTouchEvent, meaning those no
 * child consumed, to an optional TouchEventCall.
 */
package com.ixvolix.photomaker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchRLayout extends RelativeLayout {
    private TouchEventCall touchEventCall;

    public InterceptTouchRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface TouchEventCall {
        void handleTouch(MotionEvent event);
    }

    public TouchEventCall getTouchEventCall() {
        return touchEventCall;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the event even with no listener keeps the rest of the gesture coming to this
        // view after ACTION_DOWN.
        if (touchEventCall == null) return true;
        touchEventCall.handleTouch(event);
        return true;
    }

    public void setTouchEventCall(TouchEventCall touchEventCall) {
        this.touchEventCall = touchEventCall;
    }
}
