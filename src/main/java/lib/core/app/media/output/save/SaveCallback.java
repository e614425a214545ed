package lib.core.app.media.output.save;

import android.net.Uri;

/** Result of StorageDirs.saveBitmap, called on its worker thread. */
public interface SaveCallback {
    void onSuccess(String filePath, Uri uri);

    void onError(Exception e);
}
