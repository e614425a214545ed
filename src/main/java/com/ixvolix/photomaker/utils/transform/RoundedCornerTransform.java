/*
 * A Glide bitmap transformation that redraws each incoming bitmap into a same-size ARGB_8888
 * bitmap with rounded corners. Glide calls transform, which delegates to applyRoundCorners using
 * the pixel radius fixed at construction.
 */
package com.ixvolix.photomaker.utils.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornerTransform extends BitmapTransformation {
    private float cornerRadius;

    public RoundedCornerTransform(Context context, int dp) {
        // Density comes from the system resources rather than from the passed context; 8 dp at
        // density 2.0 gives a 16 px radius.
        float dpToPixels = Resources.getSystem().getDisplayMetrics().density;
        this.cornerRadius = (float) dp * dpToPixels;
    }

    private Bitmap applyRoundCorners(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        // A pooled bitmap of matching size is reused when Glide has one, and a new bitmap is
        // allocated only when the pool returns null.
        Bitmap roundedBitmap = pool.get(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (roundedBitmap == null) {
            roundedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle matches the source bounds, so the clamped shader maps source pixels one to
        // one and only the corner regions are left out.
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        return roundedBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                    int outHeight) {
        // The requested output size is ignored: the result keeps the source's size, and a null
        // source yields null.
        return applyRoundCorners(pool, toTransform);
    }

}
