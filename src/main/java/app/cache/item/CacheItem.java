/*
 * Supplies bitmaps for the home screen banners and carries the StickerType each banner stands for;
 * asset images are decoded at a reduced size on devices with a small per-app memory class.
 */
package app.cache.item;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.cache.type.StickerType;
import app.imagesource.ImageSource;
import app.imagesource.ResourceImageSource;

import com.ixvolix.photomaker.utils.BitmapLoader;

/**
 * @description: app首页的Banner
 */
public class CacheItem extends ResourceImageSource {
    /**
     * Stored only for callers to read back; BannerSource sets HISTORY or DIY.
     */
    private StickerType category;

    @Override
    public Bitmap getBitmap() {
        // getMemoryClass reports the per-app heap limit in megabytes; at 64 or below, assets
        // decode at sample size 2, otherwise at full size.
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        boolean lower64 = memoryClass <= 64;
        if (getKind() == ImageSource.SourceType.ONLINE) {
            return super.getBitmap();
        } else if (getKind() == ImageSource.SourceType.CACHE) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            newOpts.inSampleSize = 3;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;
            // CACHE kind means getPath is a file on the device, decoded at sample size 3.
            return BitmapFactory.decodeFile(getPath(), newOpts);
        } else {
            return BitmapLoader.decodeAsset(getResources(), getPath(),  lower64? 2 : 1);
        }
    }

    @Override
    public Bitmap loadBitmap() {
        // ASSERT items are decoded with BitmapLoader's default sizing; other kinds go to the
        // parent.
        if (kind == ImageSource.SourceType.ASSERT) {
            return BitmapLoader.decodeAsset(getResources(), assetName);
        } else {
            return super.loadBitmap();
        }
    }

    public StickerType getCategory() {
        return category;
    }

    public void setCategory(StickerType category) {
        this.category = category;
    }

}
