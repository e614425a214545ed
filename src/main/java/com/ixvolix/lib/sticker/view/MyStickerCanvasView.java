package com.ixvolix.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sticker canvas as the editors' layouts declare it (surface_view, sticker_view).
 */
public class MyStickerCanvasView extends StickerCanvasView {
    public MyStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
