/*
 * Decodes two asset bitmaps and combines them into a StateListDrawable. While touchFlag is on, the
 * pressed image is used for the pressed and selected states; otherwise the normal image is used.
 * The paths must be set before loadImage. releaseImage detaches the drawable before recycling both
 * bitmaps, and activate and deactivate pair loading with releasing.
 */
package com.ixvolix.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvolix.photomaker.utils.BitmapLoader;

/**
 * Button image loaded from two assets: the normal one and the one shown while pressed or
 * selected.
 */
public class SelectorImageView extends ImageView {
    private String imgPath;
    private String imgPressedPath;
    private Bitmap image;
    private Bitmap pressedImage;
    private boolean touchFlag = true;

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    public void loadImage() {
        // Frees the bitmaps of an earlier load before decoding new ones.
        releaseImage();
        image = BitmapLoader.decodeAsset(getResources(), imgPath);
        pressedImage = BitmapLoader.decodeAsset(getResources(), imgPressedPath);
        applyStates();
    }

    private void applyStates() {
        // Without the normal image nothing is set, so the view has no drawable after that image
        // fails to load.
        if (image == null) {
            return;
        }
        StateListDrawable states = new StateListDrawable();
        // With no pressed image, or with touchFlag false, only the default state exists, so the
        // button looks the same when pressed.
        if (touchFlag && pressedImage != null) {
            BitmapDrawable pressed = new BitmapDrawable(getResources(), pressedImage);
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
            states.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        // The empty state set matches every state, so it must be added last; StateListDrawable
        // uses the first entry that matches.
        states.addState(new int[]{}, new BitmapDrawable(getResources(), image));
        setImageDrawable(states);
    }

    /** false: the pressed image is not shown. */
    public void setTouchFlag(boolean touchFlag) {
        this.touchFlag = touchFlag;
        // Rebuilds the drawable at once from the loaded bitmaps; nothing changes before loadImage.
        applyStates();
    }

    public void releaseImage() {
        // Detached first so the view never draws a recycled bitmap.
        setImageDrawable(null);
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        if (pressedImage != null && !pressedImage.isRecycled()) {
            pressedImage.recycle();
        }
        image = null;
        pressedImage = null;
    }

    public void activate() {
        loadImage();
        setEnabled(true);
    }

    public void deactivate() {
        releaseImage();
    }
}
