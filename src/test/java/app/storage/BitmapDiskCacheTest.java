/*
 * Checks that BitmapDiskCache.loadBitmap reads back both a file written by saveBitmapRaw and one
 * written by saveBitmapAsJpeg. The raw file must come back with its exact size and the blue pixel
 * in its far corner. The JPEG is checked only for width, since JPEG compression can shift colours.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDiskCacheTest {

    /** The crop screen writes raw pixels; the square editor reads them back with loadBitmap. */
    @Test
    public void loadBitmapReadsRawCacheFilesAndJpegs() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Pixel (29, 19) is the last pixel in row order.
        photo.setPixel(29, 19, Color.BLUE);

        // The name ends in .jpg although the pixels are written raw, so loadBitmap must read this
        // file without going by its extension.
        BitmapDiskCache.saveBitmapRaw(context, "ori_photo_maker.jpg", photo);
        Bitmap raw = BitmapDiskCache.loadBitmap(context, "ori_photo_maker.jpg");
        assertEquals(30, raw.getWidth());
        assertEquals(20, raw.getHeight());
        assertEquals(Color.BLUE, raw.getPixel(29, 19));

        BitmapDiskCache.saveBitmapAsJpeg(context, "bg_image_blur_cache0.jpg", photo);
        assertEquals(30, BitmapDiskCache.loadBitmap(context, "bg_image_blur_cache0.jpg").getWidth());
    }
}
