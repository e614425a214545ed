/*
 * Loads sticker bitmaps from assets, from device files or through the parent source, and keeps a
 * static two-level cache for packs whose asset path contains "key". Those packs store their bytes
 * XOR-masked. preloadCache fills that cache once per process, keyed first by pack path and then by
 * asset path. The three-argument loadBitmap reads masked assets from that cache, decoding and
 * storing again any entry that is missing or recycled, and decodes directly when preload never
 * ran. getBitmap picks by kind: ONLINE defers to the parent, CACHE decodes a local file, and
 * anything else goes through the three-argument loadBitmap at sample size 2.
 */
package app.cache.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.cache.source.StickerSource;
import app.cache.type.StickerType;
import app.imagesource.ImageSource;
import app.imagesource.ResourceImageSource;
import app.log.Logger;

import com.ixvolix.photomaker.utils.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * @description: sticker列表的Item
 */
public class AssetItem extends ResourceImageSource {

    /**
     * Maps a pack path such as "stickers/lifekey" to a map from each asset path in that pack to
     * its decoded bitmap; it is null until preloadCache runs and is shared by all instances.
     */
    private static HashMap<String, HashMap> map;

    /**
     * Reads an asset whose bytes are XOR-masked and decodes it into a bitmap.
     */
    private static Bitmap decodeAsset(Resources resources, String filePath, BitmapFactory.Options opts) {
        // Returns null when opening, reading or decoding fails, since every exception is printed
        // and swallowed.
        Bitmap bitmap = null;
        try {
            InputStream inputstream = resources.getAssets().open(filePath);
            // The buffer is sized from available(), so this loop waits until the stream reports a
            // nonzero count before allocating.
            int available = inputstream.available();
            while (true) {
                if (available != 0) {
                    break;
                } else {
                    available = inputstream.available();
                }
            }
            byte[] b = new byte[available];
            int off = 0;
            // Each byte is XORed with the character 'c' to undo the mask before decoding; XOR is
            // its own inverse, so the same step both masks and unmasks.
            for (int i = inputstream.read(); i > -1; i = inputstream.read()) {
                b[off] = (byte) (i ^ 'c');
                off++;
            }
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, opts);
            inputstream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Caches the decoded bitmaps of every sticker type whose path contains "key".
     */
    public static void preloadCache(Context context) {
        // Works only on the first call; later calls return at once because map is already
        // non-null, even if earlier decodes stored null entries.
        if (null == map) {
            if (null == map) {
                map = new HashMap<>();
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 2;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // Turning inJustDecodeBounds back off makes these shared options decode full pixels,
            // halved in each dimension by sample size 2.
            opts.inJustDecodeBounds = false;

            StickerType[] items = StickerType.values();
            for (StickerType s : items) {
                // Among the declared types only LIFE and Fantasyneon have paths containing "key",
                // so only those two packs are decoded here.
                if (s.getPath().contains("key")) {
                    StickerSource source = new StickerSource(context, s);
                    HashMap sublist = new HashMap();
                    for (int i = 0; i < source.getCount(); i++) {
                        sublist.put(source.getSourceAt(i).getPath(), decodeAsset(context.getResources(), source.getSourceAt(i).getPath(), opts));
                    }
                    // The outer key is the pack path, which the three-argument loadBitmap later
                    // rebuilds from an asset path by cutting at its last slash.
                    map.put(s.getPath(), sublist);
                }
            }
        }
    }

    @Override
    public Bitmap getBitmap() {
        if (getKind() == ImageSource.SourceType.ONLINE) {
            return super.getBitmap();
        } else if (getKind() == ImageSource.SourceType.CACHE) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            newOpts.inSampleSize = 3;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;
            // CACHE items hold an absolute file path, as DIY stickers do, so the file is decoded
            // directly at sample size 3.
            return BitmapFactory.decodeFile(getPath(), newOpts);
        } else {
            return loadBitmap(getResources(), getPath(), 2);
        }
    }

    @Override
    public Bitmap loadBitmap() {
        // RES and ASSERT are matched on kind, but the CACHE branch tests sourceType, so an item
        // reaches that branch only when its sourceType is CACHE.
        if (kind == null) return null;
        if (kind == ImageSource.SourceType.RES) {
            return BitmapLoader.decodeResource(getResources(), resId);
        } else if (kind == ImageSource.SourceType.ASSERT) {
            return BitmapLoader.decodeAsset(getResources(), assetName, 1);
        } else if (sourceType == ImageSource.SourceType.CACHE) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            newOpts.inSampleSize = 3;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            newOpts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(getPath(), newOpts);
        } else {
            return super.loadBitmap();
        }
    }

    public Bitmap loadBitmap(Resources resources, String assetName, int insampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inSampleSize = insampleSize;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inJustDecodeBounds = false;

        Bitmap bitmap;
        // Assets whose path lacks "key" are stored unmasked and decode straight from the stream.
        if (!assetName.contains("key")) {
            bitmap = null;
            try {
                InputStream is = resources.getAssets().open(assetName);
                bitmap = BitmapFactory.decodeStream(is, null, opts);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        } else {
            // masked assets: served from the preloaded cache when it exists
            if (map != null) {
                // For "stickers/lifekey/a.png" this yields "stickers/lifekey", the outer key
                // preloadCache used.
                String path = assetName.substring(0, assetName.lastIndexOf("/"));
                bitmap = (Bitmap) map.get(path).get(assetName);
                // A missing or recycled bitmap is decoded again and written back so later calls
                // reuse it.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = decodeAsset(resources, assetName, opts);
                    map.get(path).put(assetName, bitmap);
                }
            } else {
                // Without a preloaded cache, the masked asset is decoded on every call and nothing
                // is stored.
                Logger.logExecute();
                bitmap = decodeAsset(resources, assetName, opts);
            }
            return bitmap;
        }
    }

}
