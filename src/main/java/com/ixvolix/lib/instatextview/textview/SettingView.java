/*
 * Lets the user set the text alignment and shadow direction of a TextFixedView. It inflates its
 * layout, then wires three alignment buttons and a ShadowSeekBar to that view. An alignment tap
 * applies the alignment at once and moves the highlight about 100 ms later through a main-thread
 * handler. Each seek bar slot maps to a ShadowPosition, and syncWithTextView copies the view's
 * current shadow and alignment back into the controls. setTextFixedView must be called before any
 * tap, slider change or sync, because every one of those paths reads the field directly.
 */
package com.ixvolix.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import common.lib.core.text.draw.ImageContainer.ShadowPosition;
import common.lib.core.text.draw.ImageContainer.TextAlign;
import app.util.prefs.ScreenUtils;

import com.ixvolix.lib.instatextview.edit.TextFixedView;
import com.ixvolix.lib.instatextview.utils.SelectorImageView;
import com.ixvolix.photomaker.R;

public class SettingView extends FrameLayout {

    private FrameLayout leftLayout, centreLayout, rightLayout;

    public SelectorImageView leftImg, centreImg, rightImg;

    private ShadowSeekBar shadowSeekBar;

    public TextFixedView textFixedView;

    /**
     * Bound to the main looper, so the delayed highlight updates run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the layout's children under it, which is what the
        // findViewById lookups below depend on.
        mInflater.inflate(R.layout.edit_setting_view, this, true);
        shadowSeekBar = (ShadowSeekBar) findViewById(R.id.shadow_seek_bar);
        leftLayout = (FrameLayout) findViewById(R.id.alignment_left_fl);
        centreLayout = (FrameLayout) findViewById(R.id.alignment_centre_fl);
        rightLayout = (FrameLayout) findViewById(R.id.alignment_right_fl);
        leftImg = (SelectorImageView) findViewById(R.id.alignment_left_img);
        centreImg = (SelectorImageView) findViewById(R.id.alignment_centre_img);
        rightImg = (SelectorImageView) findViewById(R.id.alignment_right_img);

        // The frame and the image inside it share one listener, so a tap anywhere in the cell has
        // the same effect.
        leftLayout.setOnClickListener(leftClickListener);
        leftImg.setOnClickListener(leftClickListener);
        centreLayout.setOnClickListener(centreClickListener);
        centreImg.setOnClickListener(centreClickListener);
        rightLayout.setOnClickListener(rightClickListener);
        rightImg.setOnClickListener(rightClickListener);

        leftImg.setImgPath("text/text_ui/img_alignment_left.png");
        leftImg.setImgPressedPath("text/text_ui/img_alignment_left_pressed.png");
        centreImg.setImgPath("text/text_ui/img_alignment_center.png");
        centreImg.setImgPressedPath("text/text_ui/img_alignment_center_pressed.png");
        rightImg.setImgPath("text/text_ui/img_alignment_right.png");
        rightImg.setImgPressedPath("text/text_ui/img_alignment_right_pressed.png");
        leftImg.loadImage();
        centreImg.loadImage();
        rightImg.loadImage();
        // Only a starting state; syncWithTextView replaces it with the text view's real alignment.
        leftImg.setSelected(true);

        // The seek bar posts this callback to the main handler after a slot change, with the new
        // slot index 0–9.
        shadowSeekBar.setListener(new ShadowSeekBar.PositionListener() {
            @Override
            public void onPositionChanged(int position) {
                applyShadowLayer(position);

            }
        });
    }

    /**
     * Slot index to shadow direction, going around from centre and top clockwise; for example,
     * slot 3 gives RIGHT_TOP. An index outside 0–9 changes nothing. syncWithTextView maps back by
     * enum ordinal, so the two agree only while ShadowPosition declares its constants in this same
     * order.
     */
    private void applyShadowLayer(int position) {
        switch(position) {
            case 0:
                textFixedView.setPaintShadowLayer(ShadowPosition.NONE);
                break;
            case 1:
                textFixedView.setPaintShadowLayer(ShadowPosition.CENTER);
                break;
            case 2:
                textFixedView.setPaintShadowLayer(ShadowPosition.TOP);
                break;
            case 3:
                textFixedView.setPaintShadowLayer(ShadowPosition.RIGHT_TOP);
                break;
            case 4:
                textFixedView.setPaintShadowLayer(ShadowPosition.RIGHT);
                break;
            case 5:
                textFixedView.setPaintShadowLayer(ShadowPosition.RIGHT_BOTTOM);
                break;
            case 6:
                textFixedView.setPaintShadowLayer(ShadowPosition.BOTTOM);
                break;
            case 7:
                textFixedView.setPaintShadowLayer(ShadowPosition.LEFT_BOTTOM);
                break;
            case 8:
                textFixedView.setPaintShadowLayer(ShadowPosition.LEFT);
                break;
            case 9:
                textFixedView.setPaintShadowLayer(ShadowPosition.LEFT_TOP);
                break;
        }
    }

