/*
 * Splash screen: onStart decodes the background and logo into two image views, using factor 2 for
 * the background on low memory. onResume schedules openHome for 2000 ms later, and openHome starts
 * HomeActivity and finishes this screen. onStop cancels the pending jump, so the next onResume
 * starts the full wait again. All keys are swallowed until then, and onDestroy recycles both
 * images.
 */
package com.ixvolix.photomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import app.core.base.activity.BaseActivity;
import com.ixvolix.photomaker.utils.BitmapLoader;
import com.ixvolix.photomaker.utils.ImageRecycler;
import app.sticker3.StickerHistory;
import app.cache.type.StickerType;
import app.log.Logger;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.view.ActivityStyler;

/**
 * 加载页面：显示背景与 Logo，延时后进入主页面。
 */
public class LoadingActivity
        extends BaseActivity {
    private ImageView loadIcon;
    private ImageView rootImage;
    private Handler handler = new Handler(Looper.getMainLooper());

    // 延时结束后进入主页面
    private void onLoadingDone() {
        this.openHome();
    }

    // 绑定视图
    public void bindViews() {
        this.loadIcon = (ImageView) this.findViewById(R.id.load_icon);
        this.rootImage = (ImageView) this.findViewById(R.id.rootimg);
    }

    // 进入主页面
    public void openHome() {
        // Finishing right after the start removes the splash from the back stack, so Back on the
        // home screen cannot return here.
        Intent intent = new Intent(this.getApplicationContext(), HomeActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_loading);
        // Gets the StickerHistory instance with the application context before the home screen
        // opens.
        StickerHistory.getInstance(this.getApplicationContext());
        for (StickerType stickerType : StickerType.values()) {
        }
        this.bindViews();
        ActivityStyler.applyStyle(this);
    }

    @Override
    public void onDestroy() {
        ImageRecycler.recycleImage(this.loadIcon);
        ImageRecycler.recycleImage(this.rootImage);
        super.onDestroy();
    }

    /**
     * 屏蔽所有按键
     *
     * @return 始终返回 true
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.prepareWindow();
        // The 2000 ms delay counts from each onResume; a jump still pending from an earlier
        // resume is dropped, so home opens once.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(() -> this.onLoadingDone(), 2000L);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bitmap bitmap = PhotoMakerApplication.lowMemory ? BitmapLoader.decodeAsset(this.getResources(), "homebg/loadingbc.jpg", 2) : BitmapLoader.decodeAsset(this.getResources(), "homebg/loadingbc.jpg");
        Bitmap logoBitmap = BitmapLoader.decodeAsset(this.getResources(), "homebg/photomaker_logo.png.png");
        // A failure while setting the bitmaps is only logged, and the timer set in onResume still
        // opens the home screen.
        try {
            this.rootImage.setImageBitmap(bitmap);
            this.loadIcon.setImageBitmap(logoBitmap);
            Logger.logObject(Runtime.getRuntime().totalMemory());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Dropping the callback keeps openHome from firing while this screen is in the background.
        this.handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
