// Stand-in for the mobile ads SDK's rewarded video (ad network not rebuilt): a load posts
// onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL); no video is ever loaded or shown.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.handler.post(() -> {
            if (this.listener != null) {
                this.listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        this.listener = null;
        this.handler.removeCallbacksAndMessages(null);
    }
}
