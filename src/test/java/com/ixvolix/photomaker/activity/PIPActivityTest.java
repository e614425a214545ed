package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.widget.PipView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPActivityTest {

    /** A 400 px photo, red left half and blue right half, opened as the gallery does (extra "uri"). */
    private PIPActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                photo.setPixel(x, y, x < 200 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(context.getCacheDir(), "pip.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, PIPActivity.class).putExtra("uri", Uri.fromFile(file).toString());
        PIPActivity activity = Robolectric.buildActivity(PIPActivity.class, intent).setup().get();
        for (int i = 0; i < 300 && activity.sourceBitmap == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(activity.sourceBitmap);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Bitmap screen(PipView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void photoSitsInTheFrameOverItsBlurredCopy() throws Exception {
        PIPActivity activity = open();
        PipView pip = activity.findViewById(R.id.pip_view);
        assertTrue(pip.getWidth() > 0);
        assertEquals(pip.getWidth(), pip.getHeight());
        Bitmap shown = screen(pip);
        int size = pip.getWidth();
        // NOFRAME puts the photo in the window from 0.1 to 0.9 of the side; the rim around it is
        // the frame and the corners show the blurred background.
        assertEquals(Color.RED, shown.getPixel(size * 3 / 10, size / 2));
        assertEquals(Color.BLUE, shown.getPixel(size * 7 / 10, size / 2));
        assertEquals(Color.rgb(240, 240, 240), shown.getPixel(size / 2, (int) (size * 0.085f)));
        int corner = shown.getPixel(size / 2, 2);
        assertTrue(Color.red(corner) > 40 && Color.blue(corner) > 40);
    }
}
