package app.sticker.panel;

import app.sticker.Sticker;

/**
 * Events of the sticker canvas. Each event is delivered under every name its listeners use, so a
 * listener overrides only the names it knows; the rest stay no-ops.
 */
public interface StickerCallBack {
    /** A tap (down and up without moving) on a sticker. */
    default void onStickerSelected(Sticker sticker) {}

    default void onStickerClicked(Sticker sticker) {}

    /** A finger went down on a sticker. */
    default void onStickerTouched(Sticker sticker) {}

    default void onStickerChanged(Sticker sticker) {}

    /** A move, zoom or rotation of a sticker ended. */
    default void onStickerFocused(Sticker sticker) {}

    default void onStickerEdited(Sticker sticker) {}

    /** A finger went down on no sticker. */
    default void onStickerDeselected() {}

    default void onStickersDeselected() {}

    default void onBlankTouched() {}

    /** The delete handle was pressed; the sticker is the canvas's current remove sticker. */
    default void onStickerRemoved() {}

    default void onStickerRemove() {}

    /** The copy handle of a bitmap sticker was pressed. */
    default void onStickerReset() {}

    default void onStickerCopy() {}

    /** The edit handle of a text sticker was pressed; the sticker is the current remove sticker. */
    default void onImageStickerDeleted() {}

    default void onStickerUpdated() {}
}
