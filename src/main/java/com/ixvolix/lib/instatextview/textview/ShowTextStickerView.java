/*
 * Wraps a StickerCanvasView that holds the text stickers. addText renders an ImageContainer into
 * an ImageItem, centres it, hands it to the canvas and selects it; redraw shows the canvas again;
 * getResultBitmap returns the flattened stickers. Every canvas call is skipped while no canvas is
 * attached, including after release.
 */
package com.ixvolix.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.photo.canvas.ImageItem;

import com.ixvolix.lib.sticker.view.StickerCanvasView;

import common.lib.core.text.draw.ImageContainer;

/**
 * Puts finished text on the editor's sticker canvas as a text sticker (ImageItem).
 */
public class ShowTextStickerView extends FrameLayout {
    private InstaTextView instaTextView;
    private StickerCanvasView canvasView;
    private RectF showSize;
    private RectF textSize;

    public ShowTextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInstaTextView(InstaTextView instaTextView) {
        this.instaTextView = instaTextView;
    }

    public void setStickerCanvasView(StickerCanvasView canvasView) {
        this.canvasView = canvasView;
    }

    public void setSurfaceVisibility(int visibility) {
        if (canvasView != null) {
            canvasView.setVisibility(visibility);
        }
    }

    /** Adds the text as a new sticker in the middle of the canvas and selects it. */
    public void addText(ImageContainer container) {
        if (canvasView == null) {
            return;
        }
        // The item is built with the canvas width and rendered before it is placed, so its width
        // and height are known for centring.
        ImageItem item = new ImageItem(container, canvasView.getWidth());
        item.renderToBitmap();
        Matrix translate = new Matrix();
        // This offset puts the item's centre on the canvas centre: on a 1080 x 1920 canvas, a 400
        // x 200 item moves to (340, 860).
        translate.postTranslate((canvasView.getWidth() - item.getWidth()) / 2f,
                (canvasView.getHeight() - item.getHeight()) / 2f);
        // The base and scale matrices are identity, so only the centring translation applies. The
        // last argument is the brush flag.
        canvasView.addSticker(item, new Matrix(), translate, new Matrix(), false);
        canvasView.getImageTransformPanel().setBitmapMode(false);
        canvasView.focusLastSticker();
        // Made visible in case setSurfaceVisibility hid it during editing.
        canvasView.setVisibility(View.VISIBLE);
    }

    /** Shows the canvas again after editing an existing text. */
    public void redraw() {
        if (canvasView != null) {
            canvasView.setVisibility(View.VISIBLE);
            // Forces a repaint so that content changed in place is drawn.
            canvasView.invalidate();
        }
    }

    public Bitmap getResultBitmap() {
        // Null without a canvas, or before the canvas is laid out.
        return canvasView == null ? null : canvasView.getResultBitmap();
    }

    public void setShowSize(RectF showSize) {
        this.showSize = showSize;
    }

    public void setTextSize(RectF textSize) {
        this.textSize = textSize;
    }

    public void release() {
        // Only drops the references; later canvas calls do nothing until a new canvas is set.
        canvasView = null;
        instaTextView = null;
    }
}
