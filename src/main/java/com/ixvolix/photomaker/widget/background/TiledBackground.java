/*
 * Makes an entry's bitmap by decoding its asset and repeating it as a tile across a new square
 * canvas, 800 pixels a side or 600 on small screens.
 */
package com.ixvolix.photomaker.widget.background;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.gallery.models.ImageItem;

import com.ixvolix.photomaker.activity.CacheConfig;

public class TiledBackground extends ImageItem {
    @Override
    public Bitmap loadBitmap() {
        int wh = 800;
        if (CacheConfig.isSmallScreen()) {
            wh = 600;
        }

        Bitmap bmp = BitmapLoader.decodeAsset(
                getResources(), assetName);
        // RGB_565 has no alpha channel. If decoding fails, the paint has no shader and drawPaint
        // fills the square with the paint's default black.
        Bitmap result = Bitmap.createBitmap(wh, wh,
                Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        if (bmp != null && !bmp.isRecycled()) {
            paint.setShader(new BitmapShader(bmp, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT));
        }
        paint.setAntiAlias(true);
        new Canvas(result).drawPaint(paint);
        paint.setShader(null);
        // The decoded tile is recycled only after drawing is done, when the shader no longer needs
        // it.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();

        }
        return result;
    }

}
