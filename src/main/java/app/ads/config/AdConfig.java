/*
 * Holds one process-wide AdConfig that init creates once with a mode and getInstance hands out.
 * getInstance returns null until init has run, and later init calls are ignored, so the first mode
 * stays in effect. getAdUnitId looks a key up in an id table that is built on the first lookup,
 * but only in mode 0. In every other mode, every key yields null.
 */
package app.ads.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Quản lý AdId Key theo chế độ app.
 */
public class AdConfig {
    /**
     * Stays null until init is first called; every later caller gets this same object.
     */
    private static AdConfig instance;
    //key ad=id
    private HashMap<String, String> adUnitIds;
    //chế độ app; chỉ chế độ 0 có bảng id
    private int mode;

    /**
     * The constructor is private, so init is the only way to create the instance.
     */
    private AdConfig(int mode) {
        this.mode = mode;
    }

    /**
     * Only the first call has an effect: for example, init(0) followed by init(1) leaves mode at
     * 0.
     */
    public static void init(int mode) {
        if (instance == null) instance = new AdConfig(mode);
    }

    public static AdConfig getInstance() {
        return instance;
    }

    /**
     * Fills the table on the first call and returns that same map on each later call, so it is
     * built at most once.
     */
    private Map<String, String> loadAdUnitIds() {
        if (adUnitIds == null) {
            adUnitIds = new HashMap<>();
            adUnitIds.put("Appkey", "YOUR_ADMOB_APP_ID");
            adUnitIds.put("collageBannerkey", "YOUR_COLLAGE_BANNER_AD_UNIT_ID");
            adUnitIds.put("templateBannerkey", "YOUR_TEMPLATE_BANNER_AD_UNIT_ID");
            adUnitIds.put("galleryBannerkey", "YOUR_GALLERY_BANNER_AD_UNIT_ID");
            adUnitIds.put("editBannerkey", "YOUR_EDIT_BANNER_AD_UNIT_ID");
            adUnitIds.put("settingBannerkey", "YOUR_SETTING_BANNER_AD_UNIT_ID");
            adUnitIds.put("nativebanner_collage", "YOUR_NATIVE_COLLAGE_AD_UNIT_ID");
            adUnitIds.put("nativebanner_template", "YOUR_NATIVE_TEMPLATE_AD_UNIT_ID");
            adUnitIds.put("nativebanner_gallery", "YOUR_NATIVE_GALLERY_AD_UNIT_ID");
            adUnitIds.put("nativebanner_edit", "YOUR_NATIVE_EDIT_AD_UNIT_ID");
            adUnitIds.put("nativebanner_setting", "YOUR_NATIVE_SETTING_AD_UNIT_ID");
            adUnitIds.put("saveFullkey", "YOUR_SAVE_FULL_AD_UNIT_ID");
            adUnitIds.put("bg_xmas", "YOUR_BG_XMAS_AD_UNIT_ID");
            adUnitIds.put("bg_dessert", "YOUR_BG_DESSERT_AD_UNIT_ID");
            adUnitIds.put("bg_chaping", "YOUR_BG_CHAPING_AD_UNIT_ID");
            adUnitIds.put("sticker_last", "YOUR_STICKER_LAST_AD_UNIT_ID");
            adUnitIds.put("giftkey", "YOUR_GIFT_AD_UNIT_ID");
            adUnitIds.put("sticker_halloween", "YOUR_STICKER_HALLOWEEN_AD_UNIT_ID");
            adUnitIds.put("sticker_xmaspic", "YOUR_STICKER_XMASPIC_AD_UNIT_ID");
            adUnitIds.put("sticker_xmasfont", "YOUR_STICKER_XMASFONT_AD_UNIT_ID");
            adUnitIds.put("sticker_alien", "YOUR_STICKER_ALIEN_AD_UNIT_ID");
            adUnitIds.put("sticker_girlboss", "YOUR_STICKER_GIRLBOSS_AD_UNIT_ID");
            adUnitIds.put("sticker_thanks", "YOUR_STICKER_THANKS_AD_UNIT_ID");
            adUnitIds.put("sticker_autumn", "YOUR_STICKER_AUTUMN_AD_UNIT_ID");
            adUnitIds.put("sticker_headwear", "YOUR_STICKER_HEADWEAR_AD_UNIT_ID");
        }
        return adUnitIds;
    }

    /**
     * Trả về id Unit Ads theo key.
     */
    public String getAdUnitId(String key) {
        Map<String, String> unitIds = null;
        // For any mode other than 0, unitIds stays null and the method returns null without
        // building the table.
        if (mode == 0) unitIds = loadAdUnitIds();
        // In mode 0, a key missing from the table also gives null through Map.get.
        return unitIds == null ? null : unitIds.get(key);
    }
}
