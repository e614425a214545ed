package app.imagesource;

import android.graphics.Bitmap;

/**
 * Single-method callback taking the ready bitmap. This interface sets no rule on thread or null.
 */
public interface BitmapCallback{
    /**
     * 图片就绪时调用
     * @param bitmap 图片
     */
    void onBitmapReady(Bitmap bitmap);
}
