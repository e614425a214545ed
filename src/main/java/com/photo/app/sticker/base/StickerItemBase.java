package com.photo.app.sticker.base;

/**
 * Size and visibility of a placed sticker. The canvas writes width and height directly when the
 * sticker's content is re-rendered (text edited).
 */
public abstract class StickerItemBase {
    public int width;
    public int height;
    public boolean visible = true;
}
