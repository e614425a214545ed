/*
 * A single-method callback that hands a bitmap to its implementer.
 */
package app.gpu.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap filtered);
}
