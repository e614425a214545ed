/*
 * Plays a rewarded video ad for unlocking a sticker pack or background, with two fallbacks: an
 * interstitial ad, then a full-screen promo popup. onCreate picks the ad unit and the return mode
 * from the intent, starts the rewarded load and builds the interstitial. From then on the ad
 * callbacks drive the flow: each ad is shown as soon as it loads, and a failed rewarded load goes
 * to the interstitial path. An earned reward, a closed interstitial or a closed popup ends in
 * returnToCaller. That call either hands RESULT_OK back to the caller or opens StickerForNew with
 * the sticker key.
 */
package com.ixvolix.newsticker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.log.Logger;
import app.store.StoreIntents;
import app.ads.config.AdConfig;
import app.cache.type.StickerType;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.photomaker.R;

public class RewardedActivity extends Activity implements RewardedVideoAdListener {
    /**
     * Obtained and given its listener in onCreate; onPause, onResume and onDestroy forward the
     * lifecycle to it.
     */
    private RewardedVideoAd rewardedVideoAd;
    private View progressView;

    /**
     * Chosen in onCreate, from the sticker type's unlock key or from the background key.
     */
    private String rewardedAdUnitId;

    public InterstitialAd interstitialAd;

    private String appKey;

    private String interstitialAdUnitId;

    /**
     * Set only by onRewarded and read when the video closes, to decide between returning a result
     * and finishing.
     */
    private boolean rewardEarned = false;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * True for the background flow, which reports RESULT_OK to the caller. onCreate sets it false
     * for the sticker flow, which opens StickerForNew instead.
     */
    boolean resultMode = true;
    /**
     * Holds the "stickerkey" extra, or in the background flow the "bgkey" extra that replaces it.
     */
    String stickerKey;

    /**
     * These ids are read at construction, before onCreate. The interstitial unit defaults to the
     * "sticker_last" entry, and onCreate swaps it for "bg_chaping" in the background flow.
     */
    public RewardedActivity() {
        this.appKey = AdConfig.getInstance().getAdUnitId("Appkey");
        this.interstitialAdUnitId = AdConfig.getInstance().getAdUnitId("sticker_last");
    }

