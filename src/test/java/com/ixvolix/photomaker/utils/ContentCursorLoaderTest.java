/*
 * Checks that ContentCursorLoader returns null when no provider answers the images query or when
 * the table has no rows. With two photos in TestMediaStore it must return both rows with the
 * newest date_added first.
 */
package com.ixvolix.photomaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentCursorLoaderTest {

    private ContentCursorLoader loader(Context context) {
        // Asks for the id and file path of images larger than 100000 bytes, sorted by date_added
        // descending.
        return new ContentCursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.SIZE + ">?", new String[]{"100000"}, "date_added DESC");
    }

    @Test
    public void noProviderOrNoRowsGiveNullAndRowsComeNewestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No media provider answers: the query returns null and so does the load.
        assertNull(loader(context).loadInBackground());

        // Installs the in-memory provider under the media authority; from here on queries reach an
        // empty table.
        TestMediaStore.register();
        // An empty result also comes back as null, not as an empty cursor.
        assertNull(loader(context).loadInBackground());

        File dir = new File(context.getExternalFilesDir(null), "DCIM/Camera");
        // Dates 100 and 200 decide the order; both files pass the size filter because addPhoto
        // writes large noisy JPEGs.
        TestMediaStore.addPhoto(context, dir, "old.jpg", 100);
        TestMediaStore.addPhoto(context, dir, "new.jpg", 200);
        Cursor cursor = loader(context).loadInBackground();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // Column 1 is DATA in the projection, and the first row must be the photo with date_added
        // 200.
        assertEquals(new File(dir, "new.jpg").getAbsolutePath(), cursor.getString(1));
        cursor.close();
    }
}
