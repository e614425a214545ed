/*
 * Places an ad into a caller's container view: a Google Mobile Ads native ad first, then a banner
 * when the native load fails or the device runs API 22, plus a bundled offline image shown in
 * place of the banner. loadNativeAd is the entry point, and both its failure path and its API 22
 * path go through showBannerOrFallback, which starts loadBanner and adds the offline image at
 * once. The banner, the offline ImageView and the context are static, so at most one of each
 * exists across all containers. A banner that loads removes the image, and a banner that fails
 * adds it back. appContext must be set, by getInstance or loadNativeAd, before the other static
 * methods run.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.banner.BannerAd;
import app.banner.BannerAdFactory;
import com.ixvolix.photomaker.utils.BitmapLoader;
import com.ixvolix.photomaker.utils.ImageRecycler;
import app.log.Logger;
import app.store.StoreIntents;
import app.util.prefs.ScreenUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.CacheConfig;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

public class AdBannerManager {
    private static AdBannerManager instance;
    private static BannerAd bannerAd;
    public Boolean bannerShown = false;
    /**
     * One shared offline image. Null means it has not been built yet, or that it was recycled
     * after a banner loaded. Otherwise it is reused by detaching it from its previous parent.
     */
    public static ImageView offlineBanner;
    /**
     * Application context filled by the constructor, or lazily by loadNativeAd. Every view this
     * class builds or inflates is created from it rather than from an activity.
     */
    public static Context appContext;
    private AdBannerManager() {

        appContext = PhotoMakerApplication.appContext;
    }

    /**
     * Lazily creates the single instance under the class lock. Creating it is also what first
     * fills appContext.
     */
    public static AdBannerManager getInstance() {
        synchronized (AdBannerManager.class) {
            if (instance == null) {
                instance = new AdBannerManager();
            }
            return instance;
        }
    }

    /**
     * Replaces any earlier banner: the old one is destroyed before a new one is made, so only one
     * banner holds resources at a time. Its listener shows the offline image in the same layout on
     * failure and takes it away on success.
     */
    private static void loadBanner(final ViewGroup layout, String adUnitId) {

        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        bannerAd = (BannerAd) BannerAdFactory.create();
        try {
            bannerAd.load(appContext, layout, adUnitId);
            bannerAd.getAdView().setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.logObject("bannerfaile=======" + errorCode);
                    showOfflineBanner(layout);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(offlineBanner != null) {
                        try {
                            layout.removeView(offlineBanner);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The bitmap is recycled, so this ImageView must not be shown again.
                        // Clearing the field makes the next showOfflineBanner build a fresh one.
                        ImageRecycler.recycleImage(offlineBanner);
                        offlineBanner = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showOfflineBanner(layout);
        }
    }

    /**
     * nativeAdId drives the native request. bannerAdId is used only when that request is skipped
     * or fails.
     */
    public static void loadNativeAd(final FrameLayout nativeLayout, String nativeAdId, String bannerAdId) {
        if (appContext==null)
            appContext = PhotoMakerApplication.appContext;
        // On API 22 exactly, no native ad is requested at all and the banner path runs instead.
        if (isLollipopMr1()) {
            showBannerOrFallback(nativeLayout, bannerAdId);
        } else {
            // The completion callback is empty, and the native request below is built right away
            // without waiting for initialization to finish.
            MobileAds.initialize(appContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {

                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setAdChoicesPlacement(2).build();
            AdLoader.Builder builder = new AdLoader.Builder(appContext, nativeAdId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Inflated with a null parent, so the template root's own layout params are
                    // not applied and the container's defaults are used.
                    final UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(appContext)
                            .inflate(R.layout.activity_template_banneradmode, null);
                    populateNativeAd(unifiedNativeAd, unifiedNativeAdView);
                    // Clearing the container first means a later successful load replaces the
                    // earlier ad instead of stacking under it.
                    nativeLayout.removeAllViews();
                    nativeLayout.addView(unifiedNativeAdView);
                    nativeLayout.setVisibility(View.VISIBLE);
                    // Setting the same params object again requests a new layout pass for the
                    // container.
                    FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) nativeLayout.getLayoutParams();
                    nativeLayout.setLayoutParams(fl);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logger.logObject("nativefaile"+errorCode);
                    // A native failure falls through to the banner path with the same container,
                    // so the offline image shows there as well.
                    showBannerOrFallback(nativeLayout, bannerAdId);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.build();
            adLoader.loadAd(adRequest);
        }
    }

    /**
     * Builds the image only once: screen-wide, with a height of the size50 dimension converted to
     * pixels, centered, decoded from the bundled jpg, and opening a store page when tapped. Later
     * calls detach it before adding it again. If it has no parent, the cast of a null parent
     * throws, the exception is caught, and the add below still runs.
     */
    public static void showOfflineBanner(ViewGroup layout) {
        if(offlineBanner == null) {
            offlineBanner = new ImageView(appContext);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(appContext), ScreenUtils.toPx(appContext, appContext.getResources().getDimension(R.dimen.size50)));
            fl.gravity = Gravity.CENTER;
            offlineBanner.setLayoutParams(fl);
            Bitmap bitmap = BitmapLoader.decodeAsset(appContext.getResources(), "ad/offline_banner.jpg", (CacheConfig.isSmallScreen()?2:1));
            offlineBanner.setImageBitmap(bitmap);
            offlineBanner.setOnClickListener((v)-> StoreIntents.openStore(appContext, "com.example.mediadownloader"));
        } else {
            try {
                ((ViewGroup)offlineBanner.getParent()).removeView(offlineBanner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        layout.addView(offlineBanner);
    }

    /**
     * Looks up each template child view, registers it with the ad view and fills it, then calls
     * setNativeAd after all of them are set. Missing assets hide their views. An absent
     * call-to-action or icon is GONE, and an absent icon also makes the price slot INVISIBLE.
     */
    public static void populateNativeAd(UnifiedNativeAd nativeAd, final UnifiedNativeAdView view) {

        view.setHeadlineView(view.findViewById(R.id.ad_headline));
        ((TextView) view.getHeadlineView()).setText(nativeAd.getHeadline());
        view.setBodyView(view.findViewById(R.id.ad_body));
        view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
        view.setIconView(view.findViewById(R.id.ad_app_icon));
        // The price slot is registered to the zhanwei view and never gets text. Its visibility
        // changes only when the icon is missing.
        view.setPriceView(view.findViewById(R.id.zhanwei));
        view.setStarRatingView(view.findViewById(R.id.ad_stars));
        view.setAdvertiserView(view.findViewById(R.id.ad_advertiser));

        if (nativeAd.getCallToAction() == null) {
            view.getCallToActionView().setVisibility(View.GONE);
            Logger.logObject("CallToAction(Button)is null ");
        } else {
            view.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) view.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            view.getIconView().setVisibility(View.GONE);
            view.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) view.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            view.getIconView().setVisibility(View.VISIBLE);
        }

        // Advertiser and star rating are alternatives: stars are set only when the advertiser is
        // absent, and body only when it is present. For example, an ad with an advertiser and no
        // body shows the advertiser, leaves the body INVISIBLE, and leaves the stars at their
        // layout default.
        if (nativeAd.getAdvertiser()==null) {
            view.getAdvertiserView().setVisibility(View.GONE);
            Logger.logObject("advertiser(url) is null");
            if (nativeAd.getStarRating()==null) {
                view.getStarRatingView().setVisibility(View.GONE);
                Logger.logObject("star is null");
            } else {
                ((RatingBar) view.getStarRatingView()).setRating(
                        nativeAd.getStarRating().floatValue());
                view.getStarRatingView().setVisibility(View.VISIBLE);
            }
        } else {
            ((TextView) view.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            view.getAdvertiserView().setVisibility(View.VISIBLE);
            if (nativeAd.getBody()==null) {
                Logger.logObject("body (jian jie) is null");
                // INVISIBLE rather than GONE keeps the body's space in the template.
                view.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                view.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) view.getBodyView()).setText(nativeAd.getBody());
            }
        }

        view.setNativeAd(nativeAd);
    }

    /**
     * True only on API level 22, not on later levels.
     */
    private static boolean isLollipopMr1() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Starts the banner and immediately puts the offline image in the same container, so the space
     * is filled until the banner listener removes the image on a successful load.
     */
    public static void showBannerOrFallback(ViewGroup rootView, String adUnitId) {
            try {
                loadBanner(rootView, adUnitId);
                showOfflineBanner(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}
