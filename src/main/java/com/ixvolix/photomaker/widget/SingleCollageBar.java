/*
 * A bar of four buttons (mirror, flip, rotate and change) inflated from layout_single_collage,
 * with one setter per button that installs its click listener. Every constructor ends in the
 * three-argument one, so the layout is inflated and the buttons are found before any setter can be
 * called.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixvolix.photomaker.R;

public class SingleCollageBar extends FrameLayout {
    private FrameLayout changeButton, flipButton, mirrorButton, rotateButton;

    public SingleCollageBar(Context context) {
        this(context, null);
    }

    public SingleCollageBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SingleCollageBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews();
    }

    private void initViews() {
        ((LayoutInflater) getContext().getSystemService("layout_inflater"))
                .inflate(R.layout.layout_single_collage, this, true);
        this.mirrorButton = (FrameLayout) findViewById(R.id.btn_collage_mirror);
        this.flipButton = (FrameLayout) findViewById(R.id.btn_collage_flip);
        this.rotateButton = (FrameLayout) findViewById(R.id.btn_collage_rotate);
        this.changeButton = (FrameLayout) findViewById(R.id.btn_collage_change);
        // The ripple drawable is applied only on API 21 and later; older versions keep the
        // backgrounds from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.changeButton.setBackgroundResource(R.drawable.ripple_bg);
            this.rotateButton.setBackgroundResource(R.drawable.ripple_bg);
            this.flipButton.setBackgroundResource(R.drawable.ripple_bg);
            this.mirrorButton.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    /**
     * Each setter replaces any listener set before on that button.
     */
    public void setChangeOncClickListener(OnClickListener onClickListener) {
        this.changeButton.setOnClickListener(onClickListener);
    }

    public void setFlipOncClickListener(OnClickListener onClickListener) {
        this.flipButton.setOnClickListener(onClickListener);
    }

    public void setMirrorOncClickListener(OnClickListener onClickListener) {
        this.mirrorButton.setOnClickListener(onClickListener);
    }

    public void setRotateOncClickListener(OnClickListener onClickListener) {
        this.rotateButton.setOnClickListener(onClickListener);
    }
}