    /**
     * Keeps exactly one alignment button highlighted; the left and right variants below follow the
     * same pattern.
     */
    private void selectCentreAlign() {
        leftImg.setSelected(false);
        centreImg.setSelected(true);
        rightImg.setSelected(false);
    }

    private OnClickListener centreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is realigned at once, while the button highlight is changed on a later
            // post. Quick taps each queue their own runnable, and the one that runs last decides
            // the highlight.
            textFixedView.setTextAlign(TextAlign.CENTER);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectCentreAlign();

                }
            }, 100);
        }
    };

    private void selectLeftAlign() {
        leftImg.setSelected(true);
        centreImg.setSelected(false);
        rightImg.setSelected(false);
    }

    private OnClickListener leftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextAlign.LEFT);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectLeftAlign();
                }
            }, 100);

        }
    };

    private void selectRightAlign() {
        leftImg.setSelected(false);
        centreImg.setSelected(false);
        rightImg.setSelected(true);
    }

    private OnClickListener rightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextAlign.RIGHT);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectRightAlign();
                }
            }, 100);
        }
    };

    /**
     * Pushes the drawer's state into the controls without notifying the seek bar's listener, so it
     * does not write anything back to the text view. setNowPosition gets the enum ordinal; if no
     * value matches, the slider stays where it is.
     */
    public void syncWithTextView() {
        ShadowPosition shadowPosition = textFixedView.getTextDrawer().getShadowPosition();
        for (int i = 0; i < ShadowPosition.values().length; i++) {
            if (shadowPosition == ShadowPosition.values()[i]) {
                shadowSeekBar.setNowPosition(i);
                break;
            }
        }

        TextAlign textAlign = textFixedView.getTextDrawer().getTextAlign();
        // An alignment outside these three cases leaves the buttons unchanged.
        switch(textAlign) {
            case LEFT:
                leftImg.setSelected(true);
                centreImg.setSelected(false);
                rightImg.setSelected(false);
                break;
            case CENTER:
                leftImg.setSelected(false);
                centreImg.setSelected(true);
                rightImg.setSelected(false);
                break;
            case RIGHT:
                leftImg.setSelected(false);
                centreImg.setSelected(false);
                rightImg.setSelected(true);
                break;
        }
    }

    /**
     * Runs on every size change, but only acts when ScreenUtils reports a screen width of 480 or
     * less, where it gives fixed dp heights to two rows and their labels. The casts require that
     * each of these views sits directly inside a LinearLayout.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (ScreenUtils.getScreenWidth(getContext()) <= 480) {
            View ll_1 = findViewById(R.id.ll_1);
            LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) ll_1.getLayoutParams();
            params_1.height = ScreenUtils.dpToPx(getContext(), 70.0F);
            ll_1.setLayoutParams(params_1);

            View text_1 = findViewById(R.id.text_1);
            LinearLayout.LayoutParams params_text_1 = (LinearLayout.LayoutParams) text_1.getLayoutParams();
            params_text_1.height = ScreenUtils.dpToPx(getContext(), 30.0F);
            text_1.setLayoutParams(params_text_1);

            View ll_2 = findViewById(R.id.ll_3);
            LinearLayout.LayoutParams params_2 = (LinearLayout.LayoutParams) ll_2.getLayoutParams();
            params_2.height = ScreenUtils.dpToPx(getContext(), 40.0F);
            ll_2.setLayoutParams(params_2);

            View text_2 = findViewById(R.id.text_2);
            LinearLayout.LayoutParams params_text_2 = (LinearLayout.LayoutParams) text_2.getLayoutParams();
            params_text_2.height = ScreenUtils.dpToPx(getContext(), 30.0F);
            text_2.setLayoutParams(params_text_2);
        }

    }

    /**
     * Must be called before the seek bar first draws, because onDraw indexes its bitmap array
     * without checking that the array exists.
     */
    public void reloadShadows() {
        shadowSeekBar.loadShadowBitmaps();
    }

    public void setTextFixedView(TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }
}
