/*
 * Runs a photo picker screen that pages through image folders found in MediaStore and collects the
 * chosen images as Uris. Picks arrive from the album fragments through onImagesSelected, from the
 * system picker, or from the camera. onCreate reads the launch extras into startMode, maxSelect
 * and the template and PIP flags, and these decide what a pick does. In mode 3, one image opens
 * TemplateSquareActivity or PIPActivity, or is returned as the activity result. In other modes,
 * Uris build up in selectedUris and show in a horizontal strip, and in mode 1 Next passes them to
 * CollageActivity. A camera capture writes into a MediaStore row created beforehand, and that row
 * is deleted if the capture is cancelled.
 */
package com.ixvolix.photomaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.base.activity.BaseActivity;
import app.ads.config.AdConfig;
import app.settings.SelectedImageAdapter;
import app.ads.AdBannerManager;
import app.ads.InterstitialAdManager;
import app.touch.TouchFeedback;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.utils.BitmapCache;
import com.ixvolix.photomaker.widget.PagerSlidingTabStrip;

import imagepicker.core.api.ImageItem;
import imagepicker.core.api.OnImagesSelectedListener;
import imagepicker.core.api.PickerOptions;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity implements OnImagesSelectedListener, FragmentManager.OnBackStackChangedListener {


    /**
     * Shown and given nextClickListener whenever a pick is added. updateBottomBar hides it again
     * and detaches the listener once the selection is empty.
     */
    private View nextButton;
    private View bottomBar;
    View cameraButton;
    View photoButton;
    private TextView selectedLabel;
    private PagerSlidingTabStrip tabStrip;
    private FrameLayout adContainer;
    private ViewPager viewPager;
    /**
     * Row that openCamera inserts into MediaStore before launching the capture app. The capture
     * result (request 6) selects it, and a cancelled capture deletes it.
     */
    private Uri cameraImageUri;
    /**
     * Index 0 holds the literal "all" that initViews inserts. The other entries are folder paths
     * from loadAlbumFolders, one per pager page.
     */
    public List<String> albumNames;
    public List<GalleryImageFragment> fragments;
    public RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    public TextView numberText;
    public SelectedImageAdapter adapter;
    /**
     * Overwritten in onCreate from the "max_select_pic_key" extra, which defaults to 9 there, and
     * forced to 1 in mode 3. The camera and picker buttons refuse to start once
     * selectedUris.size() reaches it.
     */
    public int maxSelect = 10;
    /**
     * Taken from "start_activity_key". Mode 1 enables Next to CollageActivity. Mode 2 also reads
     * selectId. Mode 3 is single-image selection that ends the activity.
     */
    public int startMode = 1;
    /**
     * The same list object is passed to each SelectedImageAdapter, and every add, remove and clear
     * in this class goes through it.
     */
    public List<Uri> selectedUris = new ArrayList<Uri>();

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onNextClicked(v);
        }
    };
    /**
     * Bound to the main looper, so the work posted from onImagesSelected and
     * onRequestPermissionsResult runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cleared after the first launch of TemplateSquareActivity or PIPActivity, so a repeated pick
     * in mode 3 cannot start a second editor.
     */
    private boolean launchAllowed = true;
    private boolean isPip = false;
    private boolean isTemplate = false;

    private int selectId = 0;
    private List<ImageItem> pendingItems = new ArrayList<ImageItem>();

    /**
     * Applies one Uri from the camera or the system picker. In mode 3 it ends the activity, either
     * by launching an editor with the Uri as the "uri" extra or by setting a RESULT_OK intent
     * under "select_single_result_key". It does not check maxSelect, because onCameraClicked and
     * onPickClicked check it before the request is started.
     */
    private void handleSelectedUri(Uri selectedUri) {
        if (startMode == 3) {
            if (isTemplate || isPip) {
                // A second template or PIP pick after a launch returns here without calling
                // finish.
                if (!launchAllowed) {
                    return;
                }
                Intent mIntent = null;
                if (isTemplate) {
                    mIntent = new Intent(GalleryActivity.this, TemplateSquareActivity.class);
                } else {
                    mIntent = new Intent(GalleryActivity.this, PIPActivity.class);
                }
                mIntent.putExtra("uri", selectedUri.toString());
                launchAllowed = false;
                GalleryActivity.this.startActivity(mIntent);
            } else {
                Intent mintent = new Intent();
                mintent.putExtra("select_single_result_key", selectedUri.toString());
                setResult(RESULT_OK, mintent);
            }
            finish();
            return;
        }

        // Multi-select path: append to the shared list, then scroll the strip to the new last
        // index and show the adapter's count. For example, with two Uris already selected, the new
        // one sits at index 2.
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(nextClickListener);
        selectedUris.add(selectedUri);
        adapter.removeItem(selectedUris.size() - 1);
        this.recyclerView.scrollToPosition(selectedUris.size() - 1);
        this.numberText.setText(String.valueOf(adapter.getItemCount()));
    }

    /**
     * Called only when the capture request is cancelled. It removes the placeholder row so that an
     * empty image entry is not left in MediaStore.
     */
    private void deletePendingCameraImage() {
        if (cameraImageUri != null) {
            getContentResolver().delete(cameraImageUri, null, null);
        }
    }
    /**
     * Builds one GalleryImageFragment per albumNames entry. Every page gets preview on, no camera
     * tile, multi-select and an empty preselection, and is limited by maxSelect as it stands when
     * the page is created.
     */
    class AlbumPagerAdapter extends FragmentPagerAdapter {
        public AlbumPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            GalleryImageFragment sFragment = GalleryImageFragment.newInstance(new PickerOptions.Builder()
                    .setPreviewEnabled(true)
                    .setShowCamera(false)
                    .multiSelect()
                    .setSelectedItems(new ArrayList<>())
                    .build(), GalleryActivity.this.albumNames.get(position), maxSelect,null);
            fragments.add(sFragment);
            return sFragment;
        }

        @Override
        public int getCount() {
            return GalleryActivity.this.albumNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String albumName = GalleryActivity.this.albumNames.get(position);
            // Uses the text after the last slash as the tab title, so
            // "/storage/emulated/0/DCIM/Camera" becomes "Camera". The entry "all" has no slash, so
            // lastIndexOf gives -1, the start becomes 0, and the whole word is kept.
            return albumName.substring(albumName.lastIndexOf("/") + 1,
                    albumName.length());
        }
    }

    /**
     * Returns distinct parent folders of images larger than 100000 bytes. The query sorts by
     * DATE_ADDED descending, so folders appear in the order of their newest image. The first
     * folder whose path contains "DCIM" is then moved to the front. Any exception is printed and
     * whatever was collected so far is returned, which may be an empty list.
     */
    private List<String> loadAlbumFolders() {
        List<String> albumFolders = new ArrayList<String>();
        int dcimIndex = -1;

        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] columns = new String[]{MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_ADDED};

            String selection = MediaStore.Images.Media.SIZE + ">?";

            long imageSize = 100000;

            Cursor cursor = getContentResolver().query(uri, columns,
                    selection, new String[]{imageSize + ""},
                    MediaStore.Images.Media.DATE_ADDED + " desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);

                    // Skips rows with no path, and paths whose last slash is missing or at index
                    // 0. For example, "/a.jpg" gives lastIndexOf 0, below 1, so the row is
                    // skipped.
                    if (path == null
                            || path.lastIndexOf("/") < 1) {
                        continue;
                    }
                    // "/sdcard/Pictures/a.jpg" becomes "/sdcard/Pictures". The contains check
                    // keeps only the first occurrence, which is the folder's most recent image.
                    String folderPath = path.substring(0, path.lastIndexOf("/"));

                    if (!albumFolders.contains(folderPath)) {
                        albumFolders.add(folderPath);
                    }
                }

                cursor.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        for (String folder : albumFolders) {
            if (folder.contains("DCIM")) {
                dcimIndex = albumFolders.indexOf(folder);
                break;
            }
        }

        if (dcimIndex != -1) {
            // The removed folder is reinserted at 0. Later, initViews pushes it to index 1, behind
            // "all".
            albumFolders.add(0, albumFolders.remove(dcimIndex));
        }

        return albumFolders;

    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onCameraClicked(View v) {

        // Each button tests the limit before opening anything, because a captured or picked image
        // is appended without another check.
        if (selectedUris.size() >= maxSelect) {
            Toast.makeText(PhotoMakerApplication.appContext, "Please select " + maxSelect + " photo only.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The camera opens only if permission is already held. Otherwise a request with code 10 is
        // sent, and its answer is handled in onRequestPermissionsResult.
        if (checkOrRequestPermission(Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    private void onPickClicked(View v) {
        if (selectedUris.size() >= maxSelect) {
            Toast.makeText(PhotoMakerApplication.appContext, "Please select " + maxSelect + " photo only.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Starts the system image picker with request code 17, which onActivityResult handles.
            // An exception, for example when no app can handle the intent, is only printed.
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 17);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only mode 1 acts on this click. It passes the selection as string Uris under "uris" with
     * their count under "image_Number". The cast is valid because selectedPaths is created as an
     * ArrayList.
     */
    private void onNextClicked(View v) {
        List<String> selectedPaths = new ArrayList<String>();
        for (Uri uri : selectedUris) {
            selectedPaths.add(uri.toString());
        }
        if (startMode == 1) {
            Intent intent = new Intent(GalleryActivity.this,
                    CollageActivity.class);
            intent.putStringArrayListExtra("uris", (ArrayList<String>) selectedPaths);
            intent.putExtra("image_Number", selectedPaths.size());
            startActivity(intent);
        }
    }

    private void showMaxSelectedToast() {
        Toast.makeText(PhotoMakerApplication.appContext, "Please select " + maxSelect + " photo only.", Toast.LENGTH_SHORT).show();
    }

    private void onStoragePermissionGranted() {
        initViews();
    }

    /**
     * Makes the ad area visible and loads a native ad into admob_ad. The two ad unit ids are
     * looked up in AdConfig by key.
     */
    private void showBannerAd() {
        this.adContainer = (FrameLayout) findViewById(R.id.admob_ad);
        findViewById(R.id.layout_ad).setVisibility(View.VISIBLE);
        AdBannerManager.loadNativeAd(this.adContainer, AdConfig.getInstance().getAdUnitId("nativebanner_gallery"), AdConfig.getInstance().getAdUnitId("galleryBannerkey"));
    }

    /**
     * Looks up and wires every view, loads the album list with "all" placed at index 0, and
     * installs a fresh selection adapter on the recycler view. It runs from onCreate and again
     * through onStoragePermissionGranted after a permission grant.
     */
    public void initViews() {
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });
        nextButton = findViewById(R.id.gallery_next);
        bottomBar = findViewById(R.id.gallery_bottom_bar);
        cameraButton = findViewById(R.id.btn_gallery_camera);
        photoButton = findViewById(R.id.btn_gallery_photo);
        View cameraIcon = findViewById(R.id.img_gallery_camera);
        View photoIcon = findViewById(R.id.img_gallery_photo);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraClicked(v);
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickClicked(v);
            }
        });
        TouchFeedback.applyPressFeedbackTo(cameraButton, cameraIcon);
        TouchFeedback.applyPressFeedbackTo(photoButton, photoIcon);
        numberText = (TextView) findViewById(R.id.gallery_num);
        selectedLabel = (TextView) findViewById(R.id.tv_selected);
        numberText.setTypeface(PhotoMakerApplication.gothamTypeface);
        selectedLabel.setTypeface(PhotoMakerApplication.gothamTypeface);
        TextView logoTextView = (TextView) findViewById(R.id.app_logo_txt);
        logoTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Gotham.otf"));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);

        albumNames = loadAlbumFolders();
        // Insertion at 0 shifts every folder by one, so page 0 of the pager is the "all" album.
        albumNames.add(0, "all");

        viewPager.setAdapter(new AlbumPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        // getItem appends every page it builds to this list, so the list must exist before the pager
        // creates its first page. onDestroy walks it to release each fragment.
        fragments = new ArrayList<GalleryImageFragment>();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Clears the selection and installs a new adapter over the now-empty shared list, with the
        // same remove-on-click behaviour. An already empty selection is ignored.
        findViewById(R.id.gallery_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedUris.size() > 0) {
                    selectedUris.clear();
                    adapter = null;
                    adapter = new SelectedImageAdapter(PhotoMakerApplication.appContext, selectedUris);
                    adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The size check ignores clicks on positions that no longer hold a
                            // selected Uri. After removal, the count label is refreshed and
                            // updateBottomBar hides Next if nothing is left.
                            if (selectedUris.size() > position) {
                                selectedUris.remove(position);
                                adapter.setSelectedItem(position);
                                adapter.setItemClickListener(this);
                                recyclerView.scrollToPosition(position - 1);
                                numberText.setText(String.valueOf(adapter.getItemCount()));
                                updateBottomBar();
                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    numberText.setText(String.valueOf(adapter.getItemCount()));
                    updateBottomBar();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        linearLayoutManager = new LinearLayoutManager(PhotoMakerApplication.appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SelectedImageAdapter(PhotoMakerApplication.appContext, selectedUris);
        // Tapping a thumbnail in the strip removes that Uri from the shared list at the tapped
        // position. For example, tapping position 1 of three removes the second Uri and leaves a
        // count of 2.
        adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedUris.size() > position) {
                    selectedUris.remove(position);
                    adapter.setSelectedItem(position);
                    adapter.setItemClickListener(this);
                    recyclerView.scrollToPosition(position - 1);
                    numberText.setText(String.valueOf(adapter.getItemCount()));
                    updateBottomBar();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens camera 0 and writes its own parameters back as a probe. Any exception leaves mCamera
     * null, which gives false. On success the camera is released so the capture app can open it.
     */
    public boolean isCameraAvailable() {
        Camera mCamera = null;
        try {
            mCamera = Camera.open(0);
            mCamera.setParameters(mCamera.getParameters());
        } catch (Exception e) {
        }
        if (mCamera == null) {
            return false;
        }
        mCamera.release();
        mCamera = null;
        return true;
    }

    public boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * Acts only when the selection is empty: it hides Next and sets the tab dots to -1. A
     * non-empty selection leaves the bar unchanged.
     */
    public void updateBottomBar() {
        if (this.selectedUris.size() == 0) {
            this.nextButton.setOnClickListener(null);
            this.nextButton.setVisibility(View.GONE);
            tabStrip.setDotsPosition(-1);
            tabStrip.invalidate();
        }
    }

    /**
     * Returns true only when the permission is already granted. Both branches otherwise send the
     * same request with code 10 and return false, so the caller's action waits for the user's
     * answer.
     */
    public boolean checkOrRequestPermission(String permission) {
        boolean granted = true;
        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this,
                permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        10);
                granted = false;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        10);
                granted = false;
            }
        }

        return granted;
    }

    /**
     * If the rationale flag is set, it asks for camera permission again instead of opening the
     * camera. Otherwise it needs an openable camera and MEDIA_MOUNTED storage, and each failure
     * shows its own toast.
     */
    public void openCamera() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    10);
        } else {
            Toast mtoast = null;

            if (isCameraAvailable()) {
                if (isSdCardMounted()) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    // Inserting a row first gives the capture app a content Uri to write the JPEG
                    // into. That Uri stays in cameraImageUri so the result and cancel paths can
                    // find it.
                    cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // If the insert returned null, capture still starts without EXTRA_OUTPUT.
                        // The result handler then returns early because cameraImageUri is null.
                        if (cameraImageUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        }
                        // Returns on a successful launch. An exception instead falls through to
                        // the nocamera toast below.
                        startActivityForResult(intent, 6);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mtoast = Toast.makeText(this, R.string.nocamera, Toast.LENGTH_SHORT);
                } else {
                    mtoast = Toast.makeText(this, R.string.nosdcard, Toast.LENGTH_SHORT);
                }

            } else {
                mtoast = Toast.makeText(this, R.string.nocamera, Toast.LENGTH_SHORT);
            }

            mtoast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // Request 6 is the camera capture and 17 is the system picker. Results with any other
            // code are ignored.
            switch (requestCode) {
                case 6: {
                    if (adapter == null || cameraImageUri == null) {
                        return;
                    }
                    // Broadcasts a media scan for the captured image's Uri before selecting it.
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",cameraImageUri));
                    handleSelectedUri(cameraImageUri);
                    break;
                }

                case 17: {
                    try {
                        // A null data intent throws here. The catch below reports it as a missing
                        // image.
                        final Uri selectedPath = data.getData();

                        // Unreadable Uris are rejected with a toast before they reach the
                        // selection.
                        if (!HomeActivity.isUriReadable(selectedPath)) {
                            Toast.makeText(this, R.string.picerrortoast, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (selectedPath != null) {
                            handleSelectedUri(selectedPath);
                        } else {
                            Toast.makeText(PhotoMakerApplication.appContext,"The image does not exist!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "The image does not exist!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Only a cancelled capture cleans up, because that is the only request that created a
            // MediaStore row in advance.
            if (requestCode != 6) {
                return;
            }
            deletePendingCameraImage();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // initViews runs before the extras are read, so view setup sees the field defaults. Page
        // fragments are built later by the pager, once maxSelect holds the extra's value.
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            startMode = intent.getIntExtra("start_activity_key", 1);
            isTemplate = intent.getBooleanExtra("istem", false);
            isPip = intent.getBooleanExtra("ispip", false);
            maxSelect = intent.getIntExtra("max_select_pic_key", 9);

            if (startMode == 2) {
                selectId = intent.getIntExtra("select_id_key", 0);
            } else if (startMode == 3) {
                maxSelect = 1;
            }
        }

        // Single-image mode has no Next bar. The camera is hidden unless the pick feeds a template
        // or PIP editor, and the banner ad shows only for templates when
        // PhotoMakerApplication.getEnabled() is true.
        if (startMode == 3) {
            bottomBar.setVisibility(View.GONE);
            if ((!isTemplate && !isPip)) {
                cameraButton.setVisibility(View.GONE);
            } else if (PhotoMakerApplication.getEnabled() && isTemplate) {
                showBannerAd();
            }
            // Sets the pager's bottom margin to 0 so it fills the area the hidden bottom bar used.
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            parms.bottomMargin = 0;
            viewPager.setLayoutParams(parms);
        }

        InterstitialAdManager.getInstance().setAdUnitId(InterstitialAdManager.saveKey);
    }

    @Override
    public void onDestroy() {

        // The fragments list contains each page getItem built, and each non-null fragment gets
        // releaseResources. Glide's memory cache is then cleared and ad views are removed.
        for (GalleryImageFragment fragment : fragments) {
            if (fragment != null) {
                fragment.releaseResources();
            }
        }
        com.bumptech.glide.Glide.get(this).clearMemory();
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. The method returns false for every key, so no key event is
        // reported as consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                break;
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //This method is called when the user makes a choice in the permission dialog from this app
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both checkOrRequestPermission and openCamera ask with code 10, so every such answer
        // arrives here. A grant reruns initViews on the main looper, while a denial or an empty
        // result array finishes the activity.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onStoragePermissionGranted();
                        }
                    });
                    // perform action when allow permission success

                } else {

                    finish();
                }
                return;
            }
            default:
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Refreshes the strip when the activity comes back into view while a selection exists, for
        // example after returning from CollageActivity.
        if (selectedUris.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the shared BitmapCache singleton whenever the activity stops being visible.
        BitmapCache.getInstance().clear();
    }

    @Override
    public void onImagesSelected(List<ImageItem> images) {

        if (selectedUris.size() >= maxSelect) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMaxSelectedToast();
                }
            });
            return;
        }
        pendingItems.clear();
        // The limit is tested once for the whole batch, so every item in images is appended.
        for (ImageItem imageItem : images) {
            pendingItems.add(imageItem);
        }
        if (pendingItems.size() > 0) {
            if (this.startMode == 3) {
                // Mode 3 uses only the first item. A template or PIP editor is launched at most
                // once, and launchAllowed is cleared after the launch. Otherwise the first item's
                // Uri is returned under "select_single_result_key" when it is present. Mode 3 then
                // always finishes.
                if ((isTemplate && launchAllowed) || isPip) {
                    if (launchAllowed) {
                        Intent mIntent = null;
                        if (isTemplate) {
                            mIntent = new Intent(GalleryActivity.this, TemplateSquareActivity.class);
                        } else {
                            mIntent = new Intent(GalleryActivity.this, PIPActivity.class);
                        }
                        mIntent.putExtra("uri", pendingItems.get(0).getUri().toString());
                        GalleryActivity.this.startActivity(mIntent);
                        this.launchAllowed = false;
                    }
                } else {
                    Intent mintent = new Intent();
                    ImageItem imageItem = pendingItems.get(0);
                    if (imageItem != null && imageItem.getUri() != null) {
                        mintent.putExtra("select_single_result_key", imageItem.getUri().toString());
                        setResult(RESULT_OK, mintent);
                    }
                }
                finish();
            } else {
                // Multi-select path: every pending Uri is appended, and the strip scrolls to the
                // new last index. For example, three picks added to one existing Uri give size 4
                // and scroll to index 3.
                nextButton.setOnClickListener(this.nextClickListener);
                nextButton.setVisibility(View.VISIBLE);

                if (adapter != null) {
                    for (ImageItem imageItem : pendingItems) {
                        selectedUris.add(imageItem.getUri());
                    }
                    adapter.removeItem(selectedUris.size() - 1);
                    recyclerView.scrollToPosition(selectedUris.size() - 1);
                    numberText.setText(String.valueOf(adapter.getItemCount()));
                }
            }

        }

        // This runs for every call except the early return at the limit, including an empty batch
        // and after finish. It marks the current page's tab with the dots.
        tabStrip.setDotsPosition(viewPager.getCurrentItem());
        tabStrip.invalidate();
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
