/*
 * Brush painting screen that takes a photo from a share intent, a "uri" extra or a template
 * bitmap, lets the user paint strokes on it with a DissolveBrushView, and either hands the result
 * back to a template caller or places it on a sticker canvas. On the first onResume the photo is
 * loaded and passed to setWorkBitmap, which writes it to the cache file brush_cache_a.png before
 * giving it to the brush view. Undo, redo, reset and share all reload that cache file rather than
 * keeping the bitmap in memory. Three category buttons switch the palette shown in
 * colorSelectLayout through showBrushOptions. The testdown button calls applyBrushResult, and the
 * share button calls saveAndShare.
 */
package com.ixvolix.photomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.base.activity.BaseActivity;
import app.imagesource.provider.ImageSourceProvider;
import app.storage.BitmapDiskCache;
import app.dialog.ExitDialog;
import app.util.prefs.ScreenUtils;
import app.log.Logger;

import com.flurry.android.FlurryAgent;
import com.ixvolix.brushcanvas.Brush;
import com.ixvolix.brushcanvas.ColorCatalog;
import com.ixvolix.brushcanvas.ColorPalette;
import com.ixvolix.brushcanvas.DissolveBrushView;
import com.ixvolix.brushcanvas.ImageBrush2;
import com.ixvolix.brushcanvas.ImageBrushPalette;
import com.ixvolix.lib.sticker.view.MyStickerCanvasView;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.share.ShareActivity;
import com.ixvolix.photomaker.utils.BitmapLoader;
import com.ixvolix.photomaker.widget.BitmapLayer;
import com.ixvolix.photomaker.widget.BrushSelectBar;
import com.ixvolix.photomaker.widget.BrushSizeAdjustBar;

import java.util.HashMap;
import java.util.Map;

public class BrushActivity extends BaseActivity {

    /**
     * The photo being painted on; setWorkBitmap recycles a different previous instance when it
     * replaces it, and onDestroy recycles whatever is left.
     */
    public Bitmap workBitmap;
    public ColorCatalog baseBrushes;
    public ImageSourceProvider currentBrushSource;
    /**
     * Position of the chosen brush inside currentBrushSource; showBrushOptions resets it to 0
     * whenever it switches to another source.
     */
    public int selectedBrushIndex;

    /**
     * Static, so the last output of applyBrushResult can be read from other classes after this
     * activity has finished.
     */
    public static Bitmap resultBitmap;
    public DissolveBrushView brushView;
    /**
     * Cleared on the first onResume, so the image load runs only once; until then the share button
     * does nothing.
     */
    public boolean isFirstResume = true;

    /**
     * The palette bar currently shown in colorSelectLayout, or null after a centered stroke has
     * hidden it.
     */
    public BrushSelectBar brushOptionsView;
    public MyStickerCanvasView stickerCanvas;
    public BrushSizeAdjustBar brushSizeBar;
    public FrameLayout colorSelectLayout;
    public View baseBrushBtn;
    public ImageView baseBrushImage;
    public View outerGlowBtn;
    public ImageView outerGlowImage;
    public View shapeBrushBtn;
    public ImageView shapeBrushImage;
    public ColorPalette outerGlowBrushes;
    public ImageBrushPalette shapeBrushes;
    private ImageView backImage, undoImage, deleteImage;
    private Uri imageUri;
    /**
     * Set by setWorkBitmap so that onResume does not load the URI a second time.
     */
    private boolean bitmapApplied;
    /**
     * Main-thread handler for the delayed loads and layout sync; onDestroy removes all of its
     * pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True when started with the "istem" extra; it changes the initial load, the back key and what
     * applyBrushResult returns.
     */
    private boolean fromTemplate = false;


