/*
 * Tests the photo picker screen against a media store that TestMediaStore fills with four photos
 * spread over three folders. Each test starts the activity with a mode in "start_activity_key" and
 * may switch the ViewPager to an album page. It waits for that page's grid adapter to fill, taps
 * cells, and then checks the selection list, the counter, the activity started next or the result
 * returned. The camera and system-picker flows are driven through Robolectric's recorded requests
 * for activity results, which the tests then answer with chosen results.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.utils.TestMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    private Context context;
    private File dcim;
    private File other;
    private Uri dcim1, dcim2, other1;

    @Before
    public void putPhotosInTheMediaStore() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestMediaStore.register();
        File root = context.getExternalFilesDir(null);
        dcim = new File(root, "DCIM/Camera");
        other = new File(root, "Pictures/Trips");
        // The last argument orders the photos; the grid lists the highest first, so the all album
        // reads d (400), b (300), c (200), a (100).
        dcim1 = TestMediaStore.addPhoto(context, dcim, "a.jpg", 100);
        other1 = TestMediaStore.addPhoto(context, other, "b.jpg", 300);
        dcim2 = TestMediaStore.addPhoto(context, dcim, "c.jpg", 200);
        // d.jpg sits in a subfolder of Trips, so it forms its own album and is not counted in
        // Trips.
        TestMediaStore.addPhoto(context, new File(other, "Sub"), "d.jpg", 400);
    }

    private GalleryActivity start(Intent intent) {
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private Intent intent(int mode) {
        // Modes 1 and 3 are the ones these tests start with; extras chained onto the returned
        // intent select the behaviour within a mode.
        return new Intent(context, GalleryActivity.class).putExtra("start_activity_key", mode);
    }

    /** The photo grid of an album page once its loader has delivered. */
    private GridView grid(GalleryActivity activity, int page) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // which is how the page's fragment is found.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        GridView grid = fragment.getView().findViewById(R.id.gallery_grid);
        // The loader delivers off the main thread, so this polls up to 100 times at 50 ms (about 5
        // s) until the adapter is non-empty; if it is still empty, the grid is returned anyway and
        // the count assertions fail.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    private void tap(GridView grid, int position) {
        // A null view is allowed here: performItemClick passes the position and the adapter's id
        // straight to the grid's item click listener.
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collagePicksSeveralPhotosInOrderAndNextOpensTheCollage() throws Exception {
        GalleryActivity activity = start(intent(1).putExtra("max_select_pic_key", 9));
        GridView all = grid(activity, 0);
        assertEquals(4, all.getAdapter().getCount());
        // By the 400/300/200/100 ordering, positions 1 and 3 are b (other1) and a (dcim1).
        tap(all, 1); // newest first: d, b, c, a
        tap(all, 3);
        assertEquals("2", ((TextView) activity.findViewById(R.id.gallery_num)).getText().toString());
        View next = activity.findViewById(R.id.gallery_next);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());
        // Selection order is kept, so the collage receives other1 before dcim1 along with a count
        // of 2.
        assertEquals(Arrays.asList(other1.toString(), dcim1.toString()), started.getStringArrayListExtra("uris"));
        assertEquals(2, started.getIntExtra("image_Number", 0));
    }

    @Test
    public void pickingPastTheMaximumIsRefused() throws Exception {
        GalleryActivity activity = start(intent(1).putExtra("max_select_pic_key", 2));
        GridView all = grid(activity, 0);
        tap(all, 0);
        tap(all, 1);
        // The third tap exceeds the maximum of 2, so it is refused with a toast and the list stays
        // at two.
        tap(all, 2);
        assertEquals(2, activity.selectedUris.size());
        assertEquals("Please select 2 photo only.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumsAreAllThenDcimThenNewestAndShowOnlyTheirOwnPhotos() throws Exception {
        GalleryActivity activity = start(intent(1));
        // After "all" comes the DCIM camera folder, then the other folders newest first: Sub (d,
        // 400) before Trips (b, 300).
        assertEquals(Arrays.asList("all", dcim.getAbsolutePath(), new File(other, "Sub").getAbsolutePath(), other.getAbsolutePath()),
                activity.albumNames);
        // Page 3 is the Trips album, which holds only b.
        GridView trips = grid(activity, 3);
        assertEquals(1, trips.getAdapter().getCount());
        tap(trips, 0);
        assertEquals(Arrays.asList(other1), activity.selectedUris);
    }

    @Test
    public void selectedStripDeletesOneAndClearsAll() throws Exception {
        GalleryActivity activity = start(intent(1));
        GridView all = grid(activity, 0);
        tap(all, 1);
        tap(all, 2);
        // Tapping position 0 of the selected strip removes the first pick, b (other1), leaving c
        // (dcim2) and a counter of "1".
        activity.adapter.itemClickListener.onItemClick(null, null, 0, 0);
        assertEquals(Arrays.asList(dcim2), activity.selectedUris);
        assertEquals("1", activity.numberText.getText().toString());

        // The delete button clears the whole selection and hides the next button.
        activity.findViewById(R.id.gallery_delete).performClick();
        assertTrue(activity.selectedUris.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_next).getVisibility());
    }

    @Test
    public void editPickOpensTheSquareEditorWithTheUri() throws Exception {
        // Mode 3 with "istem" hides the bottom bar, and a single tap on position 2 (c) opens the
        // square editor and finishes.
        GalleryActivity activity = start(intent(3).putExtra("istem", true));
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_bottom_bar).getVisibility());
        tap(grid(activity, 0), 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateSquareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(dcim2.toString(), started.getStringExtra("uri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pipPickOpensThePipEditorWithTheUri() throws Exception {
        GalleryActivity activity = start(intent(3).putExtra("ispip", true));
        // Position 3 is a (dcim1), the oldest photo.
        tap(grid(activity, 0), 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PIPActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(dcim1.toString(), started.getStringExtra("uri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void collageCellReplaceReturnsThePickedUri() throws Exception {
        // Mode 3 with neither flag returns the picked uri as a result instead of starting a
        // screen, and hides the camera button.
        GalleryActivity activity = start(intent(3));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_gallery_camera).getVisibility());
        tap(grid(activity, 0), 1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(other1.toString(), shadow.getResultIntent().getStringExtra("select_single_result_key"));
        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAsksOnlyForTheCameraAndKeepsOrDropsTheNewRow() throws Exception {
        // Storage is reported as mounted before the activity is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GalleryActivity activity = start(intent(1));
        View camera = activity.findViewById(R.id.btn_gallery_camera);

        camera.performClick();
        // With the permission not yet granted, the first tap only requests CAMERA, as the first
        // requested entry.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Request code 6 identifies the capture; its EXTRA_OUTPUT uri is the row that the result
        // handling keeps or drops.
        assertEquals(6, capture.requestCode);
        Uri taken = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // An OK result adds the capture's output uri to the selection.
        assertEquals(Arrays.asList(taken), activity.selectedUris);

        camera.performClick();
        capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri cancelled = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // After a cancelled capture, querying its output uri finds zero rows, so the pre-made row
        // is expected to be gone.
        try (Cursor c = context.getContentResolver().query(cancelled, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void systemPickerUriIsTakenAndAnUnreadableOneRefused() throws Exception {
        GalleryActivity activity = start(intent(1));
        activity.findViewById(R.id.btn_gallery_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The system picker is launched with ACTION_PICK under request code 17.
        assertEquals(17, pick.requestCode);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(dcim2));
        assertEquals(Arrays.asList(dcim2), activity.selectedUris);

        // Id 999 was never added, so this uri cannot be read; it is refused with picerrortoast and
        // the selection stays at one.
        Uri missing = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(missing));
        assertEquals(1, activity.selectedUris.size());
        assertEquals(context.getString(R.string.picerrortoast), ShadowToast.getTextOfLatestToast());
    }
}
