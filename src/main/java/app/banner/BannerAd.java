/*
 * Creates an AdView for an ad unit, adds it to a layout and requests one ad; destroy detaches,
 * releases and forgets it.
 */
package app.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * One banner ad view placed in a layout and loaded there.
 */
public class BannerAd {
    private AdView adView;

    public void load(Context context, ViewGroup layout, String adUnitId) {
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public AdView getAdView() {
        return adView;
    }

    public void destroy() {
        if (adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.destroy();
        // With the field cleared, a later destroy stops at the null check, and getAdView returns
        // null.
        adView = null;
    }
}
