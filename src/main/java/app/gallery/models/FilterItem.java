/*
 * Wraps one filter choice as an image source: it holds the shared input bitmap, runs its
 * FilterType over that bitmap on request and caches the result. Callers set sourceBitmap before
 * calling loadBitmap. For FILTERED items, getBitmap returns the unfiltered input. recycleBitmap
 * drops the cached result, so the next loadBitmap filters again.
 */
package app.gallery.models;

import android.graphics.Bitmap;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.blur.BlurHelper;
import app.blur.task.FilterType;
import app.imagesource.BitmapCallback;
import app.imagesource.ImageSource;
import app.imagesource.ResourceImageSource;

public class FilterItem extends ResourceImageSource {
    /**
     * Stays NOFILTER until setFilterType is called.
     */
    private FilterType filterType = FilterType.NOFILTER;

    public Bitmap filteredBitmap = null;

    private Bitmap sourceBitmap = null;

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }


    @Override
    public Bitmap getBitmap() {
        if (getSourceType() != ImageSource.SourceType.FILTERED) {
            return BitmapLoader.decodeAsset(getResources(), getPath());
        } else {
            // Asking a FILTERED item for its bitmap also marks it enabled.
            enabled = true;
            return sourceBitmap;
        }
    }

    public void recycleBitmap() {
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
    }

    /**
     * A cached, unrecycled result is delivered at once. If sourceBitmap is null or filtering
     * throws, the callback receives null.
     */
    public void loadBitmap(BitmapCallback callback) {

        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            callback.onBitmapReady(filteredBitmap);
        } else {

            try {
                // Locking on the source bitmap serializes filter calls from items that share the
                // same input. The lock is held only while blurByTypeCallback runs.
                synchronized (sourceBitmap) {

                    BlurHelper.blurByTypeCallback(context, sourceBitmap, filterType, bitmap -> deliverBitmap(callback, bitmap));
                }
            } catch (Throwable ignored) {
                callback.onBitmapReady(null);
            }
        }
    }

    private void deliverBitmap(BitmapCallback callback, Bitmap bitmap) {
        // The result is cached before the callback runs, so a loadBitmap issued from inside the
        // callback gets it at once.
        filteredBitmap = bitmap;
        callback.onBitmapReady(bitmap);
    }

    public FilterType getFilterType() {
        return filterType;
    }


}
