package lib.core.app.media.output.save;

/** Where StorageDirs.saveBitmap puts a picture: APPDIR is the app's folder under the storage root. */
public enum SaveLocation {
    APPDIR
}
