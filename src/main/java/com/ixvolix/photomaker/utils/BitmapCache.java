/*
 * Process-wide holder, created on the first getInstance call, for a string-keyed map of bitmaps, a
 * main-thread Handler and size settings derived from the memory class and CacheConfig. clear()
 * recycles the stored bitmaps and empties the map under the map's lock.
 */
package com.ixvolix.photomaker.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.util.prefs.ScreenUtils;

import com.ixvolix.photomaker.activity.CacheConfig;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import java.util.LinkedHashMap;

public class BitmapCache {

    private int maxSize = 128;
    public int cacheSize;
    private boolean enabled = true;
    public final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<>();
    public Handler handler;

    private static BitmapCache instance;

    private BitmapCache() {
        handler = new Handler(Looper.getMainLooper());
        cacheSize = computeCacheSize();
        // Above 1440 the limit doubles to 256, and below 900 caching is turned off. Values from
        // 900 to 1440 keep the limit at 128 with caching enabled.
        if (CacheConfig.computeCacheSize() > 1440) {
            maxSize = 256;
        } else if (CacheConfig.computeCacheSize() < 900) {
            enabled = false;
        }
    }

    private int computeCacheSize() {
        // Integer division, so a memory class of 256 gives 51.
        return ScreenUtils.getMemoryClass(PhotoMakerApplication.appContext) / 5;
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Bitmaps are recycled before the map is emptied, so any other holder of them can no longer
     * draw them.
     */
    public void clear() {
        synchronized (cache) {
            for (Bitmap bitmap : cache.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            cache.clear();
        }
    }
}
