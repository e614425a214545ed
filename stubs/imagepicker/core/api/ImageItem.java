/*
 * Stand-in for the image picker library's picked-item type (the library is not served): the
 * members the gallery calls, nothing else.
 */
package imagepicker.core.api;

import android.net.Uri;

public class ImageItem {
    private final Uri uri;

    public ImageItem(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
