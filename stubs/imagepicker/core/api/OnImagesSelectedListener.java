/*
 * Stand-in for the image picker library's selection callback (the library is not served).
 */
package imagepicker.core.api;

import java.util.List;

public interface OnImagesSelectedListener {
    void onImagesSelected(List<ImageItem> items);
}
