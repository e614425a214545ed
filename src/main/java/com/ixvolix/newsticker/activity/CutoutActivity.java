/*
 * Builds a cutout image from a photo and hands it back to the caller. onCreate takes the source
 * Uri from an image share or a "uri" extra and builds the views; each onResume with a Uri reloads
 * it into the CutoutLayout behind a progress indicator. The user switches between freehand drawing
 * and a slide-up shape panel. Saving renders the layout's result on a worker thread, writes a PNG
 * and records an AssetItem, then message 1 lets the main thread publish the results to
 * StickerCache and finish; the activity's lock guards resultBitmap against onDestroy.
 */
package com.ixvolix.newsticker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.base.activity.BaseActivity;
import com.ixvolix.photomaker.utils.BitmapLoader;
import app.core.storage.StorageDirs;
import app.storage.BitmapDiskCache;
import app.constants.AppInfo;
import app.gallery.models.ImageItem;
import app.imagesource.ImageSource;
import app.util.prefs.PrefsUtil;
import app.cache.item.AssetItem;
import app.sticker3.StickerCache;

import com.ixvolix.newsticker.cutout.widget.CutoutLayout;
import com.ixvolix.newsticker.cutout.widget.ShapeListView;
import com.ixvolix.photomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CutoutActivity extends BaseActivity {

    /**
     * Stays null when the intent has neither a shared image stream nor a "uri" extra, and onResume
     * then loads nothing.
     */
    private Uri sourceUri;
    public FrameLayout shapeButton;
    public FrameLayout drawButton;
    public CutoutLayout cutoutLayout;
    public ShapeListView shapePanel;
    /**
     * Most recent rendered cutout; it is recycled before being replaced in saveCutout and again in
     * onDestroy, both under the activity's lock.
     */
    public Bitmap resultBitmap;
    public String savedPath;
    /**
     * Labels in save order; savedItems maps the same labels to their AssetItem, so two saves with
     * one label would give two list entries but one map entry.
     */
    public List<String> savedNames = new ArrayList<>();
    public Map<String, AssetItem> savedItems = new HashMap<>();

    public FrameLayout cutoutContent;

    // 0: hide progress; 1: hide progress and return the saved items
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideProgress();
                    break;
                case 1:
                    hideProgress();
                    finishWithResult(savedNames, savedItems);
                    break;
            }
        }
    };

    private void markFirstLaunch() {
        PrefsUtil.putString(getApplicationContext(), "diy", "first", "1");
    }

    private void initViews() {
        cutoutContent = (FrameLayout) findViewById(R.id.cutout_content);

        // isFirstLaunch stores its flag as it answers, so the guide appears only while the stored
        // value is not yet "1".
        if (isFirstLaunch()) {
            showGuide();
        }

        cutoutLayout = (CutoutLayout) findViewById(R.id.layout_cutout);

        FrameLayout btnBack = (FrameLayout) findViewById(R.id.btn_cutoutback);
        FrameLayout btnSave = (FrameLayout) findViewById(R.id.btn_cutout);
        drawButton = (FrameLayout) findViewById(R.id.btn_draw);
        shapeButton = (FrameLayout) findViewById(R.id.btn_shape);

        if (Build.VERSION.SDK_INT >= 21) {
            btnBack.setBackgroundResource(R.drawable.ripple_bg);
            btnSave.setBackgroundResource(R.drawable.ripple_bg);
            drawButton.setBackgroundResource(R.drawable.ripple_bg);
            shapeButton.setBackgroundResource(R.drawable.ripple_bg);
        }

        drawButton.setBackgroundColor(Color.parseColor("#4285f4"));
        drawButton.setOnClickListener(this::onDrawClick);
        shapeButton.setOnClickListener(this::onShapeClick);
        btnBack.setOnClickListener(this::onBackClick);
        btnSave.setOnClickListener(this::onCutoutClick);
        // Any pointer movement on the cutout layout slides the shape panel out of view.
        cutoutLayout.setOnPointerMoveListener(this::hideShapePanel);

        messageHandler.postDelayed(this::initLocationParam, 350);
    }

    /**
     * Has a side effect: a call with no stored "1" writes it and returns true, so every later call
     * returns false.
     */
    private boolean isFirstLaunch() {
        if ("1".equals(
                PrefsUtil.getString2(getApplicationContext(), "diy", "first"))) {
            return false;
        }
        markFirstLaunch();
        return true;
    }

    /**
     * Slides up from one panel height below its place in 200 ms; the height is read now, and a
     * height of 0 would give no visible slide.
     */
    private void showShapePanel() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, this.shapePanel.getHeight(), 0);
        anim.setDuration(200);
        this.shapePanel.startAnimation(anim);
        this.shapePanel.setVisibility(View.VISIBLE);
    }

    /**
     * The tapped row's tag must hold an ImageItem; list position 0 becomes shape index 1, matching
     * the default shape 1 that openShapePanel sets.
     */
    private void applyShape(View v, int position) {
        ImageItem item = (ImageItem) v.getTag();
        cutoutLayout.setCutoutBitmap(item.loadBitmap(), position + 1);
    }

    /**
     * Switches to freehand drawing and detaches the shape panel rather than hiding it, so the next
     * shape click builds a new panel and resets the shape to index 1.
     */
    private void onDrawClick(View v) {
        drawButton.setBackgroundColor(Color.parseColor("#4285f4"));
        shapeButton.setBackgroundColor(Color.parseColor("#00000000"));
        cutoutLayout.setDraw(true);

        if (shapePanel != null) {
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
            anim.setDuration(200);
            this.shapePanel.startAnimation(anim);
            cutoutLayout.removeView(this.shapePanel);
            this.shapePanel = null;
        }
    }

    private void onShapeClick(View v) {
        drawButton.setBackgroundColor(Color.parseColor("#00000000"));
        shapeButton.setBackgroundColor(Color.parseColor("#4285f4"));
        openShapePanel();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Runs on the worker thread started by onCutoutClick and holds the activity lock, so
     * onDestroy's recycle waits until this save finishes.
     */
    private synchronized void saveCutout() {
        showProgress();
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
        }
        this.resultBitmap = cutoutLayout.getResultBitmap();

        // For a root of /x and an app name Y, files go to /x/Y/diy, with mkdirs creating missing
        // parents.
        String outDir = StorageDirs.getRootDir(this).getPath() + "/"
                + AppInfo.getAppName(getApplicationContext().getPackageName()) + "/diy";
        File dir = new File(outDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "diy_" + System.currentTimeMillis() + ".png";
        this.savedPath = outDir + "/" + name;
        BitmapDiskCache.saveBitmapAsPng(this.savedPath, this.resultBitmap);

        // The label is the bare file name and serves as the key in both collections, while path
        // and asset name both hold the full path.
        AssetItem item = new AssetItem();
        item.setLabel(name);
        item.setKind(ImageSource.SourceType.CACHE);
        item.setSourceType(ImageSource.SourceType.CACHE);
        item.setPath(this.savedPath);
        item.setAssetName(this.savedPath);
        this.savedNames.add(item.getLabel());
        this.savedItems.put(item.getLabel(), item);

        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Any open shape panel is removed first; if the layout reports the cutout is not ready,
     * nothing is saved and no progress is shown.
     */
    private void onCutoutClick(View v) {
        if (this.shapePanel != null) {
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
            anim.setDuration(200);
            this.shapePanel.startAnimation(anim);
            cutoutLayout.removeView(this.shapePanel);
            this.shapePanel = null;
        }
        if (!this.cutoutLayout.isCutoutReady()) {
            return;
        }
        new Thread(() -> CutoutActivity.this.saveCutout()).start();
    }

    /**
     * Animates only a visible panel and leaves it attached but INVISIBLE, so openShapePanel can
     * reuse it.
     */
    private void hideShapePanel() {
        if (this.shapePanel != null && this.shapePanel.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
            anim.setDuration(200);
            this.shapePanel.startAnimation(anim);
            this.shapePanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears a busy indicator left from before the activity went to the background; onResume
     * shows it again while the photo reloads.
     */
    private void refreshCutoutState() {
        hideProgress();
    }

    private void initLocationParam() {
        cutoutLayout.setLocationParam(this);
    }

    /**
     * Callback from the BitmapLoader.loadAsync call in onResume; it clears the progress shown
     * there.
     */
    private void setEditImage(Bitmap bitmap) {
        hideProgress();
        if (this.cutoutLayout != null) {
            this.cutoutLayout.setEditBitmap(bitmap);
        }
    }

    private void onGuideClick(View v) {
        this.cutoutContent.setVisibility(View.GONE);
    }

    /**
     * Fills the overlay with a dim background and a centered guide image; a tap anywhere on it
     * hides the whole overlay with GONE.
     */
    private void showGuide() {
        this.cutoutContent.setVisibility(View.VISIBLE);
        ImageView guide = new ImageView(this);
        guide.setImageResource(R.drawable.guide);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.cutoutContent.addView(guide, params);
        this.cutoutContent.setBackgroundColor(Color.parseColor("#99000000"));
        this.cutoutContent.setOnClickListener(this::onGuideClick);
    }

    /**
     * On first use this adds the panel along the bottom of the cutout layout, loads
     * shape/icon/01.png as shape 1 and turns drawing off; later calls reuse the panel. Either way
     * the panel starts INVISIBLE and showShapePanel runs 100 ms later, after the panel is in
     * place.
     */
    public void openShapePanel() {
        if (this.shapePanel == null) {
            this.shapePanel = new ShapeListView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            cutoutLayout.addView(this.shapePanel, params);
            cutoutLayout.setCutoutBitmap(BitmapLoader.decodeAsset(getResources(),
                    "shape/icon/01.png", 1), 1);
            cutoutLayout.setDraw(false);
        }
        this.shapePanel.setVisibility(View.INVISIBLE);
        messageHandler.postDelayed(() -> CutoutActivity.this.showShapePanel(), 100);
        this.shapePanel.setOnShapeClickListener(this::applyShape);
    }

    /**
     * Results travel through StickerCache's static fields as fresh copies of the list and map, not
     * through the Intent, which stays empty.
     */
    public void finishWithResult(List<String> names, Map<String, AssetItem> items) {
        Intent data = new Intent();
        StickerCache.historyKeys = new ArrayList<>(names);
        StickerCache.stickerMap = new HashMap<>(items);
        setResult(4098, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A shared image must arrive as EXTRA_STREAM, and a share of another type leaves sourceUri
        // null; finish only schedules closing, so initViews still runs after the toast.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                sourceUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (sourceUri == null) {
                    Toast.makeText(this, R.string.warning_no_image,
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else {
            String uriStr = intent.getStringExtra("uri");
            if (uriStr != null) {
                sourceUri = Uri.parse(uriStr);
            }
        }
        initViews();
    }

    /**
     * Locks on the activity so recycling waits for any saveCutout in progress.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
                this.resultBitmap.recycle();
                this.resultBitmap = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCutoutState();
        // The photo reloads on every resume that has a source Uri, passing 800 to the loader;
        // setEditImage receives the bitmap.
        if (sourceUri != null) {
            showProgress();
            BitmapLoader.loadAsync(this, sourceUri, 800, this::setEditImage);
        }
    }
}
