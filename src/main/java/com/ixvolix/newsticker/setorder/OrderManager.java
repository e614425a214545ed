/*
 * Keeps the user's sticker category order as a comma-separated list of category indexes. The order
 * is cached in a static field and stored in private preferences under prefsName. initBanners fills
 * three parallel lists, so index i in the banner, selected-banner and sticker lists always
 * describes the same category, and every number in the order string is such an index. getOrder and
 * sanitizeOrder bring the stored order in line with the current category count, and saveOrder
 * writes it back. All state is static and shared by every caller.
 */
package com.ixvolix.newsticker.setorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import app.cache.item.CacheItem;
import app.cache.type.StickerType;
import app.imagesource.ImageSource;
import app.imagesource.ResourceImageSource;
import app.log.Logger;

import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class OrderManager {
    /**
     * Used both as the preferences file name and as the key of the order string.
     */
    public static String prefsName = "stcker";

    /**
     * Null until first read from preferences; saveOrder updates it only after a successful write.
     */
    private static String order;
    private static List<ResourceImageSource> stickerItems;
    private static List<Integer> bannerIds;
    private static List<Integer> selectedBannerIds;
    /**
     * Twenty indexes with no trailing comma. Strings built in this class end with a comma, which
     * split ignores.
     */
    private static String defaultOrder = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19";

    /**
     * Runs at most once per app version name. The version name is a boolean key that defaults to
     * true and is set to false after a completed pass. A stored order equal to the default is
     * skipped.
     */
    public static void sanitizeOrder(Context context) {
        if (order == null)
		    order = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(prefsName, defaultOrder);

        if (!order.equals(defaultOrder)) {
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                boolean needSyncOrder = pref.getBoolean(versionName, true);
                Logger.logObject(needSyncOrder);
                if (needSyncOrder) {
                    // Fills bannerIds if needed, since its size is the bound for valid indexes
                    // below.
                    getBannerIds(context);
                    String orderStr = order;
                    String[] fields = orderStr.split(",");
                    StringBuilder builder = new StringBuilder();
                    // Drops indexes past the last category: with 29 categories "0,5,31," becomes
                    // "0,5,". A non-numeric field throws, and the catch below leaves the version
                    // flag unset, so the pass runs again next time.
                    for (int i = 0; i < fields.length; i++) {
                        if (Integer.parseInt(fields[i]) < bannerIds.size()) {
                            builder.append(fields[i]);
                            builder.append(",");
                        }
                    }

                    order = builder.toString();
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(versionName, false);
                    editor.apply();

                    saveOrder(context, order);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds to all three lists together so their indexes stay aligned. setLayout is called on the
     * type itself, and OrderItem later reads the three indexes back through getLayout.
     */
    private static void addBanner(Context context, StickerType type, int banner, int bannerSelected, int[] layout) {
        type.setLayout(layout);
        bannerIds.add(banner);
        selectedBannerIds.add(bannerSelected);
        stickerItems.add(createSticker(context, "", "", type));
    }

	/**
	 * Runs initBanners on first call, which also rebuilds the other two lists; later calls return
	 * the same list.
	 */
	public static List<Integer> getBannerIds(Context context){
        if (bannerIds == null)
            initBanners(context);
		return bannerIds;
	}

    public static String getOrder(Context context) {
        if (order == null) {
            order = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(prefsName, defaultOrder);
            Logger.logExecute();
        }

        if (bannerIds == null)
            getBannerIds(context);

        if (!TextUtils.isEmpty(order) && bannerIds != null) {
            String[] fields = order.split(",");
            // Fewer fields than categories means categories were added. Their indexes, highest
            // first, are inserted just before the second field. With "0,1,2," and 5 categories,
            // ",1," becomes ",4,3,1,", giving "0,4,3,1,2,", which is saved and returned.
            if (fields.length < bannerIds.size()) {
                String replaceStr = "," + fields[1] + ",";
                StringBuilder builder = new StringBuilder();
                builder.append(",");
                for (int i = bannerIds.size() - 1; i >= fields.length; i--) {
                    builder.append(i);
                    builder.append(",");
                }

                order = order.replace(replaceStr, builder.toString() + fields[1] + ",");
                saveOrder(context, order);

                Logger.logObject(order);
                return order;
            } else if (fields.length > bannerIds.size()) {
                order = defaultOrder;
                getOrder(context);
            }
        }

        // An empty stored string falls back to the default and persists it.
        if (TextUtils.isEmpty(order)) {
            order = defaultOrder;
            saveOrder(context, order);
            getBannerIds(context);
        }
        return order;
    }

    public static List<ResourceImageSource> getStickerItems(Context context){
        if (stickerItems == null)
            initBanners(context);
        return stickerItems;
    }

    public static List<Integer> getSelectedBannerIds(Context context){
        if (selectedBannerIds == null)
            initBanners(context);
        return selectedBannerIds;
    }

	/**
	 * Rebuilds all three lists from scratch. Call order fixes each category's index, and saved
	 * order strings refer to those indexes. New categories therefore belong at the end, since
	 * getOrder only adds indexes at or past the stored field count. The int arrays are the preview
	 * layouts handed to addBanner.
	 */
	public static void initBanners(Context context){
        stickerItems = new ArrayList<>();
		bannerIds = new ArrayList<>();
        selectedBannerIds = new ArrayList<>();

		addBanner(context, StickerType.FOTO, R.drawable.banner_foto, R.drawable.banner_foto, new int[]{1, 16, 4});
        addBanner(context, StickerType.DOODLES, R.drawable.banner_doodles, R.drawable.banner_doodles_selected, new int[]{1,2,12});
        addBanner(context, StickerType.HALLOWEEN, R.drawable.banner_halloween, R.drawable.banner_halloween_selected, new int[]{16, 17, 23});
        addBanner(context, StickerType.WARMAUTUMN, R.drawable.banner_warmautumn, R.drawable.banner_warmautumn_selected, new int[]{2, 6, 8});
        addBanner(context, StickerType.SNAP, R.drawable.banner_popular, R.drawable.banner_popular_selected, new int[]{7, 27, 35});
        addBanner(context, StickerType.GOLDEN, R.drawable.banner_golden, R.drawable.banner_golden_selected, new int[]{7, 12, 15});
        addBanner(context, StickerType.GIRL, R.drawable.banner_girlspower, R.drawable.banner_girlspower_selected, new int[]{13, 16, 17});
        addBanner(context, StickerType.GIRLBOSS, R.drawable.banner_girlboss, R.drawable.banner_girlboss_selected, new int[]{2, 3, 6});
        addBanner(context, StickerType.QUEEN, R.drawable.banner_queen, R.drawable.banner_queen_selected, new int[]{2, 20, 24});
        addBanner(context, StickerType.STRANGE, R.drawable.banner_strange, R.drawable.banner_strange_selected, new int[]{2, 3, 5});
        addBanner(context, StickerType.FUNNYFACE, R.drawable.banner_funnyface, R.drawable.banner_funnyface_selected, new int[]{9, 17, 24});
        addBanner(context, StickerType.GIDDY, R.drawable.banner_giddylizer, R.drawable.banner_giddylizer_selected, new int[]{4, 19, 28});
        //text style
        addBanner(context, StickerType.TEXT, R.drawable.banner_text, R.drawable.banner_text_selected, new int[]{10, 32, 35});
        addBanner(context, StickerType.ROUND, R.drawable.banner_round, R.drawable.banner_round_selected, new int[]{7, 12, 23});
        addBanner(context, StickerType.STICKY, R.drawable.banner_sticky, R.drawable.banner_sticky_selected, new int[]{8, 14, 25});
        addBanner(context, StickerType.YUMMY, R.drawable.banner_yummy, R.drawable.banner_yummy_selected, new int[]{4, 11, 22});
        addBanner(context, StickerType.CUTE, R.drawable.banner_cute, R.drawable.banner_cute_selected, new int[]{1, 18, 45});
        addBanner(context, StickerType.FRESH, R.drawable.banner_fresh, R.drawable.banner_fresh_selected, new int[]{3, 30, 35});
        addBanner(context, StickerType.AMOJI, R.drawable.banner_amoji, R.drawable.banner_amoji_selected, new int[]{3, 29, 32});
        addBanner(context, StickerType.CARTOON, R.drawable.banner_cartoon, R.drawable.banner_cartoon_selected, new int[]{5, 9, 22});
        addBanner(context, StickerType.LIFE, R.drawable.banner_life, R.drawable.banner_life_selected, new int[]{2, 9, 12});
        addBanner(context, StickerType.Fantasyneon, R.drawable.banner_fantasyneon, R.drawable.banner_fantasyneon_selected, new int[]{4, 16, 22});
        addBanner(context, StickerType.Prettynumber, R.drawable.banner_prettynumber, R.drawable.banner_prettynumber_selected, new int[]{10, 21, 2});
        addBanner(context, StickerType.Thanksgiving, R.drawable.banner_thanksgiving, R.drawable.banner_thanksgiving_selected, new int[]{1, 5, 11});
        addBanner(context, StickerType.XMASFONT, R.drawable.banner_xmasfont, R.drawable.banner_xmasfont_selected, new int[]{9, 12, 21});
        addBanner(context, StickerType.XMASPIC, R.drawable.banner_xmaspic, R.drawable.banner_xmaspic_selected, new int[]{6, 10, 17});
        addBanner(context, StickerType.HEADWEAR, R.drawable.banner_headwear_selected, R.drawable.banner_headwear_selected, new int[]{1, 16, 28});
        addBanner(context, StickerType.NEWYEAR, R.drawable.banner_newyear, R.drawable.banner_newyear, new int[]{1, 4, 24});
        addBanner(context, StickerType.EMOJI, R.drawable.banner_emoji, R.drawable.banner_emoji_selected, new int[]{4, 8, 73});
	}

    /**
     * Builds an asset-backed cache item tagged with the category. The only call here passes empty
     * strings for name and path, and SetOrderActivity reads back only getCategory.
     */
    private static CacheItem createSticker(Context context, String assetName, String path, StickerType category) {
        CacheItem assets = new CacheItem();
        assets.setContext(context);
        assets.setKind(ImageSource.SourceType.ASSERT);
        assets.setSourceType(ImageSource.SourceType.ASSERT);
        assets.setAssetName(path);
        assets.setPath(path);
        assets.setLabel(assetName);
        assets.setCategory(category);
        return assets;
    }

    /**
     * Writes with commit so the result is known. On success the cache takes the written value. On
     * failure a toast is shown, the cache keeps its old value and false is returned.
     */
    public static boolean saveOrder(Context context, String order) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(prefsName, order);
        if (editor.commit()) {

            OrderManager.order = order;
            return true;
        }

        Toast.makeText(context, R.string.errortoast, Toast.LENGTH_SHORT).show();
        Logger.logObject(order);
        return false;
    }
}
