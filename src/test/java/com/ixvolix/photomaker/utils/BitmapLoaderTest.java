/*
 * Tests, under Robolectric with native graphics, how BitmapLoader decodes photos, assets and URIs,
 * and how BitmapUtils and BitmapLoader scale, crop, flip and fit bitmaps. Test pictures are made
 * in code. halves paints a red left half and a blue right half. photo saves that picture as a
 * 400x200 JPEG in the cache directory, optionally tagged with an EXIF orientation. reddish and
 * bluish classify single pixels, so rotation, crop and flip can be checked by sampling a few
 * points. The async test pumps the main looper with idleUntil until both callbacks have delivered.
 */
package com.ixvolix.photomaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import com.shared.lib.image.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    /**
     * Robolectric's application context; its cache directory holds every file the tests write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** w x h, left half red, right half blue. */
    private static Bitmap halves(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.RED);
        // The split is at w / 2f, so in the 400-wide photo the red covers x 0 to 200 and the blue
        // covers 200 to 400.
        c.drawRect(0, 0, w / 2f, h, p);
        p.setColor(Color.BLUE);
        c.drawRect(w / 2f, 0, w, h, p);
        return b;
    }

    private File photo(String name, String exifOrientation) throws Exception {
        File f = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // JPEG at quality 95 shifts colours slightly, which is why reddish and bluish test ranges
        // rather than exact values.
        halves(400, 200).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // With null no EXIF is written, so the file carries no orientation tag and loads upright.
        if (exifOrientation != null) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
            // saveAttributes rewrites the file on disk; without it the tag would only live in this
            // ExifInterface object.
            exif.saveAttributes();
        }
        return f;
    }

    private static boolean reddish(int c) {
        // The limits 200 and 60 leave room for compression and scaling blur: pure red (255, 0, 0)
        // passes, while a red-blue mix at the seam, such as (128, 0, 128), fails both checks.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean bluish(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    @Test
    public void pickedPhotoIsSubsampledToTheSizeAndTurnedByItsExif() throws Exception {
        // The 400x200 photo with a target of 100 is expected back as 200x100, so here the target
        // ends up as the shorter side and the aspect ratio of 2:1 is kept.
        Bitmap plain = BitmapLoader.loadScaled(context, Uri.fromFile(photo("plain.jpg", null)), 100);
        assertEquals(200, plain.getWidth());
        assertEquals(100, plain.getHeight());

        // EXIF orientation 6 is the standard code for a 90 degree clockwise turn, so the loaded
        // 200x100 image must become 100x200.
        Bitmap turned = BitmapLoader.loadScaled(context, Uri.fromFile(photo("turned.jpg", "6")), 100);
        // 90 degrees clockwise: the red left half comes to the top.
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // (50, 20) lies near the top and (50, 180) near the bottom of the 100x200 result, one
        // sample in each half.
        assertTrue(reddish(turned.getPixel(50, 20)));
        assertTrue(bluish(turned.getPixel(50, 180)));
    }

    @Test
    public void loadersGiveNullForMissingAssetsAndUnreadableUris() {
        // Each call below must return null rather than throw: missing asset paths, a null
        // Resources or path, a content authority no provider serves, and a file URI whose file was
        // never written.
        assertNull(BitmapLoader.decodeAsset(context.getResources(), "no/such/asset.png"));
        assertNull(BitmapLoader.decodeAsset(context.getResources(), "1", 2));
        assertNull(BitmapLoader.decodeAsset(null, "homebg/loadingbc.jpg"));
        assertNull(BitmapLoader.decodeAsset(context.getResources(), null, 1));
        assertNull(BitmapLoader.decodeResource(null, 1));
        assertNull(BitmapLoader.loadScaled(context, Uri.parse("content://com.nobody.here/images/1"), 100));
        assertNull(BitmapLoader.loadScaled(context, Uri.fromFile(new File(context.getCacheDir(), "gone.jpg")), 100));
    }

    @Test
    public void transformsNeverHandBackTheSource() {
        Bitmap src = halves(200, 100);
        // Even a scale to the bitmap's own size must return a new object and leave the source
        // usable.
        Bitmap same = BitmapUtils.scale(src, 200, 100);
        assertNotSame(src, same);
        assertFalse(src.isRecycled());
        // Centre crop to a square keeps the middle: red on the left, blue on the right.
        Bitmap square = BitmapUtils.scale(src, 50, 50);
        assertEquals(50, square.getWidth());
        assertEquals(50, square.getHeight());
        assertTrue(reddish(square.getPixel(10, 25)));
        assertTrue(bluish(square.getPixel(40, 25)));
        assertNull(BitmapUtils.scale(null, 10, 10));

        // Downscaling to the width the bitmap already has still yields a copy.
        Bitmap down = BitmapLoader.downscale(src, 200);
        assertNotSame(src, down);
        // A limit of 16 turns 200x100 into 16x8, keeping the 2:1 ratio.
        Bitmap tiny = BitmapLoader.downscale(src, 16);
        assertEquals(16, tiny.getWidth());
        assertEquals(8, tiny.getHeight());

        // With false the source is left alive; the mirrored copy has blue on the left and red on
        // the right.
        Bitmap flipped = BitmapLoader.flipHorizontal(src, false);
        assertNotSame(src, flipped);
        assertTrue(bluish(flipped.getPixel(10, 50)));
        assertTrue(reddish(flipped.getPixel(190, 50)));
        assertFalse(src.isRecycled());

        // Unlike the calls above, passing true here recycles the source, and the result has
        // exactly the asked 60x120 even though the source is landscape.
        Bitmap fitted = BitmapLoader.fitBitmap(60, 120, src, true);
        assertNotSame(src, fitted);
        assertEquals(60, fitted.getWidth());
        assertEquals(120, fitted.getHeight());
        assertTrue(src.isRecycled());
    }

    /**
     * Background loads post their results to the main looper, which Robolectric only runs when
     * idled. This loops idle plus a 10 ms sleep up to 500 times, about five seconds, and stops as
     * soon as count results have arrived.
     */
    private static void idleUntil(List<?> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void asyncLoadsDeliverOnTheMainThread() throws Exception {
        final List<Object> results = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        Uri good = Uri.fromFile(photo("async.jpg", null));
        // Each callback records whether it ran on the main looper and stores the literal "null"
        // for a null bitmap so the failure still counts as a result.
        BitmapLoader.loadAsync(context, good, 100, bitmap -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            results.add(bitmap == null ? "null" : bitmap);
        });
        // The request form stores its arguments; the callback may come after load and before start.
        BitmapLoader request = new BitmapLoader();
        request.load(context, Uri.parse("content://com.nobody.here/images/2"), 100);
        request.setCallback(bitmap -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            results.add(bitmap == null ? "null" : bitmap);
        });
        request.start();
        // Waits for both the good load and the failing request before asserting.
        idleUntil(results, 2);

        assertEquals(2, results.size());
        assertTrue(onMain.get(0));
        assertTrue(onMain.get(1));
        assertEquals(200, ((Bitmap) results.get(0)).getWidth());
        // assertSame works because both "null" literals are the same interned string.
        assertSame("null", results.get(1));
    }
}
