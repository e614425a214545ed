/*
 * A panel that inflates an adjust layout holding a seek bar, a value label, a center title and
 * cancel and confirm buttons, and lets the owner wire listeners and push values into them. The
 * constructor runs initViews, so every setter can rely on the child views having been found. The
 * owner listens to the bar through setAdjust_seek_bar and echoes values back with setProgressText.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.view.SeekBarView;

public class Adjust200Panel extends FrameLayout {
    private FrameLayout cancelButton, enterButton;
    private TextView centerText, progressText;
    private SeekBarView seekBar;

    public Adjust200Panel(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates into this frame with attachToRoot true, so the findViewById calls below search the
     * new children; the ripple background is applied only on API 21 and later.
     */
    private void initViews() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_adjust200, this, true);
        this.progressText = (TextView) findViewById(R.id.txtProgress);
        this.progressText.setTypeface(PhotoMakerApplication.gothamTypeface);
        this.centerText = (TextView) findViewById(R.id.centertv);
        this.centerText.setTypeface(PhotoMakerApplication.gothamTypeface);
        LinearLayout layRoot = findViewById(R.id.root_layout);
        this.seekBar = (SeekBarView) findViewById(R.id.myseekbar);
        this.cancelButton = (FrameLayout) findViewById(R.id.btn_adjust_cancel);
        this.enterButton = (FrameLayout) findViewById(R.id.btn_adjust_enter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.enterButton.setBackgroundResource(R.drawable.ripple_bg);
            this.cancelButton.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    public void setProgressText(int progress) {
        // Concatenating with an empty string picks the CharSequence overload, because an int
        // passed straight to setText would be read as a string resource id. Example: 75 shows
        // "75".
        this.progressText.setText("" + progress);
    }

    public void setAdjust_seek_bar(SeekBarView.OnProgressChangeListener listener) {
        this.seekBar.setOnProgressChangeListener(listener);
    }

    public void setAdjust_seek_barProgress(int progress) {
        this.seekBar.setProgress(progress);
    }

    public void setBtn_adjust_cancel(OnClickListener onClickListener) {
        this.cancelButton.setOnClickListener(onClickListener);
    }

    public void setBtn_adjust_enter(OnClickListener onClickListener) {
        this.enterButton.setOnClickListener(onClickListener);
    }

    public void setCentertv(String text) {
        this.centerText.setText(text);
    }

    public void setProgress(int progress) {
        // Values above the bar's maximum are ignored and leave the bar where it was, unlike
        // setAdjust_seek_barProgress, which passes any value through.
        if (progress <= this.seekBar.getmax()) {
            this.seekBar.setProgress(progress);
        }
    }

    public void setRightdian(boolean show) {
        this.seekBar.setRightDot(show);
    }
}
