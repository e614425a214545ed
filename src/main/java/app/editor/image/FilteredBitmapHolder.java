package app.editor.image;

import android.graphics.Bitmap;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.imagesource.BitmapCallback;
import app.imagesource.ImageSource;
import app.imagesource.ResourceImageSource;
import app.blur.BlurHelper;
import app.blur.task.FilterType;

/**
 * For FILTERED sources, getBitmap hands out the bitmap given to setSourceBitmap. Other sources
 * load from the resource path. filteredBitmap caches the blurred result.
 */
public class FilteredBitmapHolder extends ResourceImageSource {
    public Bitmap filteredBitmap = null;
    private FilterType filter = FilterType.NOFILTER;
    private Bitmap sourceBitmap = null;

    private void deliverBitmap(BitmapCallback callback, Bitmap bitmap) {
        this.filteredBitmap = bitmap;

        callback.onBitmapReady(bitmap);
    }

    public void setFilter(FilterType filter) {
        this.filter = filter;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * Non-FILTERED sources load a new bitmap on every call.
     */
    @Override public Bitmap getBitmap() {
        if(getSourceType() != ImageSource.SourceType.FILTERED) {
            return BitmapLoader.decodeAsset(getResources(), getPath());
        }

        enabled = true;

        return sourceBitmap;
    }

    /**
     * After recycling, the next requestBitmap runs the blur again.
     */
    public void recycleBitmap() {
        if(filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
    }

    /**
     * A cached result that is not recycled is delivered at once. Otherwise the blur runs while
     * holding the lock on sourceBitmap, and the result is cached before the callback runs. If
     * sourceBitmap is null or filtering throws, the callback receives null.
     */
    public void requestBitmap(final BitmapCallback callback) {
        if(filteredBitmap != null && !filteredBitmap.isRecycled()) {
            callback.onBitmapReady(filteredBitmap);

            return;
        }

        try {
            synchronized (sourceBitmap) {
                BlurHelper.blurByTypeCallback(context, sourceBitmap, filter, bitmap -> deliverBitmap(callback, bitmap));
            }
        } catch (Throwable ignored) {
            callback.onBitmapReady(null);
        }
    }

    public FilterType getFilter() {
        return filter;
    }
}
