package app.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lib.core.app.media.output.save.SaveCallback;
import lib.core.app.media.output.save.SaveLocation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageDirsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static class Result implements SaveCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String path;
        Uri uri;
        Exception error;

        @Override
        public void onSuccess(String filePath, Uri uri) {
            this.path = filePath;
            this.uri = uri;
            done.countDown();
        }

        @Override
        public void onError(Exception e) {
            this.error = e;
            done.countDown();
        }
    }

    @Test
    public void savedBitmapIsARealJpegUnderTheAppFolder() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Result result = new Result();
        StorageDirs.saveBitmap(context, bitmap, SaveLocation.APPDIR, Bitmap.CompressFormat.JPEG, result);
        assertTrue(result.done.await(10, TimeUnit.SECONDS));

        assertNull(result.error);
        File file = new File(result.path);
        assertTrue(file.exists());
        assertTrue(result.path.endsWith(".jpg"));
        assertEquals(new File(StorageDirs.getRootDir(context), "PhotoMaker"), file.getParentFile());
        assertEquals(Uri.fromFile(file), result.uri);
        FileInputStream in = new FileInputStream(file);
        Bitmap back = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(30, back.getWidth());
        assertEquals(20, back.getHeight());
    }

    @Test
    public void missingOrRecycledBitmapIsReportedAsAnError() throws Exception {
        Result none = new Result();
        StorageDirs.saveBitmap(context, null, SaveLocation.APPDIR, Bitmap.CompressFormat.JPEG, none);
        assertTrue(none.done.await(10, TimeUnit.SECONDS));
        assertTrue(none.error instanceof IllegalArgumentException);
        assertNull(none.path);

        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        Result gone = new Result();
        StorageDirs.saveBitmap(context, recycled, SaveLocation.APPDIR, Bitmap.CompressFormat.PNG, gone);
        assertTrue(gone.done.await(10, TimeUnit.SECONDS));
        assertNotNull(gone.error);
    }
}
