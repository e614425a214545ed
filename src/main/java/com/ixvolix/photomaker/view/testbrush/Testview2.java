package com.ixvolix.photomaker.view.testbrush;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The second test canvas of TestBrushActivity; it paints like Testview.
 */
public class Testview2 extends Testview {
    public Testview2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
