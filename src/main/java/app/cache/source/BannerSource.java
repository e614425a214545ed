/*
 * Builds the ordered banner list: an optional history banner, then an optional DIY banner, then
 * sticker items arranged by the saved order string. All work happens in the constructor; getCount
 * and getSourceAt only read the finished list.
 */
package app.cache.source;

import android.content.Context;

import app.cache.item.AssetItem;
import app.cache.item.CacheItem;
import app.cache.type.StickerType;
import app.imagesource.ImageSource;
import app.imagesource.ResourceImageSource;
import app.imagesource.provider.ImageSourceProvider;
import app.sticker3.StickerHistory;

import com.ixvolix.newsticker.setorder.OrderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 添加banner
 */
public class BannerSource implements ImageSourceProvider {
    /**
     * stickers holds every item from OrderManager; banners is the list callers see.
     */
    private List<ResourceImageSource> stickers, banners;

    public BannerSource(Context context, boolean isHasDiy, boolean isHasHistory) {
        banners = new ArrayList<>();
        List<AssetItem> historys = StickerHistory.getInstance(context).loadHistory();
        // The history banner is added only when the flag is set and history has at least one
        // entry; the list is still empty here, so index 0 just makes it first.
        if (isHasHistory && historys != null && historys.size() > 0) banners.add(0, createBanner(context, "banner_history", "banner/img_recent.jpg", StickerType.HISTORY));
        if (isHasDiy) banners.add(createBanner(context, "banner_diy", "banner/img_diy.jpg", StickerType.DIY));
        stickers = OrderManager.getStickerItems(context);
        // The order is a comma-separated list of integer indexes into stickers; for "2,0,5" with
        // three stickers, items 2 and 0 are appended in that order and 5 is skipped.
        String[] resorts = OrderManager.getOrder(context).split(",");
        for (String r : resorts) {
            if (Integer.valueOf(r) < stickers.size()) banners.add(stickers.get(Integer.valueOf(r)));
        }
    }

    /**
     * Banners use bundled asset images, so kind and sourceType are both ASSERT and the asset name
     * also serves as the path.
     */
    private CacheItem createBanner(Context context, String name, String path, StickerType type) {
        CacheItem item = new CacheItem();
        item.setContext(context);
        item.setKind(ImageSource.SourceType.ASSERT);
        item.setSourceType(ImageSource.SourceType.ASSERT);
        item.setAssetName(path);
        item.setPath(path);
        item.setLabel(name);
        item.setCategory(type);
        return item;
    }

    @Override
    public ImageSource getSourceAt(int index) {
        return banners.get(index);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

}
