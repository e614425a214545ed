/*
 * A full-screen activity whose images link to a store page: four of them open the same package
 * page through StoreIntents, and the close image finishes the activity. onCreate hides the system
 * bars, sets fullscreen flags and then inflates the layout, and initViews attaches the click
 * handlers plus a press effect from setClickStyle.
 */
package com.ixvolix.newsticker.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvolix.photomaker.R;

import app.store.StoreIntents;

public class Imagedownload_ad extends AppCompatActivity {

    private ImageView topImage;
    private ImageView bigImage;
    private ImageView reteImage;
    private ImageView installImage;
    private ImageView playImage;
    private ImageView closeImage;
    private String targetPackage = null;

    private void initViews() {
        topImage = (ImageView) findViewById(R.id.topimg);
        bigImage = (ImageView) findViewById(R.id.bigimg);
        reteImage = (ImageView) findViewById(R.id.reteimg);
        installImage = (ImageView) findViewById(R.id.installimg);
        playImage = (ImageView) findViewById(R.id.playimg);
        closeImage = (ImageView) findViewById(R.id.closeimg);

        topImage.setOnClickListener(this::onTopImageClick);
        closeImage.setOnClickListener(this::onCloseClick);
        bigImage.setOnClickListener(this::onBigImageClick);
        reteImage.setOnClickListener(this::onReteImageClick);
        installImage.setOnClickListener(this::onInstallClick);

        // bigImage gets a click handler but no press effect.
        setClickStyle(topImage);
        setClickStyle(closeImage);
        setClickStyle(reteImage);
        setClickStyle(installImage);
    }

    private void onTopImageClick(View v) {
        StoreIntents.openStore(this, "com.ixvolix.mediadownloader");
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onBigImageClick(View v) {
        StoreIntents.openStore(this, "com.ixvolix.mediadownloader");
    }

    private void onReteImageClick(View v) {
        StoreIntents.openStore(this, "com.ixvolix.mediadownloader");
    }

    private void onInstallClick(View v) {
        StoreIntents.openStore(this, "com.ixvolix.mediadownloader");
    }

    /**
     * Dims a view to 60% opacity while pressed and restores full opacity on release or cancel;
     * returning false leaves the touch unconsumed, so the view's own click handling still runs.
     */
    public static void setClickStyle(View v) {
        if (v != null) {
            v.setOnTouchListener((v1, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v1.setAlpha(0.6F);
                        break;
                    case MotionEvent.ACTION_UP:
                        v1.setAlpha(1.0F);
                        break;
                    // Cancel also restores opacity, so a gesture taken over by a parent does not
                    // leave the view dimmed.
                    case MotionEvent.ACTION_CANCEL:
                        v1.setAlpha(1.0F);
                }

                return false;
            });
        }
    }

    /**
     * Sets a different raw visibility flag value on the decor view below API 19 than on 19 and up.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(4098);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system bars are hidden before setContentView, and FLAG_FULLSCREEN is then added on
        // top of that.
        hideSystemUi();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imagedownload_ad);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
