/*
 * Shows the legal text screen. The back view finishes the activity, and the three text views get
 * PhotoMakerApplication.gothamTypeface.
 */
package com.ixvolix.photomaker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.base.activity.BaseActivity;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

/**
 * 展示法律信息文本的界面
 */
public class LegalActivity extends BaseActivity {
    private void closeActivity(View v) {
        this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_legal);
        this.findViewById(R.id.seting_back).setOnClickListener(v -> this.closeActivity(v));
        TextView[] textViews = new TextView[3];
        textViews[0] = (TextView) this.findViewById(R.id.text_1);
        textViews[1] = (TextView) this.findViewById(R.id.text_2);
        textViews[2] = (TextView) this.findViewById(R.id.text_3);
        int i = 0;
        int count = 3;
        // The count must match the three views looked up above; adding a text view means growing
        // the array and the count together.
        while (i < count) {
            TextView view = textViews[i];
            view.setTypeface(PhotoMakerApplication.gothamTypeface);
            ++i;
        }
    }
}
