/*
 * Supplies bitmaps for background choices, either decoded from an asset or filled with a single
 * color, and also keeps a BackgroundType mode and a name. getBitmap and loadBitmap pick decode
 * sample sizes from the application's memory flags. For any other source type they fall back to
 * the parent ResourceImageSource.
 */
package app.gallery.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.imagesource.ImageSource;
import app.imagesource.ResourceImageSource;

import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.widget.background.BackgroundType;

public class ImageItem extends ResourceImageSource {
    /**
     * Stays COLOR until setColorMode changes it.
     */
    private BackgroundType colorMode = BackgroundType.COLOR;
    private String name;
    private int color;

    private boolean compressed = false;


    @Override
    public Bitmap getBitmap() {
        if (getSourceType() == ImageSource.SourceType.ASSERT) {
            // Larger sample sizes on devices with less memory
            if (PhotoMakerApplication.lowMemory) {
                return  BitmapLoader.decodeAsset(getResources(), getPath(), 4);
            } else if (PhotoMakerApplication.mediumMemory) {
                return BitmapLoader.decodeAsset(getResources(), getPath(), 2);
            }
            // compressed only matters when neither memory flag is set: it gives 4, otherwise full
            // size 1. If both flags are set, lowMemory is tested first and wins with 4.
            return BitmapLoader.decodeAsset(getResources(), getPath(), compressed ? 4 : 1);
        } else if (kind == ImageSource.SourceType.COLOR) {
            // A 100 by 100 ARGB_8888 bitmap, 40,000 bytes, filled with color.
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            return bitmap;
        }

        return super.getBitmap();
    }

    @Override
    public Bitmap loadBitmap() {
        // With no kind set there is nothing to load, so null is returned.
        if (kind == null) return null;

        if (kind == ImageSource.SourceType.ASSERT) {
            if (PhotoMakerApplication.lowMemory) {
                // Here assetName is decoded rather than getPath(). Sample size 2 applies only when
                // lowMemory is set; mediumMemory has no effect in this method.
                return BitmapLoader.decodeAsset(getResources(), assetName, 2);
            }
            return BitmapLoader.decodeAsset(getResources(), assetName, 1);
        } else if (kind == ImageSource.SourceType.COLOR) {
            // A 20 by 20 fill, smaller than the 100 by 100 one in getBitmap.
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            return bitmap;
        }

        return super.loadBitmap();
    }

    public BackgroundType getColorMode() {
        return colorMode;
    }

    public String getName() {
        return name;
    }

    public void setColorMode(BackgroundType mode) {
        colorMode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