    /**
     * Binds views and listeners, then preselects the shape category. It must run after
     * setContentView, and before onResume, which uses brushView.
     */
    private void initViews() {

        brushView = (DissolveBrushView) findViewById(R.id.dissolve_brush);
        stickerCanvas = (MyStickerCanvasView) findViewById(R.id.surface_view);
        stickerCanvas.invalidate();
        // The sticker canvas ignores touches until applyBrushResult has added a layer and
        // focusStickerCanvas turns touches back on.
        stickerCanvas.initCanvas();
        stickerCanvas.setTouchResult(false);

        colorSelectLayout = (FrameLayout) findViewById(R.id.color_select_tool);

        brushSizeBar = (BrushSizeAdjustBar) findViewById(R.id.brush_size_adjust);
        brushSizeBar.setListener(progress -> onBrushSizeChanged(progress));

        baseBrushes = ColorCatalog.getInstance(this);
        outerGlowBrushes = ColorPalette.getInstance(this);
        shapeBrushes = ImageBrushPalette.getInstance(this);

        // A base-catalog brush is set first, but showBrushOptions(shapeBrushes) below replaces it,
        // because currentBrushSource is still null and so differs from the shape source.
        brushView.setSelectBrushRes(baseBrushes.getSourceAt(0));

        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressedButton(v));
        findViewById(R.id.btn_share).setOnClickListener(v -> onShareClicked(v));

        TextView logo = (TextView) findViewById(R.id.app_logo_txt);
        logo.setTypeface(PhotoMakerApplication.gothamTypeface);
        logo.setVisibility(View.VISIBLE);
        logo.setText(R.string.applog);

        // Category items
        Map hashMap = new HashMap<String, String>();
        baseBrushBtn = findViewById(R.id.base_brush_btn);
        baseBrushImage = (ImageView) findViewById(R.id.base_brush_img);
        baseBrushBtn.setOnClickListener(v -> onBaseBrushClicked(hashMap, v));
        outerGlowBtn = findViewById(R.id.outer_glow_brush_btn);
        outerGlowImage = (ImageView) findViewById(R.id.outer_glow_brush_img);
        outerGlowBtn.setOnClickListener(v -> onOuterGlowClicked(hashMap, v));
        shapeBrushBtn = findViewById(R.id.shape_brush_btn);
        shapeBrushImage = (ImageView) findViewById(R.id.shape_brush_img);
        shapeBrushBtn.setOnClickListener(v -> onShapeClicked(hashMap, v));


        backImage = (ImageView) findViewById(R.id.back_image);

        findViewById(R.id.back_btn).setOnClickListener(v -> onBackClicked(v));
        undoImage = (ImageView) findViewById(R.id.undo_image);

        findViewById(R.id.undo_btn).setOnClickListener(v -> onUndoClicked(v));
        findViewById(R.id.resetting_btn).setOnClickListener(v -> onResetClicked(v));

        // Despite its id, this button applies the painted strokes through applyBrushResult.
        findViewById(R.id.testdown).setOnClickListener(v -> onTestDownClicked(v));
        deleteImage = (ImageView) findViewById(R.id.delete_image);

        // Shape is the default category, so the size bar starts hidden (see showBrushOptions).
        shapeBrushBtn.setSelected(true);
        showBrushOptions(shapeBrushes);
        hashMap.put("brush", "shape");
        FlurryAgent.logEvent("BrushActivity", hashMap);

        // set default brush size
        brushView.setBrushSize(ScreenUtils.dpToPx(this, 10.0F));
        // When a stroke starts while the view is centered, the size bar and the palette are hidden
        // and brushOptionsView is set to null; after each stroke the toolbar icons are refreshed
        // from the view's stroke state.
        brushView.setClickListener(new DissolveBrushView.StrokeListener() {
            @Override
            public void onStrokeStart() {
                if (brushView.isCentered()) {
                    if (brushSizeBar != null) {
                        brushSizeBar.setVisibility(View.GONE);
                    }
                    if (brushOptionsView != null) {
                        colorSelectLayout.removeAllViews();
                        colorSelectLayout.setVisibility(View.GONE);
                        brushOptionsView = null;
                    }
                }
            }

            @Override
            public void onStrokeEnd() {
                updateTopButtons();
                updateBackIcon();
            }
        });
        brushView.setBottomEmployHeight(ScreenUtils.dpToPx(this, 130.0F));

