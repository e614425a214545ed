/*
 * A bar of five collage tool buttons (scale, model, background, sticker and filter) inflated from
 * layout_collage_edit, with one setter per button for its click listener. setSelected moves a
 * highlight among the background, model, sticker and filter buttons, and the model button starts
 * selected. Every constructor chains to the three-argument one, so the layout is inflated
 * whichever constructor is used.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvolix.photomaker.R;

public class CollageEditBar extends FrameLayout {
    public FrameLayout bgButton, filterButton, modelButton, scaleButton, stickerButton;

    public CollageEditBar(Context context) {
        this(context, null);
    }

    public CollageEditBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CollageEditBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews();
    }

    private void initViews() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_collage_edit, this, true);
        this.scaleButton = (FrameLayout) findViewById(R.id.btn_collage_scale);
        this.modelButton = (FrameLayout) findViewById(R.id.btn_collage_model);
        this.bgButton = (FrameLayout) findViewById(R.id.btn_collage_background);
        this.stickerButton = (FrameLayout) findViewById(R.id.btn_collage_sticker);
        this.filterButton = (FrameLayout) findViewById(R.id.btn_collage_filter);
        this.modelButton.setSelected(true);
        // The strict comparison means API 22 and later, and the scale button is not given the
        // ripple here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            this.modelButton.setBackgroundResource(R.drawable.ripple_bg);
            this.filterButton.setBackgroundResource(R.drawable.ripple_bg);
            this.stickerButton.setBackgroundResource(R.drawable.ripple_bg);
            this.bgButton.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates to FrameLayout, so measuring follows the default.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBackgroudOnClcikListener(OnClickListener onClickListener) {
        this.bgButton.setOnClickListener(onClickListener);
    }

    public void setFilterOnClcikListener(OnClickListener onClickListener) {
        this.filterButton.setOnClickListener(onClickListener);
    }

    public void setModelOnClcikListener(OnClickListener onClickListener) {
        this.modelButton.setOnClickListener(onClickListener);
    }

    public void setScaleOnClickListener(OnClickListener onClickListener) {
        this.scaleButton.setOnClickListener(onClickListener);
    }

    /**
     * Clears the four tool buttons first so only the passed view ends up highlighted among them.
     * The argument may be any view, and one outside this bar is simply marked selected.
     */
    public void setSelected(View view) {
        this.bgButton.setSelected(false);
        this.modelButton.setSelected(false);
        this.stickerButton.setSelected(false);
        this.filterButton.setSelected(false);
        view.setSelected(true);
    }

    public void setStickerOnClcikListener(OnClickListener onClickListener) {
        this.stickerButton.setOnClickListener(onClickListener);
    }
}
