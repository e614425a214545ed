/*
 * A tool bar inflated from layout_square_tool_bar that holds two button groups: the adjust tools
 * (background, style, sticker, text, scale, brush and a general adjust button) and the right-side
 * transform tools (crop, flip, snap, mirror and rotate). init inflates first and then binds both
 * groups, because the lookups need the inflated children. Owners install click listeners through
 * the setters, drive the selected state of the flip and mirror buttons, and control the style
 * button's visibility, enabled state and icon. The selection getters read that state back.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.prefs.ScreenUtils;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.CacheConfig;

public class SquareToolBar extends FrameLayout {
    private FrameLayout adjustBgButton, adjustStyleButton, adjustStickerButton, adjustTextButton, adjustScaleButton,
            adjustBrushButton, adjustButton;
    private FrameLayout cropButton,flipButton,snapButton,mirrorButton,rotateButton;
    private ImageView adjustSnapImage, bgImage, brushImage, stickerImage, textImage, styleImage;
    private ImageView cropImage, mirrorImage, flipImage, toolbarSnapImage;

    public SquareToolBar(Context context) {
        this(context, null);
    }

    // The attribute set is passed on with no default style.
    public SquareToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void initAdjustViews() {

        adjustBgButton = (FrameLayout) findViewById(R.id.btn_adjust_bg);
        adjustStyleButton = (FrameLayout) findViewById(R.id.btn_adjust_style);
        adjustStickerButton = (FrameLayout) findViewById(R.id.btn_adjust_sticker);
        adjustTextButton = (FrameLayout) findViewById(R.id.btn_adjust_text);
        adjustScaleButton = (FrameLayout) findViewById(R.id.btn_adjust_scale);
        adjustBrushButton = (FrameLayout) findViewById(R.id.btn_adjust_brush);
        adjustButton = (FrameLayout) findViewById(R.id.btn_adjust);
        adjustSnapImage = (ImageView) findViewById(R.id.img_adjust_snap);
        styleImage = (ImageView) findViewById(R.id.img_adjust_style);
        bgImage = (ImageView) findViewById(R.id.img_adjust_bg);
        brushImage = (ImageView) findViewById(R.id.img_adjust_brush);
        stickerImage = (ImageView) findViewById(R.id.img_adjust_sticker);
        textImage = (ImageView) findViewById(R.id.img_adjust_text);
        // On small screens five of the adjust buttons get a fixed 60 x 40 dp size with weight 1,
        // so spare width in the row is shared equally between them. The brush and general adjust
        // buttons keep their layout sizes.
        if (CacheConfig.isSmallScreen()) {
            // One params object is shared by all five buttons, so changing it later would resize
            // all of them; the type assumes their parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(getContext(), 60.0f), ScreenUtils.dpToPx(getContext(), 40.0f));
            layoutParams.weight = 1.0f;
            adjustBgButton.setLayoutParams(layoutParams);
            adjustStyleButton.setLayoutParams(layoutParams);
            adjustStickerButton.setLayoutParams(layoutParams);
            adjustTextButton.setLayoutParams(layoutParams);
            adjustScaleButton.setLayoutParams(layoutParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // If one call throws, the trace is printed and the buttons after it keep their
            // previous background, while construction goes on.
            try {
                adjustBgButton.setBackgroundResource(R.drawable.ripple_bg);
                adjustStyleButton.setBackgroundResource(R.drawable.ripple_bg);
                adjustStickerButton.setBackgroundResource(R.drawable.ripple_bg);
                adjustTextButton.setBackgroundResource(R.drawable.ripple_bg);
                adjustScaleButton.setBackgroundResource(R.drawable.ripple_bg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void initRightViews() {

        cropButton = (FrameLayout) findViewById(R.id.btn_right_adjust_crop);
        flipButton = (FrameLayout) findViewById(R.id.btn_right_adjust_flip);
        snapButton = (FrameLayout) findViewById(R.id.btn_adjust_snap);
        mirrorButton = (FrameLayout) findViewById(R.id.btn_right_adjust_mirror);
        rotateButton = (FrameLayout) findViewById(R.id.btn_right_adjust_rotate);
        cropImage = (ImageView) findViewById(R.id.img_right_adjust_crop);
        mirrorImage = (ImageView) findViewById(R.id.img_right_adjust_mirror);
        flipImage = (ImageView) findViewById(R.id.img_right_adjust_flip);
        // Same id as adjustSnapImage, so both fields hold the same view.
        toolbarSnapImage = (ImageView) findViewById(R.id.img_adjust_snap);

        // Same small-screen sizing as the adjust group, here applied to all five right-side
        // buttons through one shared params object.
        if (CacheConfig.isSmallScreen()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(getContext(), 60.0f), ScreenUtils.dpToPx(getContext(), 40.0f));
            layoutParams.weight = 1.0f;
            snapButton.setLayoutParams(layoutParams);
            cropButton.setLayoutParams(layoutParams);
            flipButton.setLayoutParams(layoutParams);
            mirrorButton.setLayoutParams(layoutParams);
            rotateButton.setLayoutParams(layoutParams);
        }
        // The ripples here cover all five right-side buttons, on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cropButton.setBackgroundResource(R.drawable.ripple_bg);
            flipButton.setBackgroundResource(R.drawable.ripple_bg);
            snapButton.setBackgroundResource(R.drawable.ripple_bg);
            mirrorButton.setBackgroundResource(R.drawable.ripple_bg);
            rotateButton.setBackgroundResource(R.drawable.ripple_bg);
        }
    }
    private void init() {
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.layout_square_tool_bar, this, true);
        initAdjustViews();
        initRightViews();
    }

    public void resetFlipSelection() {
        // Same effect as setFlipSelected(false).
        flipButton.setSelected(false);
    }

    public boolean getBgSelected() {
        // Nothing in this class sets the background button's selected state, so the result
        // reflects what the owner or the layout set.
        return adjustBgButton.isSelected();
    }

    public boolean getFilpSelected() {
        return flipButton.isSelected();
    }

    public boolean getMirrorSelected() {
        return mirrorButton.isSelected();
    }

    public void setAdjustBgButtonClickListener(OnClickListener onClickListener) {
        adjustBgButton.setOnClickListener(onClickListener);
    }

    public void setAdjustBrushButtonClickListener(OnClickListener onClickListener) {
        adjustBrushButton.setOnClickListener(onClickListener);
    }

    public void setAdjustButtonClickListener(OnClickListener onClickListener) {
        adjustButton.setOnClickListener(onClickListener);
    }

    public void setAdjustCropButtonCliclListener(OnClickListener onClickListener) { cropButton.setOnClickListener(onClickListener);
    }

    public void setAdjustFlipButtonClickListener(OnClickListener onClickListener) {
        flipButton.setOnClickListener(onClickListener);
    }

    public void setAdjustMirrorButtonClickListener(OnClickListener onClickListener) {
        mirrorButton.setOnClickListener(onClickListener);
    }
    public void setAdjustRotateButtonClickListener(OnClickListener onClickListener) {
        rotateButton.setOnClickListener(onClickListener);
    }

    public void setAdjustScaleButtonClickListener(OnClickListener onClickListener) {
        adjustScaleButton.setOnClickListener(onClickListener);
    }

    public void setAdjustSnapButtonCliclListener(OnClickListener onClickListener) {
        snapButton.setOnClickListener(onClickListener);
    }

    public void setAdjustStickerButtonClickListener(OnClickListener onClickListener) {
        adjustStickerButton.setOnClickListener(onClickListener);
    }

    public void setAdjustStyleButtonClickListener(OnClickListener onClickListener) {
        adjustStyleButton.setOnClickListener(onClickListener);
    }

    public void setAdjustTextButtonClickListener(OnClickListener onClickListener) {
        adjustTextButton.setOnClickListener(onClickListener);
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setBtnStyleVisible(int visible) {
        adjustStyleButton.setVisibility(visible);
    }

    /**
     * The selected state is only recorded on the view; for example, setFlipSelected(true) makes
     * getFilpSelected return true.
     */
    public void setFlipSelected(boolean selected) {
        flipButton.setSelected(selected);
    }

    public void setMirrorSelected(boolean selected) {
        mirrorButton.setSelected(selected);
    }

    /**
     * A disabled style button ignores clicks, so its listener is not called.
     */
    public void setStyleEnable(boolean enabled) {
        adjustStyleButton.setEnabled(enabled);
    }

    public void setStyleIcon(int resId) {
        // 0 is not a valid resource id, so passing it leaves the current icon in place instead of
        // loading a resource.
        if (resId != 0) {
            styleImage.setImageResource(resId);
        }
    }
}
