/*
 * Implementers must handle both the inherited onBitmap and onFilteredBitmap.
 */
package app.gpu.callback;

import android.graphics.Bitmap;

public interface BitmapResultCallback extends BitmapCallback {
    void onFilteredBitmap(Bitmap filtered);
}
