/*
 * Shows a panel of three export quality radio buttons tied to a size persisted under the
 * export_size preferences. On construction, initViews reads the stored size, checks the matching
 * button and mirrors the value into the static CacheConfig.cacheSize. Later checks go through
 * onQualityChecked, which both persists and mirrors the choice. The cancel button shares whatever
 * click listener is set on the view itself.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.prefs.PrefsUtil;
import app.util.prefs.ScreenUtils;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.CacheConfig;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

public class QualityPickerView extends FrameLayout {

    public QualityPickerView(Context context) {
        this(context, null);
    }

    public QualityPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QualityPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_quality, this, true);
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.group);
        RadioButton radioBtnMini = (RadioButton) this.findViewById(R.id.radio_mini);
        RadioButton radioBtnMiddle = (RadioButton) this.findViewById(R.id.radio_middle);
        RadioButton radioBtnLarge = (RadioButton) this.findViewById(R.id.radio_large);
        // Any stored size other than the small or medium value, including the base fallback from
        // getSize, checks the large button and uses the base size.
        int size = 0;
        if (this.getSize() == CacheConfig.smallCacheSize) {
            radioBtnMini.setChecked(true);
            size = CacheConfig.smallCacheSize;
        } else if (this.getSize() == CacheConfig.mediumCacheSize) {
            radioBtnMiddle.setChecked(true);
            size = CacheConfig.mediumCacheSize;
        } else {
            radioBtnLarge.setChecked(true);
            size = CacheConfig.baseCacheSize;
        }
        // Merely constructing the view overwrites the shared CacheConfig.cacheSize with the stored
        // choice.
        CacheConfig.cacheSize=size;

        TextView cancelBtn = (TextView) this.findViewById(R.id.btn_quality_cancel);
        cancelBtn.setTypeface(PhotoMakerApplication.gothamTypeface);
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setTypeface(PhotoMakerApplication.gothamTypeface);
        radioBtnMiddle.setTypeface(PhotoMakerApplication.gothamTypeface);
        radioBtnMini.setTypeface(PhotoMakerApplication.gothamTypeface);
        radioBtnLarge.setTypeface(PhotoMakerApplication.gothamTypeface);

        // Registered after the initial setChecked, so the startup check does not trigger a
        // preference write.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onQualityChecked(radioBtnMiddle, radioBtnMini, group, checkedId));

        LinearLayout content = (LinearLayout) this.findViewById(R.id.content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        // The panel is 69.4% of the screen width, and its height is 0.92 of that width. On a 1080
        // px screen, 1080 × 0.694 = 749.52 truncates to 749, and 749 × 0.92 = 689.08 truncates to
        // 689.
        params.width = (int) (ScreenUtils.getScreenWidth(this.getContext()) * 0.694F);
        params.height = (int) (params.width * 0.92F);
        content.setLayoutParams(params);
    }

    /**
     * Any id that is neither the middle nor the mini button, which means the large one, maps to
     * the base size.
     */
    private void onQualityChecked(RadioButton radioBtnMiddle, RadioButton radioBtnMini, RadioGroup group, int checkedId) {
        int size;
        if (checkedId == radioBtnMiddle.getId()) {
            saveSize(CacheConfig.mediumCacheSize);
            size = CacheConfig.mediumCacheSize;
        } else if (checkedId == radioBtnMini.getId()) {
            saveSize(CacheConfig.smallCacheSize);
            size = CacheConfig.smallCacheSize;
        } else {
            saveSize(CacheConfig.baseCacheSize);
            size = CacheConfig.baseCacheSize;
        }
        CacheConfig.cacheSize=size;
    }

    /**
     * A stored 0 is treated as unset and replaced with the base size; otherwise the preference is
     * read a second time and returned.
     */
    private int getSize() {
        int width = 0;
        if (PrefsUtil.getInt2(getContext(), "export_size", "size") == 0) {
            width = CacheConfig.baseCacheSize;
        } else {
            width = PrefsUtil.getInt2(getContext(), "export_size", "size");
        }
        return width;
    }

    public void saveSize(int size) {
        PrefsUtil.putInt(getContext(), "export_size", "size", size);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        this.findViewById(R.id.btn_quality_cancel).setOnClickListener(listener);
    }
}