    /**
     * Only creates and configures the interstitial; no ad is requested here. A load starts only
     * through showInterstitialAd after the rewarded video fails to load.
     */
    private void setupInterstitialAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initStatus) {
            }
        });
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {

                super.onAdClosed();
                // A closed interstitial counts as success and returns to the caller, whether or
                // not a reward was earned.
                returnToCaller();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.logWithTag("RewardedActivity", "onAdFailedToLoad: code=======" + errorCode);
                // A network error ends the screen with a toast and no result, because the popup
                // would not help offline. Any other error code shows the local promo popup
                // instead.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Toast.makeText(RewardedActivity.this, R.string.checknet, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showPopupAd();
                }
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The interstitial is shown as soon as its load completes.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Dismissing the promo popup is treated like finishing an ad, so the caller still gets its
     * result or the sticker screen.
     */
    private void closePopup(View view) {
        popupWindow.dismiss();
        returnToCaller();

    }


    /**
     * Each of the four promo images opens the store page for the same fixed package.
     */
    private void onTopImageClicked(View view) {
        StoreIntents.openStore(this, "com.example.mediadownloader");
    }

    private void onBigImageClicked(View view) {
        StoreIntents.openStore(this, "com.example.mediadownloader");
    }

    private void onReteImageClicked(View view) {

        StoreIntents.openStore(this, "com.example.mediadownloader");
    }

    private void onInstallImageClicked(View view) {
        StoreIntents.openStore(this, "com.example.mediadownloader");
    }

    /**
     * The rewarded video is shown later, from onRewardedVideoAdLoaded. The analytics event records
     * only that a request was made.
     */
    private void loadRewardedAd() {
        rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        Bundle param = new Bundle();
        param.putString("VideoAd", "create");
        firebaseAnalytics.logEvent("Click_Options", param);
    }

    /**
     * When nothing is loaded yet, this starts the load, and the listener's onAdLoaded shows the ad
     * once it arrives.
     */
    private void showInterstitialAd() {

        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build()); // 加载插页广告
        }

        // 显示广告
        interstitialAd.show();
    }

    private void fallbackToInterstitial() {
        showInterstitialAd(); // 回退到插页广告
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Bundle param = new Bundle();
        param.putString("VideoAd", "onRewarded");
        firebaseAnalytics.logEvent("Click_Options", param);
        // Closing the video after this point makes onRewardedVideoAdClosed call returnToCaller.
        rewardEarned = true;
    }

    /**
     * Example: with stickerkey "X", resultMode is false, so StickerForNew starts with extra
     * "AppMeasurement.Param.TYPE" = "X", which its applyRewardUnlock reads. With only a bgkey, the
     * caller receives RESULT_OK. Both paths finish this activity.
     */
    public void returnToCaller() {
        if (resultMode) {
            setResult(RESULT_OK); // 返回成功
        } else {
            Intent intent = new Intent(this, com.ixvolix.newsticker.activity.StickerForNew.class);

            Logger.logObject(stickerKey);
            intent.putExtra("AppMeasurement.Param.TYPE", stickerKey);

            startActivity(intent);
        }
        finish(); // 关闭当前 Activity，返回调用方
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_rewarded);
        progressView = findViewById(R.id.proll);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initStatus) {
            }
        });
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // A non-empty "stickerkey" selects the sticker flow; otherwise the background flow is
        // used.
        stickerKey = getIntent().getStringExtra("stickerkey");
        if (!TextUtils.isEmpty(stickerKey))  //贴图
        {
            // StickerType.valueOf throws IllegalArgumentException if the key is not a constant
            // name of that enum.
            rewardedAdUnitId = AdConfig.getInstance().getAdUnitId(StickerType.valueOf(stickerKey).getUnlockKey());

            Bundle createparam = new Bundle();
            createparam.putString("Click_chargeAd", rewardedAdUnitId);
            firebaseAnalytics.logEvent("Click_Options", createparam);
            resultMode = false;
        } else  //背景

        {
            // In the background flow the "bgkey" value itself is the lookup name for the rewarded
            // unit.
            stickerKey = getIntent().getStringExtra("bgkey");
            rewardedAdUnitId = AdConfig.getInstance().getAdUnitId(stickerKey);
            interstitialAdUnitId = AdConfig.getInstance().getAdUnitId("bg_chaping");
        }
        // setupInterstitialAd has to run in onCreate as well, because
        // onRewardedVideoAdFailedToLoad uses interstitialAd through fallbackToInterstitial.
        loadRewardedAd();
        setupInterstitialAd();
    }

    @Override
    public void onDestroy() {
        // Removing the interstitial listener stops a late callback from calling returnToCaller or
        // finish on a destroyed activity.
        rewardedVideoAd.destroy(this);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        rewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Bundle param = new Bundle();
        param.putString("VideoAd", "AdClosed");
        firebaseAnalytics.logEvent("Click_Options", param);
        // Closing without a reward finishes with no result set and without opening the sticker
        // screen.
        if (rewardEarned) {
            returnToCaller(); // 正常关闭时返回结果
        } else {
            finish();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e("RewardedActivity", "onRewardedVideoAdFailedToLoad: code========" + errorCode);
        Bundle param = new Bundle();
        param.putString("VideoAd", "AdFailedcode========" + errorCode);
        firebaseAnalytics.logEvent("Click_Options", param);
        // The interstitial is the next fallback, and its own load failure can in turn lead to the
        // promo popup.
        fallbackToInterstitial(); // 调用备用广告方法
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logger.logWithTag("RewardedActivity", "onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The video is shown as soon as it loads, and progressView stays visible until playback
        // starts.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Bundle param = new Bundle();
        param.putString("VideoAd", "AdOpened");
        firebaseAnalytics.logEvent("Click_Options", param);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.e("RewardedActivity", "onRewardedVideoCompleted: ");
    }

    @Override
    public void onRewardedVideoStarted() {
        progressView.setVisibility(View.GONE);
    }

    PopupWindow popupWindow;
    View popupView;

    /**
     * The popup is inflated once and reused on later calls. It fills the screen with a transparent
     * background, its close image returns to the caller, and the other images open the store.
     */
    public void showPopupAd() {
        if (popupWindow == null) {
            // 加载布局文件
            popupView = LayoutInflater.from(this).inflate(R.layout.imagedownload_ad, null);
            // 创建 PopupWindow
            popupWindow = new PopupWindow(popupView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            // 设置各个点击事件
            View closeImage = popupView.findViewById(R.id.closeimg);
            closeImage.setOnClickListener(view -> closePopup(view));

            View topImage = popupView.findViewById(R.id.topimg);
            topImage.setOnClickListener(view -> onTopImageClicked(view));

            View bigImage = popupView.findViewById(R.id.bigimg);
            bigImage.setOnClickListener(view -> onBigImageClicked(view));

            View reteImage = popupView.findViewById(R.id.reteimg);
            reteImage.setOnClickListener(view -> onReteImageClicked(view));

            View installImage = popupView.findViewById(R.id.installimg);
            installImage.setOnClickListener(view -> onInstallImageClicked(view));
        }

        // 在界面中央显示广告. The popup is anchored to this screen's window; its own unattached
        // view has no window token to show in.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
