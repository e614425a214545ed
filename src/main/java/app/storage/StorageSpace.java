/*
 * Reports free space, in kilobytes, on the volume holding the app's storage root, or 0 when
 * external storage is not mounted.
 */
package app.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import app.core.storage.StorageDirs;

public class StorageSpace {
    // Returns kilobytes.
    private static long availableKilobytesLegacy(StatFs stat) {
        long bytesPerBlock = stat.getBlockSize();
        long blocksPerFile = stat.getBlockCount();
        long blocksAvailable = stat.getAvailableBlocks();
        // The block size is widened to long first, so the product is computed in long: 4096-byte
        // blocks times 1000 available blocks gives 4000 KB.
        return bytesPerBlock * blocksAvailable/1024;
    }

    // Returns kilobytes.
    @TargetApi(18)
    private static long availableKilobytesApi18(StatFs stat) {
        long bytesPerBlock = stat.getBlockSizeLong();
        long blocksAvailable = stat.getAvailableBlocksLong();
        return blocksAvailable * bytesPerBlock / 1024;
    }

    public static long getAvailableSpace(Context context) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state))       return 0;
        StatFs stat = new StatFs(StorageDirs.getRootDir(context).getPath());
        // Uses the long getters from API 18 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return availableKilobytesApi18(stat);

        return availableKilobytesLegacy(stat);
    }
}
