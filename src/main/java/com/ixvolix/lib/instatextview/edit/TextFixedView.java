/*
 * Mirrors edits into the ImageContainer held in textDrawer. A TextWatcher copies the text after
 * every change, and the typeface, colour, alignment and shadow setters first write the value into
 * the container and then apply it to the field, so the field shows what the container will draw.
 * setTextDrawer loads a container's values into the field. onColorChanged is also the
 * EditColorView listener, so a tapped swatch reaches both the field and the container.
 */
package com.ixvolix.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.ixvolix.lib.instatextview.textview.EditColorView;

import common.lib.core.text.draw.ImageContainer;
import common.lib.core.text.draw.ImageContainer.ShadowPosition;
import common.lib.core.text.draw.ImageContainer.TextAlign;

/**
 * The text field of the text editor. It shows the text being edited as it will look and writes
 * every change (text, typeface, colour, alignment, shadow) into the ImageContainer being edited.
 */
public class TextFixedView extends EditText implements EditColorView.ColorListener {
    private ImageContainer textDrawer;
    private boolean showCaretFlag = true;

    public TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While no container is attached, typed or set text is not written anywhere.
                if (textDrawer != null) {
                    textDrawer.setText(s.toString());
                }
            }
        });
    }

    public ImageContainer getTextDrawer() {
        return textDrawer;
    }

    /** Shows the given text for editing; null ends editing and leaves the field as it is. */
    public void setTextDrawer(ImageContainer drawer) {
        // Cleared before setText so that the watcher fired by setText does not copy this text into
        // the previously edited container.
        textDrawer = null;
        if (drawer == null) {
            return;
        }
        setText(drawer.getText());
        // Puts the caret after the last character.
        setSelection(length());
        textDrawer = drawer;
        // textDrawer is already set here, so each setter writes the container's own value back
        // into it as well as styling the field.
        setTextTypeface(drawer.getTypeface());
        onColorChanged(drawer.getTextColor());
        setTextAlign(drawer.getTextAlign());
        setPaintShadowLayer(drawer.getShadowPosition());
    }

    public boolean isShowCaretFlag() {
        return showCaretFlag;
    }

    public void setShowCaretFlag(boolean showCaretFlag) {
        this.showCaretFlag = showCaretFlag;
        // The flag is stored so that isShowCaretFlag can report it.
        setCursorVisible(showCaretFlag);
    }

    public void setPaintShadowLayer(ShadowPosition position) {
        if (textDrawer != null) {
            textDrawer.setPaintShadowLayer(position);
        }
        if (position == null || position == ShadowPosition.NONE) {
            // A zero radius removes the shadow layer.
            setShadowLayer(0, 0, 0, 0);
        } else {
            // The blur radius follows the text size: 40 px text gives a 4 px radius. The offset
            // direction for that radius comes from ImageContainer.shadowOffset, and the colour is
            // semi-transparent black.
            float r = getTextSize() / 10f;
            float[] d = ImageContainer.shadowOffset(position, r);
            setShadowLayer(r, d[0], d[1], 0xAA000000);
        }
    }

    public void setTextAlign(TextAlign align) {
        if (textDrawer != null) {
            textDrawer.setTextAlign(align);
        }
        // Any value other than LEFT or RIGHT, null included, centres the text horizontally.
        // Vertical centring is kept in every case.
        int horizontal = align == TextAlign.LEFT ? Gravity.LEFT
                : align == TextAlign.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public void setTextTypeface(Typeface typeface) {
        if (textDrawer != null) {
            textDrawer.setTypeface(typeface);
        }
        setTypeface(typeface);
    }

    @Override
    public void onColorChanged(int color) {
        if (textDrawer != null) {
            textDrawer.setTextColor(color);
        }
        setTextColor(color);
    }

    public void onShow() {
        requestFocus();
    }

    public void onHide() {
        clearFocus();
    }
}