        // Sets the icons for the empty state before any stroke is drawn.
        updateTopButtons();
        updateBackIcon();
    }

    /**
     * Finishes with result code 3 for the caller, then dismisses the dialog.
     */
    private void onDialogOkClicked(ExitDialog dialog, View v) {
        setResult(3);
        BrushActivity.this.finish();
        dialog.dismiss();
    }

    /**
     * The back button performs redo, passing a fresh copy of the cached original from disk; if the
     * file is missing or the copy is recycled, only the icons are refreshed.
     */
    private void onBackClicked(View v) {
        Bitmap bitmap = BitmapDiskCache.loadBitmapWithSize(this, "brush_cache_a.png");
        if (bitmap != null && !bitmap.isRecycled()) {
            brushView.redo(bitmap);
        }
        updateTopButtons();
        updateBackIcon();
    }

    /**
     * Undo also gets a fresh copy of the cached original; a missing file skips the undo, but the
     * icons are still refreshed.
     */
    private void onUndoClicked(View v) {
        Bitmap bitmap = BitmapDiskCache.loadBitmapWithSize(this, "brush_cache_a.png");
        if (bitmap != null && !bitmap.isRecycled()) {
            brushView.undo(bitmap);
        }
        updateTopButtons();
        updateBackIcon();
    }

    /**
     * Puts the cached original back into the view and clears all strokes, so the undo and delete
     * icons return to their empty-state images.
     */
    private void onResetClicked(View v) {
        brushView.setBitmap(BitmapDiskCache.loadBitmapWithSize(this, "brush_cache_a.png"));
        brushView.invalidate();
        brushView.clear();
        updateTopButtons();
        updateBackIcon();
    }

    private void onTestDownClicked(View v) {
        applyBrushResult();
    }

    private void onBrushSizeChanged(int progress) {
        brushView.setBrushSize(progress);
    }

    private void onBackPressedButton(View v) {
        showExitDialog();
    }


    /**
     * Ignored until the first onResume has run and started the load.
     */
    private void onShareClicked(View v) {
        if (!isFirstResume)
            saveAndShare();
    }

    /**
     * The three category handlers differ only in the button, the palette and the "brush" value
     * logged to Flurry.
     */
    private void onBaseBrushClicked(Map hashMap, View v) {
        selectBrushButton(baseBrushBtn, baseBrushImage);
        showBrushOptions(baseBrushes);
        hashMap.put("brush", "baseImage");
        FlurryAgent.logEvent("BrushActivity", hashMap);
    }

    private void onOuterGlowClicked(Map hashMap, View v) {
        selectBrushButton(outerGlowBtn, outerGlowImage);
        showBrushOptions(outerGlowBrushes);
        hashMap.put("brush", "outerGlow");
        FlurryAgent.logEvent("BrushActivity", hashMap);
    }

    private void onShapeClicked(Map hashMap, View v) {
        selectBrushButton(shapeBrushBtn, shapeBrushImage);
        showBrushOptions(shapeBrushes);
        hashMap.put("brush", "shape");
        FlurryAgent.logEvent("BrushActivity", hashMap);
    }

    /**
     * Progress is hidden only after the cache file has been written.
     */
    private void saveCacheBitmap(Bitmap bitmap) {
        BitmapDiskCache.saveBitmapRaw(this, "brush_cache_a.png", bitmap);
        hideProgress();
    }

    /**
     * Used on the template path: workBitmap already holds the template bitmap, and because
     * setWorkBitmap receives that same instance it keeps it instead of recycling it.
     */
    private void restoreLastBitmap() {
        setWorkBitmap(workBitmap);
    }

    /**
     * Callback for BitmapLoader.loadAsync in onResume.
     */
    private void applyLoadedBitmap(Bitmap bitmap) {
        setWorkBitmap(bitmap);
    }

    /**
     * Gives the sticker canvas the brush view's measured width and height so the placed layer
     * lines up with the painted image. It runs 1 s after the first resume, once layout has
     * measured brushView, and the canvas is given the brush view's own LayoutParams object.
     */
    private void syncLayoutSize() {
        ViewGroup.LayoutParams lp = brushView.getLayoutParams();
        lp.height = brushView.getHeight();
        lp.width = brushView.getWidth();
        stickerCanvas.setLayoutParams(lp);
    }

    /**
     * Stores both the source and the position so that reopening the same category selects this
     * brush again.
     */
    private void onBrushSelected(ImageSourceProvider source, int position) {
        brushView.setSelectBrushRes((Brush) source.getSourceAt(position));
        selectedBrushIndex = position;
        currentBrushSource = source;
    }

    /**
     * Posted from applyBrushResult, so it runs after the layer has been added and the canvas
     * redrawn.
     */
    private void focusStickerCanvas() {
        // Make sure can receive touch events after adding layers
        stickerCanvas.invalidate();
        stickerCanvas.findFocus();
        stickerCanvas.setSelected(true);
        stickerCanvas.setTouchResult(true);
    }

    /**
     * OK finishes with result 3 through onDialogOkClicked; Cancel only dismisses the dialog.
     */
    public void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setTitleText(R.string.dialog_message, PhotoMakerApplication.gothamTypeface);
        exitDialog.setOkButton(R.string.dialog_ok, PhotoMakerApplication.gothamTypeface,
                v -> onDialogOkClicked(exitDialog, v));

        exitDialog.setCancelButton(R.string.dialog_cancel, PhotoMakerApplication.gothamTypeface,
                v -> {
                    exitDialog.dismiss();
                });
    }

    /**
     * When there are no strokes, the undo and delete icons get fixed pressed images; otherwise
     * they get the selector drawables.
     */
    public void updateTopButtons() {
        if (brushView.isStrokesEmpty()) {
            undoImage.setImageResource(R.drawable.img_brush_return_pressed);
            deleteImage.setImageResource(R.drawable.img_brush_delete_pressed);
        } else {
            undoImage.setImageResource(R.drawable.btn_brush_back_selector);
            deleteImage.setImageResource(R.drawable.btn_brush_delete_selector);
        }
    }

    /**
     * The back icon follows hasNoUndoneStrokes in the same way: a fixed image when there is
     * nothing to redo, and the selector otherwise.
     */
    public void updateBackIcon() {
        if (brushView.hasNoUndoneStrokes()) {
            backImage.setImageResource(R.drawable.img_brush_return_pressed_back);
        } else {
            backImage.setImageResource(R.drawable.btn_brush_back_selector_back);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else {
            String uri = intent.getStringExtra("uri");
            fromTemplate = intent.getBooleanExtra("istem", false);
            if (fromTemplate) {
                // Taken from a static field of TemplateSquareActivity rather than passed in the
                // intent.
                workBitmap = TemplateSquareActivity.brushBitmap;
            }
            if (uri != null) {
                imageUri = Uri.parse(uri);
            }
        }

        initViews();
    }

    /**
     * Pending handler callbacks are dropped first so that no delayed load or layout sync runs
     * after teardown; then the brush view, the work bitmap and the shape brushes' frames are
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (brushView != null) {
            brushView.release();
        }
        if (workBitmap != null && !workBitmap.isRecycled()) {
            workBitmap.recycle();
            workBitmap = null;
        }
        // unload brush resources
        if (shapeBrushes != null) {
            // Of the shape brushes, only ImageBrush2 entries hold frames that need releasing.
            for (int i = 0; i < shapeBrushes.getCount(); i++) {
                Brush brush = shapeBrushes.getSourceAt(i);
                if (brush instanceof ImageBrush2) {
                    ((ImageBrush2) brush).releaseFrames();
                }
            }
        }
    }

    /**
     * Back returns to a template caller at once, with the default canceled result, and otherwise
     * asks through the exit dialog. Every key, back included, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (fromTemplate) {
                    finish();
                } else {
                    showExitDialog();
                }
                return false;

        }

        return false;
    }

    /**
     * Loads the image once, choosing among three cases. A template bitmap goes back to
     * setWorkBitmap after 500 ms. A URI not yet applied is loaded asynchronously at
     * CacheConfig.computeCacheSize. Otherwise only workBitmap is reloaded from brush_cache_a.png
     * if it is missing. The progress shown here is hidden in saveCacheBitmap after the cache
     * write.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            if (fromTemplate && workBitmap != null) {
                showProgress();
                handler.postDelayed(() -> restoreLastBitmap(), 500);
            } else if (!bitmapApplied && imageUri != null) {
                showProgress();
                BitmapLoader.loadAsync(this, imageUri, CacheConfig.computeCacheSize(), bitmap -> applyLoadedBitmap(bitmap));
            } else if (workBitmap == null || workBitmap.isRecycled()) {
                Logger.logExecute();
                workBitmap = BitmapDiskCache.loadBitmapWithSize(this, "brush_cache_a.png");
            }
            isFirstResume = false;
            // A one-second delay gives layout time to measure brushView before syncLayoutSize
            // copies its size.
            handler.postDelayed(() -> syncLayoutSize(), 1000);
        }
    }

    /**
     * A different previous bitmap is recycled, while passing the current one again keeps it. The
     * cache file is written before the brush view takes the bitmap, because the view recycles it
     * 800 ms later and undo, redo, reset and share replay from that file.
     */
    public void setWorkBitmap(Bitmap bitmap) {
        if (workBitmap != null && !workBitmap.isRecycled() && workBitmap != bitmap) {
            Logger.logExecute();
            workBitmap.recycle();
            workBitmap = null;
        }
        workBitmap = bitmap;

        saveCacheBitmap(bitmap);
        bitmapApplied = true;
        brushView.setBitmap(workBitmap);

    }

    /**
     * The chosen category icon gets a 12 dp top margin and the selected state; each of the other
     * two gets 20 dp and is deselected, so the chosen icon sits 8 dp apart from the rest.
     */
    public void selectBrushButton(View v, View iv) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        lp.topMargin = ScreenUtils.dpToPx(this, 12.0F);
        iv.setLayoutParams(lp);
        v.setSelected(true);

        // unselect other views
        if (v != baseBrushBtn) {
            lp = (FrameLayout.LayoutParams) baseBrushImage.getLayoutParams();
            lp.topMargin = ScreenUtils.dpToPx(this, 20.0F);
            baseBrushImage.setLayoutParams(lp);
            baseBrushBtn.setSelected(false);
        }
        if (v != outerGlowBtn) {
            lp = (FrameLayout.LayoutParams) outerGlowImage.getLayoutParams();
            lp.topMargin = ScreenUtils.dpToPx(this, 20.0F);
            outerGlowImage.setLayoutParams(lp);
            outerGlowBtn.setSelected(false);
        }
        if (v != shapeBrushBtn) {
            lp = (FrameLayout.LayoutParams) shapeBrushImage.getLayoutParams();
            lp.topMargin = ScreenUtils.dpToPx(this, 20.0F);
            shapeBrushImage.setLayoutParams(lp);
            shapeBrushBtn.setSelected(false);
        }
    }

    /**
     * Builds a new palette bar on every call. Switching to another source resets the selection to
     * that source's first brush, while reopening the current source keeps selectedBrushIndex. The
     * size bar is hidden only for shape brushes.
     */
    public void showBrushOptions(ImageSourceProvider source) {
        colorSelectLayout.removeAllViews();
        brushOptionsView = new BrushSelectBar(this, source);
        if (source != currentBrushSource) {
            currentBrushSource = source;
            selectedBrushIndex = 0;
            brushView.setSelectBrushRes((Brush) source.getSourceAt(0));
        }
        brushOptionsView.setSelectedListener(position -> onBrushSelected(source, position));
        colorSelectLayout.addView(brushOptionsView);
        colorSelectLayout.setVisibility(View.VISIBLE);
        brushOptionsView.setSelected(selectedBrushIndex);
        if (source == shapeBrushes) {
            brushSizeBar.setVisibility(View.GONE);
        } else {
            brushSizeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The "activity" extra tells ShareActivity that it was opened from the brush screen.
     */
    public void openShareScreen() {
        Intent intent = new Intent(BrushActivity.this, ShareActivity.class);
        intent.putExtra("activity", "brush");
        startActivity(intent);
    }

    public void applyBrushResult() {
        // Strokes are rendered onto a blank ARGB_8888 bitmap of the same size. Without a
        // workBitmap, or with a null result, the screen closes.
        if (workBitmap == null) {
            finish();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(workBitmap.getWidth(), workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Rendering uses the view's current on-screen width; minX and minY are later used to place
        // this result inside the view.
        resultBitmap = brushView.renderCropped(bitmap, brushView.getWidth());
        if (resultBitmap == null) {
            finish();
            return;
        }

        // The window location is only logged; scale is also used below to size the layer.
        int[] location = new int[2];
        brushView.getLocationInWindow(location);
        float scale = brushView.scale;
        Logger.logObject("距上边距" + location[1]);
        Logger.logObject("scale=====" + scale);
        // A template caller gets the minX/minY offsets; the bitmap stays in the static
        // resultBitmap, since a photo's bytes would overflow the binder's transaction limit.
        if (fromTemplate) {
            Intent intent = new Intent();
            intent.putExtra("topx", brushView.minX);
            intent.putExtra("topy", brushView.minY);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }


        // The result becomes an editable layer on the sticker canvas, translated to minX/minY and
        // scaled by the brush view's scale, with an identity creation matrix.
        BitmapLayer bitmapLayer = new BitmapLayer(resultBitmap.getWidth(), resultBitmap.getHeight());
        bitmapLayer.setEditable(true);
        bitmapLayer.setBitmap(resultBitmap);
        Matrix createMatrix = new Matrix();
        Matrix stickerMatrix = new Matrix();
        Matrix resultMatrix = new Matrix();


        resultMatrix.postScale(scale, scale);
        Logger.logObject("scale" + "============" + brushView.scale);
        stickerMatrix.postTranslate(brushView.minX, brushView.minY);

        stickerCanvas.addLayer(bitmapLayer, createMatrix, stickerMatrix, resultMatrix, true);
        stickerCanvas.setVisibility(View.VISIBLE);
        stickerCanvas.refreshLayers();
        stickerCanvas.redrawCanvas();

        stickerCanvas.setTouchResult(true);

        // focus and touch all events
        handler.post(() -> focusStickerCanvas());
    }

    /**
     * Draws the strokes onto a fresh copy of the cached original at CacheConfig.cacheSize, saves
     * the result as result_photo_maker.jpg and opens sharing. A missing cache file or a null
     * render does nothing, and the loaded copy is recycled only after a successful render.
     */
    public void saveAndShare() {
        Bitmap bitmap = BitmapDiskCache.loadBitmapWithSize(this, "brush_cache_a.png");
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Bitmap result = brushView.renderStrokes(bitmap, CacheConfig.cacheSize, false);
        if (result != null) {
            BitmapDiskCache.saveBitmapRaw(this, "result_photo_maker.jpg", result);
            openShareScreen();
            if (!bitmap.isRecycled())
                bitmap.recycle();
        }
    }
}
