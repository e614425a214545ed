/*
 * Keeps one Google Mobile Ads interstitial loading in the background and shows it on request,
 * starting the Imagedownload_ad activity instead when no ad is ready. getInstance passes
 * homeBackKey before the constructor assigns it, so with its initial empty value the first load
 * uses saveKey. Callers set pendingShow and adDismissedListener. When an ad closes, or fails while
 * pendingShow is true, the flag is reset and the listener fires once. After a close, or after a
 * failure with a code outside 0 to 3 and nothing pending, another load is requested.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ads.config.AdConfig;
import app.log.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.newsticker.activity.Imagedownload_ad;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

public class InterstitialAdManager {
    public static String saveKey = "";
    public static String homeBackKey = "";
    private static InterstitialAdManager instance;
    private InterstitialAd interstitialAd;
    private Context context;
    /**
     * Set by callers waiting on an ad. It is cleared by the close or failure callback that
     * releases them.
     */
    public boolean pendingShow = false;
    public AdDismissedListener adDismissedListener;

    private InterstitialAdManager(String adUnitId) {
        context = PhotoMakerApplication.appContext;
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {}
        });
        saveKey = AdConfig.getInstance().getAdUnitId("saveFullkey");
        homeBackKey = AdConfig.getInstance().getAdUnitId("homebackkey");
        loadInterstitial((adUnitId == null || adUnitId.isEmpty()) ? saveKey : adUnitId);
    }

    public static InterstitialAdManager getInstance() {
        synchronized (InterstitialAdManager.class) {
            if (instance == null) {
                instance = new InterstitialAdManager(homeBackKey);
            }
            return instance;
        }
    }

    /**
     * Discards the previous ad object and builds a new one with a fresh listener. The listener
     * reads pendingShow and adDismissedListener at callback time, so later changes to them still
     * apply.
     */
    private void loadInterstitial(String adMobId) {
        interstitialAd = null;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adMobId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A shown ad no longer reports loaded, so this starts the next load before the
                // waiting caller is notified.
                requestAdIfNeeded();
                if (pendingShow) {
                    pendingShow = false;
                    Logger.logExecute();
                    if(adDismissedListener != null)
                        adDismissedListener.onDismissed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.logObject(errorCode);
                // A pending caller is released on failure too, so it does not wait for a close
                // that will not come. On this branch no retry is made.
                if(pendingShow) {
                    pendingShow = false;
                    Logger.logExecute();
                    if(adDismissedListener != null)
                        adDismissedListener.onDismissed();
                } else if (errorCode != 0 && errorCode != 1 && errorCode != 2 && errorCode != 3) {
                    // no retry on internal error (0), invalid request (1), network error (2) or no fill (3)
                    requestAdIfNeeded();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only when fully loaded. Any exception is reported as an Error analytics event
     * carrying its message.
     */
    public void showInterstitial() {
        try {
            if(interstitialAd!=null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Intent intent = new Intent(context,Imagedownload_ad.class);
                // The application context has no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Logger.logWithTag("TAG", "The interstitial wasn't loaded yet.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("minterstitialAd_error", e.getMessage());
            FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
        }
    }

    public void requestAdIfNeeded() {
        // Skips the request while one is already in flight, or when an ad is ready, so loads never
        // overlap.
        if(interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * A different id rebuilds the ad object and starts a load with it. The same id keeps the
     * current ad untouched.
     */
    public void setAdUnitId(String adUnitId) {
        if(interstitialAd != null && !interstitialAd.getAdUnitId().equals(adUnitId)) {
            loadInterstitial(adUnitId);
        }
    }

    public interface AdDismissedListener{
        void onDismissed();
    }

}
