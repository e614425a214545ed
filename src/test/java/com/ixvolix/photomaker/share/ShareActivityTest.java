/*
 * Exercises ShareActivity opened as the square editor opens it, with a 120 x 80 red and blue
 * result picture already stored in BitmapDiskCache. Saving is asynchronous, so save() clicks the
 * button and polls savedPath while idling the looper. The tests check the written JPEG, the rate
 * dialog, viewing the file, each share button, going home, the remove-ads button and the case
 * where the result file is missing. Shared uris are opened through the content resolver to prove
 * that they resolve to the picture.
 */
package com.ixvolix.photomaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.BitmapDiskCache;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.HomeActivity;
import com.ixvolix.photomaker.activity.SharePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    private Context context;

    /** An editor's result: left half red, right half blue, 120 x 80. */
    @Before
    public void writeTheEditorsResult() {
        context = RuntimeEnvironment.getApplication();
        Bitmap result = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                result.setPixel(x, y, x < 60 ? Color.RED : Color.BLUE);
            }
        }
        // Saved under the name the editors use for their result, which is where ShareActivity
        // loads from.
        BitmapDiskCache.saveBitmapRaw(context, "result_photo_maker.jpg", result);
    }

    private ShareActivity start() {
        // "square" is the value TemplateSquareActivity sends in the "activity" extra.
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent(context, ShareActivity.class).putExtra("activity", "square")).setup().get();
    }

    private void save(ShareActivity activity) throws InterruptedException {
        activity.findViewById(R.id.Save_toGallery).performClick();
        // Polls for up to 100 rounds of 50 ms, about 5 seconds; a timeout is not reported here, so
        // the caller fails when it uses the null savedPath.
        for (int i = 0; i < 100 && activity.savedPath == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean near(int expected, int actual) {
        // Only red and blue are compared, each within 39, which is enough to separate the two
        // halves after JPEG encoding.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void saveWritesTheResultAsAJpegAndShowsItIsDone() throws Exception {
        ShareActivity activity = start();
        save(activity);
        File saved = new File(activity.savedPath);
        assertTrue(saved.exists());
        Bitmap decoded = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // Checks the file's actual encoding, read from its header, whatever its name says.
        assertEquals("image/jpeg", decodeMime(saved));
        assertEquals(120, decoded.getWidth());
        assertEquals(80, decoded.getHeight());
        // (20, 40) and (100, 40) lie well inside the red and blue halves.
        assertTrue(near(Color.RED, decoded.getPixel(20, 40)));
        assertTrue(near(Color.BLUE, decoded.getPixel(100, 40)));
        assertEquals(context.getString(R.string.saveimgok), ((TextView) activity.findViewById(R.id.savetv)).getText().toString());
        // The view button, id search, appears only once a file exists to open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
        assertEquals("Saved in " + activity.savedPath, ShadowToast.getTextOfLatestToast());
    }

    private static String decodeMime(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which sets outMimeType without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outMimeType;
    }

    @Test
    public void rateDialogComesAfterTheFirstSaveOnly() throws Exception {
        save(start());
        // Robolectric's list of shown dialogs grows across the whole test, so a second save that
        // adds none shows the rate dialog only once.
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(shown > 0);
        save(start());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void viewOpensTheSavedPhoto() throws Exception {
        ShareActivity activity = start();
        save(activity);
        activity.findViewById(R.id.search).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePhotoActivity.class.getName(), view.getComponent().getClassName());
        // The viewer receives the saved file's path as a string extra, not as a uri.
        assertEquals(activity.savedPath, view.getStringExtra("shareUri"));

        SharePhotoActivity photo = Robolectric.buildActivity(SharePhotoActivity.class, view).setup().get();
        assertNotNull(((ImageView) photo.findViewById(R.id.SharePhoto)).getDrawable());
    }

    @Test
    public void eachShareButtonSendsTheImageToItsApp() throws Exception {
        String[] packages = {"com.instagram.android", "com.whatsapp", "com.facebook.katana", "com.facebook.orca",
                "com.snapchat.android", "com.twitter.android"};
        // Registering the packages makes ShareActivity see these apps as installed.
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        ShareActivity activity = start();
        int[] buttons = {R.id.img_to_ins, R.id.img_to_whats, R.id.img_to_face, R.id.img_to_message, R.id.img_to_snap,
                R.id.img_to_tw, R.id.img_to_mail, R.id.img_to_more};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The first six buttons line up with the six packages; mail and more must send without
            // a fixed package.
            assertEquals(i < packages.length ? packages[i] : null, sent.getPackage());
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // The stream is a content uri whose authority is the app's own package name, and the
            // flag grants the receiver read access to it.
            assertEquals(context.getPackageName(), stream.getAuthority());
            assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Opening the uri through the resolver must yield the 120 px wide result picture.
            try (InputStream in = context.getContentResolver().openInputStream(stream)) {
                assertEquals(120, BitmapFactory.decodeStream(in).getWidth());
            }
            if (buttons[i] == R.id.img_to_mail) {
                // For mail the selector holds a mailto: uri, so only apps that handle email links
                // are offered.
                assertEquals(Uri.parse("mailto:"), sent.getSelector().getData());
            }
        }
    }

    @Test
    public void shareToAnAppThatIsNotInstalledOnlyWarns() {
        ShareActivity activity = start();
        // No packages are registered in this test, so the second app button finds its target
        // missing and starts nothing.
        activity.findViewById(R.id.img_to_whats).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.warning_no_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAsksThenGoesHome() {
        ShareActivity activity = start();
        activity.findViewById(R.id.save_btn_home).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms leaving, and idling runs anything the click posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeAdsWithoutBillingOnlyWarns() {
        ShareActivity activity = start();
        activity.findViewById(R.id.Remove_ad).performClick();
        // Only the toast is checked here; the test confirms no purchase flow.
        assertEquals(context.getString(R.string.forgoogleerrortoast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAResultSaveFailsAndCanBeRetriedAndSharingWarns() throws Exception {
        // Both files stored for the result are deleted, leaving nothing for ShareActivity to load.
        new File(BitmapDiskCache.getCacheDir(context), "result_photo_maker.jpg.bmpsize").delete();
        new File(BitmapDiskCache.getCacheDir(context), "result_photo_maker.jpg").delete();
        ShareActivity activity = start();
        View saveButton = activity.findViewById(R.id.Save_toGallery);
        saveButton.performClick();
        // The save button is not clickable while a save runs, so the loop waits, for at most about
        // 5 seconds, until it is clickable again.
        for (int i = 0; i < 100 && !saveButton.isClickable(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 600 ms more of looper time lets any delayed re-enabling and the failure toast happen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(saveButton.isClickable());
        assertNull(activity.savedPath);
        assertEquals(context.getString(R.string.warning_failed_save), ShadowToast.getTextOfLatestToast());

        // With no saved picture, sharing warns instead of starting an app.
        activity.findViewById(R.id.img_to_more).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
    }
}
