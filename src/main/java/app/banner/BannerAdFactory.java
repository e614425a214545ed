package app.banner;

/**
 * Makes the banner ad that AdBannerManager shows when no native ad loads.
 */
public class BannerAdFactory {
    public static Object create() {
        return new BannerAd();
    }
}
