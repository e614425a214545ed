/*
 * Runs the square photo editor screen: it loads one photo, keeps it in two disk-cached files and
 * lets the user filter, adjust, reshape, frame and decorate it before the rendered result goes to
 * the share screen. "ori_photo_maker.jpg" holds the geometry-edited base and "photo_maker.jpg" the
 * working image; flip, mirror, rotate and crop rewrite the base, then the current filter is re-run
 * from it into the working file, and adjustment sliders are re-run on the working file in a
 * background task. Tool panels are swapped in and out of toolBarLayout and adjustParent with 300
 * ms slide animations, and the animating flag blocks back presses and slider buttons while one
 * runs. Backgrounds (blur, mosaic, dblur, gradient, picked photo, stock images) reach SizeView
 * through sourceBitmap, and stickers chosen on another screen arrive through a static cache read
 * in onStart.
 */
package com.ixvolix.photomaker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.log.Logger;
import app.core.base.activity.BaseActivity;
import com.ixvolix.photomaker.utils.BitmapLoader;
import com.shared.lib.image.BitmapUtils;
import app.storage.BitmapDiskCache;
import app.dialog.ExitDialog;
import app.imagesource.ImageSource;
import common.lib.core.text.draw.ImageContainer;
import app.util.prefs.PrefsUtil;
import app.util.prefs.ScreenUtils;
import app.ads.config.AdConfig;
import app.cache.item.AssetItem;
import app.blur.BlurHelper;
import app.blur.stack.StackBlur;
import app.gpu.callback.BitmapResultCallback;
import app.blur.task.FilterFactory;
import app.blur.task.FilterType;
import lib.core.editor.gpu.filter.image.core.adjust.PlainFilter;
import lib.core.editor.gpu.filter.image.core.adjust.AdjustFilter;
import lib.core.editor.gpu.filter.image.core.group.Filter;
import lib.core.editor.gpu.filter.image.core.group.GroupFilter;
import lib.core.editor.gpu.filter.image.core.level.LevelFilter;
import app.editor.image.FilteredBitmapHolder;
import app.sticker3.StickerCache;
import app.sticker3.StickerHistory;
import app.ads.AdBannerManager;
import app.ui.adjust.AdjustItem;
import app.ui.adjust.AdjustItemAdapter;
import app.ui.adjust.AdjustPanel;
import app.editor.providers.ShareRepository;
import app.gallery.models.GradientItem;
import app.gallery.models.ImageItem;
import app.gallery.models.ShareItem;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.newsticker.activity.RewardedActivity;
import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.share.ShareActivity;
import com.ixvolix.photomaker.view.DragSnapView;
import com.ixvolix.photomaker.view.SeekBarView;
import com.ixvolix.photomaker.view.SizeView;
import com.ixvolix.photomaker.widget.Adjust200Panel;
import com.ixvolix.photomaker.widget.FilterPickerView;
import com.ixvolix.photomaker.widget.OverlayView;
import com.ixvolix.photomaker.widget.PositionHolder;
import com.ixvolix.photomaker.widget.ScaleEditView;
import com.ixvolix.photomaker.widget.SnapTextEditView;
import com.ixvolix.photomaker.widget.SquareToolBar;
import com.ixvolix.photomaker.widget.background.BackgroundManager;
import com.ixvolix.photomaker.widget.background.BackgroundPickerView;
import com.ixvolix.photomaker.widget.background.BackgroundType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ixvolix.lib.instatextview.textview.InstaTextView;
import com.ixvolix.lib.instatextview.textview.SoftKeyboardAdjuster;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Implements PositionHolder.PositionListener so the filter picker can report which page was
 * tapped; onCurrentItemPosition turns that into pageReselected, which decides between applying a
 * filter and opening its intensity slider.
 */
public class TemplateSquareActivity extends BaseActivity implements PositionHolder.PositionListener {

    public final int defaultMode = 2;
    /**
     * Request code for Tem_BrushActivity; onActivityResult matches it to read the brush result,
     * and a cancel from that screen drops brushBitmap.
     */
    private final int brushRequestCode = 1111;
    /**
     * Static so the brush screen can read the snapshot of sizeView taken in openBrushActivity; it
     * is cleared after the brush result is consumed, on cancel and in onDestroy.
     */
    public static Bitmap brushBitmap = null;
    private Bitmap tempBitmap;
    /**
     * Photo size recorded once in onPhotoReady; -1 means not yet known. PhotoFilterTask falls back
     * to it when an output bitmap the size of the working file cannot be allocated.
     */
    public int photoHeight = -1;
    public int photoWidth = -1;
    /**
     * When true, refreshPreview re-fits the picture to the screen (or resets the layout in RATIO
     * mode). Rotate and crop set it; flip, mirror, ratio changes and style changes clear it.
     */
    public boolean rotateMode;
    /**
     * True while a panel slide-out animation runs; back presses and the adjust slider's enter and
     * cancel buttons return early until onAnimationEnd clears it again.
     */
    public boolean animating = false;
    /**
     * Guard against launching the brush screen twice: openBrushActivity clears it and a delayed
     * enableBrush sets it back 2 seconds later.
     */
    public boolean brushEnabled = true;
    /**
     * NORMAL or RATIO as returned by sizeView.toggleLayoutMode(); in RATIO border styles are
     * disabled and refreshPreview only centres the plain working image.
     */
    public SizeView.LayoutMode sizeMode = SizeView.LayoutMode.NORMAL;
    public InstaTextView textView;
    /**
     * Bitmap most recently handed to sizeView as the background; the background methods reload it
     * from the photo and then replace it with their blurred, fitted or mosaic result.
     */
    public Bitmap sourceBitmap;
    private boolean returnedFromShare;
    /**
     * Bitmap currently shown for the photo, possibly with a border drawn around it.
     * refreshPreview, the transform methods and the adjustment task replace it, and
     * captureDisplayedBitmap renders only while it is still live.
     */
    public Bitmap currentBitmap;
    public BackgroundStyle bgStyle = BackgroundStyle.Blur_0;
    /**
     * Border chosen by the style button in enum order; refreshPreview picks the frame drawn around
     * the working image from it.
     */
    public BorderStyle borderStyle = BorderStyle.noneBorder;
    public FrameLayout contentLayout;
    public FrameLayout rootLayout;
    public SizeView sizeView;
    public FrameLayout tempBar;
    public FrameLayout selectListLayout;
    public LinearLayout adjustParent;
    public LinearLayout toolBarLayout;
    public View dividerView;
    public BackgroundPickerView bgPickerView;
    /**
     * Live mosaic cell size pushed to sizeView while the mosaic slider moves; savedMosaicOffset
     * holds the committed value that cancel restores. Choosing mosaic sets both to 28, and blur,
     * dblur and gradient set mosaicSize back to 1.
     */
    public int mosaicSize = 1;
    public int savedMosaicOffset;
    /**
     * Committed blur slider value from 0 to 100, while blurProgress is the live value. Cancelling
     * or closing the slider copies this back into blurProgress and regenerates the blur.
     */
    public int savedBlurLevel = 50;
    public TextView titleText;
    AdjustPanel adjustPanel;
    public Adjust200Panel seekPanel;
    /**
     * Filter intensity slider value from 0 to 100; interpolate turns it into a 0..1 strength, so
     * the default 100 applies the filter at full strength.
     */
    public int adjustValue = 100;
    /**
     * Label of the filter whose intensity editor was last opened; opening a different filter
     * resets the slider to 100, reopening the same one keeps adjustValue.
     */
    private String lastAdjustKey;
    public FilterType filterType = FilterType.NOFILTER;
    public boolean bgChosen;
    public ScaleEditView scaleEditView;
    /**
     * Index into shareRepository of the chosen aspect ratio. 0 is the index toggled to by the
     * switch button, and lastRatioIndex remembers the last non-zero choice so the button can
     * toggle back to it.
     */
    public int ratioIndex = 1;
    /**
     * Set in onCreate to 2 when sticker history already has entries and to 1 otherwise.
     */
    private int stickerMode;

    /**
     * True when the filter picker reports the same non-zero page twice in a row;
     * FilterSelectListener then opens the intensity editor instead of applying the filter again.
     */
    public boolean pageReselected;
    public int bgIndex = 0;
    /**
     * Icons for switchButton: index 0 is shown while ratioIndex is 0, index 1 for any other ratio.
     */
    public int[] switchIcons;
    public ImageView switchButton;
    private OverlayView overlayView;
    FrameLayout adContainer;
    private View shareButton;
    /**
     * Last page reported by the filter picker; kept so a rebuilt picker starts on the same page
     * and so a repeated tap on one page can be detected.
     */
    private int filterPosition;

    private Bitmap filterBitmap;
    private SnapTextEditView textEditor;
    public FilterPickerView filterPicker;

    public int lastRatioIndex = -1;
    /**
     * Set one second after the sticker screen is launched; onStart then reads and clears the
     * static sticker cache once when it sees the flag.
     */
    public boolean stickerPending = false;
    private Uri inputUri;
    public Uri photoUri;
    /**
     * Live blur slider value from 0 to 100; callers pass blurProgress / 100f to
     * applyBlurBackground, so 50 means a strength of 0.5.
     */
    public int blurProgress = 50;
    /**
     * Background chosen in the picker, starting with home list item 0. A null value or a label
     * equal to the blur string means the blurred photo is the background and must be rebuilt
     * whenever the photo changes.
     */
    public ImageItem selectedBgItem;
    public BackgroundType bgType = BackgroundType.DESSERT;
    /**
     * Level chosen by the dblur slider, from 2 to 6 in bands of 20 slider points; it is passed to
     * applyDblurLevel.
     */
    public int dblurLevel = 2;
    public SquareToolBar squareToolBar;
    List<AdjustItem> adjustItems;
    AdjustItemListener adjustListener;
    public ShareRepository shareRepository;
    /**
     * Handler on the main looper used to move results from background callbacks onto the UI thread
     * and to delay panel work; onDestroy removes all its pending messages.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Channel tables loaded lazily by createColorTemperatureMatrix and dropped again at the end of
     * each adjustment pass.
     */
    public String[] blueValues;
    public String[] greenValues;
    public String[] redValues;

    private FirebaseAnalytics analytics;

    /**
     * Vignette centre in normalized coordinates, the middle of the image.
     */
    PointF centerPoint = new PointF(0.5F, 0.5F);
    /**
     * Set by setPhoto so onResume starts loading the incoming photo only until it has arrived
     * once.
     */
    private boolean photoLoaded = false;
    private boolean adShownFlag = true;
    /**
     * Vignette colour as RGB components, all zero.
     */
    private float[] colorOffset = new float[]{0.0F, 0.0F, 0.0F};
    private int rotation = 0;
    /**
     * Limits refreshPreview's out-of-memory recovery to a single nested attempt.
     */
    private boolean previewRetrying = false;

    /**
     * Runs on the main thread after flipHorizontal rewrote both cache files; re-running the
     * current filter from the flipped base also re-runs any adjustments through initAdjustItems.
     */
    private void refreshAfterFlip() {
        rotateMode = false;
        applyFilterToPhoto(FilterFactory.create(TemplateSquareActivity.this, filterType), false);

    }

    /**
     * Close action of the adjust grid: with the colour sub-panel open it goes to
     * adjustPanel.showColorPanel instead of dismissing the whole grid; any exception falls back to
     * hideToolPanel.
     */
    private void closeBgPanelOrAdjust() {
        try {
            if (adjustPanel.isColorPanelShown())
                adjustPanel.showColorPanel();
            else
                hideAdjustPanel();
        } catch (Exception e) {
            hideToolPanel();

            e.printStackTrace();

        }
    }

    private void flipHorizontal(View v) {
        // The toolbar flip state is toggled before the image work, so it changes even when the
        // base file cannot be loaded.
        squareToolBar.setFlipSelected(!squareToolBar.getFilpSelected());

        // The base file is flipped rather than the shown bitmap, so the filter and border are
        // rebuilt on the flipped pixels instead of being flipped along with them.
        Bitmap oriBitmap = BitmapDiskCache.loadBitmap(this, "ori_photo_maker.jpg");
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            Matrix m = new Matrix();
            // A scale of -1 on x mirrors left to right; createBitmap with the filter flag applies
            // it to the whole base image.
            m.postScale(-1, 1);
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap = null;
            }
            currentBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), m, true);
            // Both files get the flipped pixels: later filters read the base, so they keep the
            // flip, and the working file matches until the filter result replaces it.
            BitmapDiskCache.saveBitmapRaw(this, "photo_maker.jpg", currentBitmap);
            BitmapDiskCache.saveBitmapRaw(this, "ori_photo_maker.jpg", currentBitmap);
            mainHandler.post(TemplateSquareActivity.this::refreshAfterFlip);
        }
        // The loaded base bitmap is recycled once the flipped copy has been written to both files.
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            oriBitmap.recycle();
            System.gc();
        }

        try {
            Bundle params = new Bundle();
            params.putString("square_click", "Flip");
            analytics.logEvent("Square", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies a filter to the original after cropping, then re-runs the adjustments or
     * refreshes the preview. The blur background is regenerated when blur is the chosen background.
     */
    private void applyEffectToOriginal(final Filter filter) {
        // The progress dialog stays up until finishFilter closes it on the main thread after the
        // filter callback.
        showProgressDialog();

        // The crop result is read from the base file, so the filter runs on the cropped pixels.
        Bitmap srcImg = BitmapDiskCache.loadBitmap(this, "ori_photo_maker.jpg");
        // The filtered bitmap arrives through onFilteredBitmap, and all view work after it is
        // posted through mainHandler onto the main thread.
        BlurHelper.applyFilter(srcImg, filter, new BitmapResultCallback() {
            @Override
            public void onBitmap(Bitmap bmp) {

            }

            @Override
            public void onFilteredBitmap(Bitmap bmp) {
                BitmapDiskCache.saveBitmapRaw(TemplateSquareActivity.this, "photo_maker.jpg", bmp);
                BitmapDiskCache.saveBitmapRaw(TemplateSquareActivity.this, "photo_maker.jpg", bmp);

                if (currentBitmap != bmp && currentBitmap != null && !currentBitmap.isRecycled())
                    currentBitmap = null;
                // The filtered bitmap becomes the displayed one before finishFilter runs, so the
                // non-adjust branch can centre it directly.
                currentBitmap = bmp;
                mainHandler.post(() -> finishFilter());
            }

            private void finishFilter() {
                // With adjust items present, applyAdjustments re-runs them on the filtered working
                // file and refreshes the preview itself; otherwise the new bitmap is centred and
                // redrawn here.
                if (adjustItems != null)
                    applyAdjustments();
                else {
                    sizeView.setImageCenterBitmap(currentBitmap);
                    refreshPreview();
                }
                // Blur backgrounds are built from the photo, so they are rebuilt after a crop; any
                // other chosen background is left as it is.
                if (selectedBgItem == null || TemplateSquareActivity.this.getResources().getString(R.string.blur).equals(selectedBgItem.getLabel())) {
                    applyBlurBackground(blurProgress / 100f);
                }

                // onActivityResult hid the touch layer before starting this work; it is shown
                // again once the new image is in place.
                if (sizeView.getPicTouchVisible() == View.INVISIBLE)
                    sizeView.setPicTouchVisible(View.VISIBLE);
                closeProgressDialog();
            }


        });
    }

    /**
     * Slides the filter picker up from its own height to its resting place over 300 ms; with an
     * unmeasured height of 0 it simply appears without sliding.
     */
    private void showFilterPanel() {
        if (filterPicker != null) {
            filterPicker.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0, 0, filterPicker.getHeight(), 0);
            animation.setDuration(300);
            filterPicker.startAnimation(animation);
        }
    }

    /**
     * Sticker keys that do not start with "diy" (or "history_diy" when re-picked from the recent
     * page) must look like "a/cat_value": the second path
     * segment, split at "_", gives the category and the value for logging. A key without them
     * throws inside the try, but the history entry below is still added.
     */
    private void handleStickerTasks() {
        // Each key picked on the sticker screen is placed on the canvas and logged; keys starting
        // with diy are placed and logged under the fixed name "diy".
        if (StickerCache.historyKeys != null && StickerCache.historyKeys.size() > 0) {
            for (String k : StickerCache.historyKeys) {
                try {
                    Bundle params = new Bundle();
                    if (k.startsWith("diy") || k.startsWith("history_diy")) {
                        params.putString("diy", "diy");
                        applyStickerItem(StickerCache.stickerMap.get(k), "diy");
                    } else {
                        String key = k.split("/")[1];
                        String[] s1 = key.split("_");
                        params.putString(s1[0], s1[1]);
                        applyStickerItem(StickerCache.stickerMap.get(k), s1[0]);
                    }
                    analytics.logEvent("StickerTask", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Added to history even when placing or logging threw, so a key that failed to
                // place still reaches the recent list.
                StickerHistory.getInstance(this).addToHistory(StickerCache.stickerMap.get(k));
            }
        }

        // Stores the first-use flag once the history holds anything, so isFirstUse("addSticker")
        // is false from then on.
        if (StickerHistory.getInstance(this).loadHistory().size() > 0 && isFirstUse("addSticker")) {
            saveFirstUseFlag("addSticker");
        }
        // The static cache is cleared so a later onStart cannot place the same stickers a second
        // time.
        StickerCache.historyKeys = null;
        StickerCache.stickerMap = null;

    }

    /**
     * Main-thread follow-up to mirrorVertical, identical to refreshAfterFlip: rebuilds the working
     * image by re-running the current filter on the mirrored base.
     */
    private void refreshAfterMirror() {
        rotateMode = false;
        applyFilterToPhoto(FilterFactory.create(TemplateSquareActivity.this, filterType), false);
    }

    /**
     * Slides the background picker in from below over 300 ms; if starting the animation throws,
     * the picker stays visible without sliding.
     */
    private void showBgPanel() {
        bgPickerView.setVisibility(View.VISIBLE);
        try {
            TranslateAnimation animation = new TranslateAnimation(0, 0, bgPickerView.getHeight(), 0);
            animation.setDuration(300);
            bgPickerView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the canvas and, only when that succeeds, writes it to "result_photo_maker.jpg" and
     * opens the share screen; a null render leaves the user on this screen.
     */
    private void saveResultPhoto() {
        Bitmap resultBitmap = captureDisplayedBitmap();
        if (resultBitmap != null) {
            BitmapDiskCache.saveBitmapRaw(this, "result_photo_maker.jpg", resultBitmap);
            goToShare();
        }
    }

    /**
     * Same flow as flipHorizontal with a scale of -1 on y, which turns the base upside down; here
     * the toolbar state is toggled after the image work instead of before.
     */
    private void mirrorVertical(View v) {
        Bitmap oriBitmap = BitmapDiskCache.loadBitmap(this, "ori_photo_maker.jpg");
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            Matrix m = new Matrix();
            m.postScale(1, -1);
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap = null;
            }
            currentBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), m, true);
            BitmapDiskCache.saveBitmapRaw(this, "photo_maker.jpg", currentBitmap);
            BitmapDiskCache.saveBitmapRaw(this, "ori_photo_maker.jpg", currentBitmap);
            mainHandler.post(TemplateSquareActivity.this::refreshAfterMirror);
        }
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            oriBitmap.recycle();
            System.gc();
        }

        squareToolBar.setMirrorSelected(!squareToolBar.getMirrorSelected());

        try {
            Bundle params = new Bundle();
            params.putString("square_click", "Mirror");
            analytics.logEvent("Square", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the filter intensity slider in; clearAnimation first drops any unfinished animation
     * on the panel.
     */
    private void showAdjustPanel() {
        if (seekPanel != null) {
            seekPanel.setVisibility(View.VISIBLE);
            seekPanel.clearAnimation();
            TranslateAnimation animation = new TranslateAnimation(0, 0, seekPanel.getHeight(), 0);
            animation.setDuration(300);
            seekPanel.startAnimation(animation);
        }
    }

    /**
     * Stores "1" under the key in the "first" preferences; isFirstUse reads the same entry.
     */
    private void saveFirstUseFlag(String s) {
        PrefsUtil.putString(this, "first", s, "1");
    }

    /**
     * Runs after rotate90 rewrote both files. rotateMode makes the next preview refit to the
     * screen, since a 90 degree turn swaps width and height; setSnapCenter gets the height of
     * currentBitmap, which rotate90 set to the rotated base.
     */
    private void onRotated() {
        rotateMode = true;
        applyFilterToPhoto(FilterFactory.create(TemplateSquareActivity.this, filterType), false);
        sizeView.setSnapCenter(currentBitmap.getHeight());

        try {
            Bundle params = new Bundle();
            params.putString("square_click", "Rotate");
            analytics.logEvent("Square", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enter of the filter intensity editor: the intensity applied on the last slider release
     * stays; only the header buttons, title and slider are restored.
     */
    private void closeAdjustEditor(View v) {
        titleText.setText(R.string.applog);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        adjustParent.removeView(seekPanel);
        seekPanel = null;
    }

    /**
     * Switch button handler that toggles between ratio 0 and the last non-zero ratio. Example: at
     * ratio 3 it records 3 and goes to 0; pressed again it returns to 3. If ratio 0 is current and
     * no ratio was ever recorded, it goes to 1.
     */
    private void toggleSquareFull(View v) {
        if (ratioIndex != 0)
            lastRatioIndex = ratioIndex;
        if (lastRatioIndex == -1)
            lastRatioIndex = 1;
        ratioIndex = ratioIndex == 0 ? lastRatioIndex : 0;
        int selectedIndex = ratioIndex;
        // Ratios come from shareRepository by index; an ORIGINAL format switches sizeView's layout
        // mode instead of applying a fixed ratio.
        ShareItem item = shareRepository.getSourceAt(selectedIndex);
        if (item.getFormat() == ShareItem.SocialFormat.ORIGINAL) {
            sizeMode = sizeView.toggleLayoutMode();
            rotateMode = false;
            refreshPreview();
            // Each branch reads sizeView's height before its last layout call and hands it to
            // shiftStickers along with the change.
            int h = sizeView.getHeight();
            if (currentBitmap != null && !currentBitmap.isRecycled())
                currentBitmap = null;
            currentBitmap = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
            sizeView.setImageBitmap(currentBitmap);
            sizeView.shiftStickers(h);
        } else {
            // Leaving RATIO for a fixed ratio toggles the layout back to NORMAL first,
            // otherwise the ratio would apply to the full layout.
            if (sizeMode == SizeView.LayoutMode.RATIO) {
                sizeView.toggleLayoutMode();
                sizeMode = SizeView.LayoutMode.NORMAL;
                refreshPreview();
            }
            int h = sizeView.getHeight();
            sizeView.setRatio(item.getFormat());
            sizeView.shiftStickers(h);
            // Posted so a stock background whose label starts with "P" is refitted to the changed
            // view size on a later main-thread pass.
            mainHandler.post(TemplateSquareActivity.this::reapplyPortraitBg);
        }

        if (ratioIndex == 0) {
            switchButton.setImageResource(switchIcons[0]);
        } else {
            switchButton.setImageResource(switchIcons[1]);
        }
    }

    /**
     * Cancel of the filter intensity editor: closes the slider, resets adjustValue to 100 and
     * re-applies the filter at full strength with the same loop the slider uses on release.
     */
    private void resetFilterIntensity(final FilteredBitmapHolder imageItem, View v) {
        titleText.setText(R.string.applog);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        adjustParent.removeView(seekPanel);
        seekPanel = null;

        adjustValue = 100;
        GroupFilter groupFilter = new GroupFilter();
        // FilterFactory has to return a GroupFilter for this filter type, otherwise the cast
        // throws ClassCastException.
        List<Filter> filterList = ((GroupFilter) (FilterFactory.create(TemplateSquareActivity.this, imageItem.getFilter()))).getFilters();
        for (Filter f : filterList) {
            if (!(f instanceof PlainFilter)) {
                if (f instanceof LevelFilter) {
                    LevelFilter toneFilter = (LevelFilter) f;
                    toneFilter.setLevel(interpolate(adjustValue, 0.0f, 1.0f));
                    f.apply();
                } else if (f instanceof AdjustFilter) {
                    f.setIntensity(interpolate(adjustValue, 0.0f, 1.0f));
                    f.apply();
                }
            } else {
                f.setIntensity(interpolate(adjustValue, 0.0f, 1.0f));
                f.apply();
            }
            groupFilter.addFilter(f);
        }
        // fromAdjust true makes the filter run clear adjustItems, so any earlier adjust slider
        // settings are discarded with the new strength.
        applyFilterToPhoto(groupFilter, true);
    }

    /**
     * Rotates the base 90 degrees about its centre; createBitmap computes the new bounds, so a 300
     * by 200 base becomes 200 by 300. Both files are rewritten, then onRotated re-applies the
     * filter on the main thread.
     */
    private void rotate90(View v) {
        Bitmap oriBitmap = BitmapDiskCache.loadBitmap(this, "ori_photo_maker.jpg");
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            Matrix m2 = new Matrix();
            m2.postRotate(90, oriBitmap.getWidth() / 2f, oriBitmap.getHeight() / 2f);
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap = null;
            }
            currentBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), m2, true);
            BitmapDiskCache.saveBitmapRaw(this, "photo_maker.jpg", currentBitmap);
            BitmapDiskCache.saveBitmapRaw(this, "ori_photo_maker.jpg", currentBitmap);
            mainHandler.post(TemplateSquareActivity.this::onRotated);
        }
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            oriBitmap.recycle();
            System.gc();
        }

    }

    /**
     * Slides in the blur or mosaic slider created by openBlurOrMosaicPanel.
     */
    private void showOverlayPanel() {
        if (seekPanel != null) {
            seekPanel.setVisibility(View.VISIBLE);
            seekPanel.clearAnimation();
            TranslateAnimation animation = new TranslateAnimation(0, 0, seekPanel.getHeight(), 0);
            animation.setDuration(300);
            seekPanel.startAnimation(animation);
        }
    }

    /**
     * Second half of resetSizeView: hides the mask 500 ms after it was shown.
     */
    private void centerSizeView() {
        sizeView.hideMaskView();
    }

    /**
     * Cancel restores mosaic to the last committed size, resets dblur to level 2, and restores blur to the last committed
     * level.
     */
    private void cancelBgAdjust(String label, View v) {
        // The title goes back to the background header because the background picker is still the
        // open panel.
        titleText.setText(R.string.bg);
        closeAdjustPanel();
        if (label.equals(getResources().getString(R.string.mosaic))) {
            // Mosaic returns to the committed cell size stored in savedMosaicOffset.
            mosaicSize = savedMosaicOffset;
            sizeView.setMosaicOffset(mosaicSize);
        } else if (label.equals(getResources().getString(R.string.blur))) {
            blurProgress = savedBlurLevel;
            applyBlurBackground(savedBlurLevel / 100f);
        } else if (label.equals(getResources().getString(R.string.dblur))) {
            // dblur keeps no committed value; cancel always goes back to level 2.
            dblurLevel = 2;
            applyDblurLevel(dblurLevel);
        }
    }

    /**
     * Centre listener from sizeView: shows the mask at once and hides it again 500 ms later.
     */
    private void resetSizeView() {

        if (sizeView != null) {
            sizeView.showMaskView();
            mainHandler.postDelayed(TemplateSquareActivity.this::centerSizeView, 500);
        }
    }

    /**
     * Enter for the background slider commits the live value so a later cancel restores it; the
     * slider is removed immediately, without the slide-out animation.
     */
    private void confirmBgAdjust(String label, View v) {
        titleText.setText(R.string.bg);
        if (label.equals(getResources().getString(R.string.blur))) {
            savedBlurLevel = blurProgress;
        } else if (label.equals(getResources().getString(R.string.mosaic))) {
            savedMosaicOffset = mosaicSize;
        }
        adjustParent.removeView(seekPanel);
        seekPanel = null;
    }

    private void onBackClicked(View v) {
        showExitDialog();
    }

    /**
     * Slides in the ratio picker created by initRatioPanel.
     */
    private void showRatioPanel() {
        if (scaleEditView != null) {
            scaleEditView.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0, 0, scaleEditView.getHeight(), 0);
            animation.setDuration(300);
            scaleEditView.startAnimation(animation);
        }
    }

    private void onShareClicked(View v) {
        sizeView.applyBgBlur();
    }


    /**
     * Ratio picker's confirm: slides the picker out and shows the switch button with the icon for
     * the chosen ratio.
     */
    private void confirmRatio(View v) {
        hideToolPanel();
        updateSquareIcon(ratioIndex);
    }

    private void onBrushClicked(View v) {
        openBrushActivity();
        Bundle params = new Bundle();
        params.putString("square_click", "Brush");
        analytics.logEvent("Square", params);
    }

    /**
     * Scales y by -1 about the centre and then turns 180 degrees about the centre, which together
     * mirror left to right: the top-left corner ends at the top-right. The input is recycled when
     * a new bitmap comes back, so callers must not use it afterwards; null gives null.
     */
    private Bitmap mirrorBitmapHorizontally(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if (bitmap != flippedBitmap && !bitmap.isRecycled())
            bitmap.recycle();

        return flippedBitmap;
    }

    /**
     * Re-applies a stock background whose label starts with "P" so it is refitted to the view's
     * current size; other labels are left alone. The label must not be empty, since its first
     * character is read.
     */
    private void refreshPortraitBg() {
        ImageSource source = selectedBgItem;
        if (source != null && "P".equals(String.valueOf(source.getLabel().charAt(0)))) {
            applyBackground(selectedBgItem);
        }
    }

    /**
     * Gives sizeView the content frame's current size; it is posted from the scale button so it
     * runs on a later main-thread pass.
     */
    private void fitSizeView() {
        sizeView.setLayoutSize(contentLayout.getWidth(), contentLayout.getHeight());
    }

    /**
     * Ratio picker selection. Position 0 is stored only in ratioIndex, so lastRatioIndex keeps the
     * last non-zero choice for the switch button.
     */
    private void onRatioSelected(ShareItem item, int position) {

        ratioIndex = position;
        if (position != 0) {
            lastRatioIndex = position;
        }

        // The ORIGINAL format toggles the layout mode, closes the background picker, reloads the
        // working image and returns before the portrait refit below.
        if (item.getFormat() == ShareItem.SocialFormat.ORIGINAL) {
            sizeMode = sizeView.toggleLayoutMode();
            rotateMode = false;
            refreshPreview();
            int h = sizeView.getHeight();
            hideBgPanel();
            if (currentBitmap != null && !currentBitmap.isRecycled())
                currentBitmap = null;
            currentBitmap = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
            sizeView.setImageBitmap(currentBitmap);
            sizeView.shiftStickers(h);
            return;
        }
        if (sizeMode == SizeView.LayoutMode.RATIO) {
            sizeView.toggleLayoutMode();
            sizeMode = SizeView.LayoutMode.NORMAL;
            refreshPreview();
        }

        int h = sizeView.getHeight();
        sizeView.setRatio(item.getFormat());
        sizeView.shiftStickers(h);
        mainHandler.post(TemplateSquareActivity.this::refreshPortraitBg);
    }

    /**
     * Reads the working file into sourceBitmap; after an out-of-memory error it collects garbage
     * and tries once more, letting a second failure propagate to the caller.
     */
    private void loadPhotoBitmap() {
        try {
            sourceBitmap = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            System.gc();
            System.runFinalization();
            sourceBitmap = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
        }

    }

    /**
     * Opens the ratio picker after a posted refit; the switch button stays hidden until the picker
     * is confirmed.
     */
    private void onScaleClicked(View v) {
        mainHandler.post(TemplateSquareActivity.this::fitSizeView);
        initRatioPanel();
        switchButton.setVisibility(View.GONE);
        Bundle params = new Bundle();
        params.putString("square_click", "Scale");
        analytics.logEvent("Square", params);
    }

    /**
     * Loads the full photo from photoUri. Any exception falls back to the working file; an
     * out-of-memory error in that fallback triggers a collection and restarts this whole method.
     */
    private void loadPhotoFromUri() {
        try {
            sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                loadPhotoBitmap();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                System.gc();
                System.runFinalization();
                loadPhotoFromUri();
            }
        }
    }

    /**
     * Text editing finished; sizeView's touch state is reset whether the text was kept or removed.
     */
    private void onTextFinished(ImageContainer c, boolean remove) {
        sizeView.resetTouchResult();
    }

    /**
     * Background button: leaves RATIO mode and re-enables the style button if needed, then opens
     * the background picker with the switch button hidden.
     */
    private void onBgClicked(View v) {
        squareToolBar.resetFlipSelection();
        if (sizeMode == SizeView.LayoutMode.RATIO) {
            sizeView.toggleLayoutMode();
            sizeMode = SizeView.LayoutMode.NORMAL;
            squareToolBar.setStyleEnable(true);
            refreshPreview();
        }
        switchButton.setVisibility(View.GONE);
        initBgPanel();
        Bundle params = new Bundle();
        params.putString("square_click", "Bg");
        analytics.logEvent("Square", params);
    }

    /**
     * Creates a new text overlay on rootLayout for a fresh text sticker. The canvas surface is
     * hidden while the overlay edits; the overlay removes itself and clears textView when it
     * closes.
     */
    private void showTextEditor() {
        textView = new InstaTextView(getApplicationContext());
        textView.setFinishEditTextCall(new InstaTextView.EditTextCallback() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                rootLayout.removeView(textView);
                textView = null;
            }
        });
        rootLayout.addView(textView);
        textView.addTextSticker();
        textView.getShowTextView().setStickerCanvasView(sizeView.getSurfaceView());
        sizeView.getSurfaceView().setVisibility(View.INVISIBLE);
        textView.setOnFinishListener((textContainer, isCancel) -> onTextFinished(textContainer, isCancel));
    }

    private void onAdjustClicked(View v) {
        squareToolBar.resetFlipSelection();
        Bundle params = new Bundle();
        params.putString("square_click", "adjust");
        analytics.logEvent("Square", params);
        showAdjustTools();
    }

    /**
     * Exit confirmed: result code 3 is returned to the caller before finishing.
     */
    private void exitAfterDialog(ExitDialog dialog, View v) {
        setResult(3);
        finish();
        dialog.dismiss();
    }

    /**
     * Style button: steps borderStyle to the next constant, wrapping from gradientBorder back to
     * noneBorder, then redraws the framed preview.
     */
    private void onStyleClicked(View v) {
        Bundle params = new Bundle();
        params.putString("square_click", "Style");
        analytics.logEvent("Square", params);
        try {
            BorderStyle style;
            if (borderStyle.ordinal() < BorderStyle.values().length - 1)
                style = BorderStyle.values()[borderStyle.ordinal() + 1];
            else
                style = BorderStyle.noneBorder;
            borderStyle = style;
            rotateMode = false;
            refreshPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showTextEditor but edits an existing text container; closing also tells sizeView to
     * drop its edit state.
     */
    private void showTextEditorFor(ImageContainer container) {
        textView = new InstaTextView(getApplicationContext());
        textView.setFinishEditTextCall(new InstaTextView.EditTextCallback() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                rootLayout.removeView(textView);
                sizeView.removeEditText();
                textView = null;
            }
        });
        rootLayout.addView(textView);
        textView.editText(container);
        textView.getShowTextView().setStickerCanvasView(sizeView.getSurfaceView());
        sizeView.getSurfaceView().setVisibility(View.INVISIBLE);
    }

    private void fitSizeViewToFrame() {
        sizeView.setLayoutSize(contentLayout.getWidth(), contentLayout.getHeight());
    }

    /**
     * Removes the overlay view if present and shows the filter picker again.
     */
    private void removeOverlay() {
        if (overlayView != null) {
            selectListLayout.removeView(overlayView);
            overlayView = null;
            filterPicker.setVisibility(View.VISIBLE);
        }
    }


    private void enableBrush() {
        brushEnabled = true;
    }

    /**
     * Used from a posted callback when a picked gallery photo has loaded.
     */
    private void setBgBitmap(Bitmap bitmap) {
        sizeView.setBgImageBitmap(bitmap);
    }

    /**
     * Rebuilds the main toolbar in its fixed order: tool buttons, divider, then the filter list.
     * Runs 300 ms after the ratio picker starts sliding out, when that animation ends.
     */
    private void restoreToolbar() {
        toolBarLayout.removeAllViews();
        toolBarLayout.addView(tempBar);
        toolBarLayout.addView(dividerView);
        toolBarLayout.addView(selectListLayout);
        scaleEditView = null;
    }

    /**
     * A gallery photo picked as background is shown on the canvas via a post, kept as
     * sourceBitmap, and used to colour the gradient background.
     */
    private void onPhotoPicked(Bitmap b) {
        mainHandler.post(() -> setBgBitmap(b));
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            sourceBitmap = null;
        sourceBitmap = b;
        // Gradient colours come from pixels (1, 1) and (width-2, height-2) of the downscaled copy,
        // so that copy must be at least 3 pixels each way or getPixel throws.
        Bitmap scaled = BitmapLoader.downscale(b, 16);
        if (scaled != null && !scaled.isRecycled()) {
            // The gradient entry is looked up by the gradient label string; the cast needs that
            // entry to be a GradientItem.
            GradientItem gradentItem = (GradientItem) (BackgroundManager.getInstance(PhotoMakerApplication.appContext, true).findByKey(getResources().getString(R.string.gradient)));
            gradentItem.setStartColor(scaled.getPixel(1, 1));
            gradentItem.setEndColor(scaled.getPixel(scaled.getWidth() - 2, scaled.getHeight() - 2));
        }
    }

    /**
     * Same check as refreshPortraitBg, posted from toggleSquareFull after a ratio change.
     */
    private void reapplyPortraitBg() {
        ImageSource source = selectedBgItem;
        if (source != null && "P".equals(String.valueOf(source.getLabel().charAt(0)))) {
            applyBackground(selectedBgItem);
        }
    }

    /**
     * Runs on the main thread after setPhoto stored the photo: builds the blur background and the
     * filter picker, closes the progress dialog and records the photo size for PhotoFilterTask's
     * fallback.
     */
    private void onPhotoReady() {
        applyDefaultBlur();
        initFilterPanel();
        closeProgressDialog();
        if (photoWidth == -1) {
            try {
                photoWidth = currentBitmap.getWidth();
                photoHeight = currentBitmap.getHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds views and wires every toolbar button. It must run after setContentView, and onCreate
     * calls it before the ad code that uses adContainer.
     */
    private void bindViews() {
        adContainer = (FrameLayout) findViewById(R.id.admob_ad);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        // Each layout pass hands the content frame's new width and height to sizeView.
        contentLayout.addOnLayoutChangeListener((view, l, t, r, b, ol, ot, or, ob) -> sizeView.setContainerHeight(r - l, b - t));
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        sizeView = (SizeView) findViewById(R.id.size_view);
        SoftKeyboardAdjuster.install(this);
        tempBar = (FrameLayout) findViewById(R.id.temp_bar);
        toolBarLayout = (LinearLayout) findViewById(R.id.square_tool_bar);
        selectListLayout = (FrameLayout) findViewById(R.id.select_list_layout);
        adjustParent = (LinearLayout) findViewById(R.id.adjust_parent);
        switchButton = (ImageView) findViewById(R.id.qiehuanbt);
        dividerView = findViewById(R.id.viewxian);
        switchIcons = new int[]{R.drawable.switch_square, R.drawable.switch_full};
        switchButton.setOnClickListener(this::toggleSquareFull);
        squareToolBar = new SquareToolBar(this);
        tempBar.addView(squareToolBar);
        shareRepository = new ShareRepository(this, true);
        // The first home background is the default choice; its label decides whether the photo
        // blur is rebuilt when the photo changes.
        selectedBgItem = (ImageItem) BackgroundManager.getInstance(this, true).getHomeList().get(0);

        squareToolBar.setAdjustBrushButtonClickListener(this::onBrushClicked);
        squareToolBar.setAdjustScaleButtonClickListener(this::onScaleClicked);
        squareToolBar.setAdjustBgButtonClickListener(this::onBgClicked);
        squareToolBar.setAdjustButtonClickListener(this::onAdjustClicked);
        squareToolBar.setAdjustStyleButtonClickListener(this::onStyleClicked);
        squareToolBar.setAdjustStickerButtonClickListener(this::onStickerClicked);
        squareToolBar.setAdjustSnapButtonCliclListener(this::onSnapClicked);
        squareToolBar.setAdjustTextButtonClickListener(this::onTextClicked);
        squareToolBar.setAdjustCropButtonCliclListener(this::onCropClicked);
        squareToolBar.setAdjustFlipButtonClickListener(this::flipHorizontal);
        squareToolBar.setAdjustMirrorButtonClickListener(this::mirrorVertical);
        squareToolBar.setAdjustRotateButtonClickListener(this::rotate90);
        sizeView.setOnCenterListener(this::resetSizeView);
        sizeView.setSnapListener(new DragSnapView.SnapListener() {

            @Override
            public void onSnapDoubleTap(TextView textView) {
                openSnapPanel(textView);
            }

            @Override
            public void onSnapRemove() {

            }
        });
        // The navigation bar height is passed for both offsets.
        sizeView.setNavigationOffsets(ScreenUtils.getNavigationBarHeight(this), ScreenUtils.getNavigationBarHeight(this));
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        shareButton = (View) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this::onShareClicked);
        titleText = (TextView) findViewById(R.id.app_logo_txt);
        titleText.setTypeface(PhotoMakerApplication.gothamTypeface);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.applog);
        sizeView.setActivity(this);

        // Ripple backgrounds are used only on SDK levels above 21.
        if (Build.VERSION.SDK_INT > 21) {
            findViewById(R.id.btn_back).setBackgroundResource(R.drawable.ripple_bg);
            findViewById(R.id.btn_share).setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    /**
     * Posted one second after the sticker screen is launched, so onStart on return handles the
     * picked stickers.
     */
    private void markStickerReturn() {
        stickerPending = true;
    }

    /**
     * Callback of the asynchronous photo load started in onResume.
     */
    private void applyPhotoFromIntent(Bitmap bmp) {
        setPhoto(bmp);
    }

    /**
     * True until saveFirstUseFlag stored "1" for the key; any other stored value, or none, counts
     * as first use.
     */
    private boolean isFirstUse(String key) {
        String flag = PrefsUtil.getString2(this, "first", key);
        return !"1".equals(flag);
    }

    /**
     * Sticker button: refits the canvas, copies the enabled flag into the sticker screen's static
     * field and opens it; results come back through StickerCache in onStart.
     */
    private void onStickerClicked(View v) {
        Bundle params = new Bundle();
        params.putString("square_click", "StickerTask");
        analytics.logEvent("Square", params);

        mainHandler.post(TemplateSquareActivity.this::fitSizeViewToFrame);
        StickerForNew.stickersEnabled = PhotoMakerApplication.getEnabled();
        Intent i = new Intent(this, StickerForNew.class);
        startActivity(i);
        mainHandler.postDelayed(TemplateSquareActivity.this::markStickerReturn, 1000);
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of its size; the translate undoes its scroll offset
     * so the visible content lands at (0, 0). A view with zero width or height makes createBitmap
     * throw.
     */
    public static Bitmap captureView(View view) {
        if (view == null)
            return null;
        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);

        return viewBitmap;
    }

    /**
     * Slides in the adjust slider created by openAdjustItem.
     */
    private void showSeekPanel() {
        if (seekPanel != null) {
            seekPanel.setVisibility(View.VISIBLE);
            seekPanel.clearAnimation();
            TranslateAnimation animation = new TranslateAnimation(0, 0, seekPanel.getHeight(), 0);
            animation.setDuration(300);
            seekPanel.startAnimation(animation);
        }
    }

    /**
     * Loads the native banner with the configured unit ids when getEnabled is true; otherwise
     * hides the whole ad area.
     */
    private void loadBannerAd() {
        if (PhotoMakerApplication.getEnabled()) {
            AdBannerManager.loadNativeAd(adContainer, AdConfig.getInstance().getAdUnitId("nativebanner_edit"), AdConfig.getInstance().getAdUnitId("editBannerkey"));
        } else {
            findViewById(R.id.layout_ad).setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Snap button opens the snap text editor with no text view preselected.
     */
    private void onSnapClicked(View v) {
        Bundle params = new Bundle();
        params.putString("square_click", "Snap");
        analytics.logEvent("Square", params);
        openSnapPanel(null);
    }

    /**
     * Enter of an adjust slider: commits the value as the saved position and marks the item
     * selected when it differs from its rest position. Colour items 8 to 10 keep group item 4
     * selected while any of them is.
     */
    private void confirmAdjustItem(final int position, AdjustItem item, View view) {
        if (animating) return;
        titleText.setText(R.string.Adjust);
        if (position == 8 || position == 9 || position == 10) {
            adjustPanel.refreshColorIcons();
        }

        // The saved position is what cancel restores the next time this slider is dismissed.
        item.setSavedPosition(item.getValue());


        // Back at rest: item 4 is cleared only when none of the three colour items is still
        // selected. A value of -1 matches neither branch and leaves the selection unchanged.
        if (item.getValue() == item.getPosition()) {
            item.setSelected(false);
            if (!adjustItems.get(8).isSelected() && !adjustItems.get(10).isSelected() && !adjustItems.get(9).isSelected()) {
                adjustItems.get(4).setSelected(false);
            }
            try {
                adjustPanel.refreshItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.getValue() != -1) {
            item.setSelected(true);
            if (position == 8 || position == 9 || position == 10) {
                adjustItems.get(4).setSelected(true);
            }
            try {
                adjustPanel.refreshItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Slides the slider out by the adjust grid's height; it is removed in onAnimationEnd, or
        // at once if starting the animation throws.
        try {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, adjustPanel.getHeight());
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    seekPanel.setVisibility(View.GONE);
                    adjustParent.removeView(seekPanel);
                    seekPanel = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            seekPanel.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
            animating = false;
            if (seekPanel != null) {
                seekPanel.setVisibility(View.GONE);
                adjustParent.removeView(seekPanel);
                seekPanel = null;
            }
        }
    }

    /**
     * Text button opens a new text overlay on the next main-thread pass.
     */
    private void onTextClicked(View v) {
        Bundle params = new Bundle();
        params.putString("square_click", "Text");
        analytics.logEvent("Square", params);
        openTextEditor();
    }

    /**
     * Cancel of an adjust slider: puts back the saved value and reselects from it. Example: saved
     * 0 and rest 0, slid to 40 — the item is deselected, its value reset to 0, and the adjustments
     * re-run because the value changed.
     */
    private void cancelAdjustItem(final int position, AdjustItem item, View view) {
        if (animating) return;
        titleText.setText(R.string.Adjust);
        if (position == 8 || position == 9 || position == 10) {
            adjustPanel.refreshColorIcons();
        }

        if (item.getSavedPosition() == item.getPosition()) {
            adjustItems.get(position).setSelected(false);
            if (!adjustItems.get(8).isSelected() && !adjustItems.get(10).isSelected() && !adjustItems.get(9).isSelected()) {
                adjustItems.get(4).setSelected(false);
            }
            try {
                adjustPanel.refreshItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.getSavedPosition() != -1) {
            adjustItems.get(position).setSelected(true);
            if (position == 8 || position == 9 || position == 10) {
                adjustItems.get(4).setSelected(true);
            }
            try {
                adjustPanel.refreshItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Adjustments are re-run only when the slider left a value different from the saved one,
        // sparing a redraw when nothing moved.
        if (item.getValue() != item.getSavedPosition()) {
            adjustItems.get(position).setValue(item.getSavedPosition());
            applyAdjustments();
        } else {
            adjustItems.get(position).setValue(item.getSavedPosition());
        }

        try {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, adjustPanel.getHeight());
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    seekPanel.setVisibility(View.GONE);
                    adjustParent.removeView(seekPanel);
                    seekPanel = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            seekPanel.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
            animating = false;
            if (seekPanel != null) {
                seekPanel.setVisibility(View.GONE);
                adjustParent.removeView(seekPanel);
                seekPanel = null;
            }
        }
    }

    /**
     * Crop opens CropActivity with request 4096; rotateMode makes the preview refit when the
     * cropped image comes back.
     */
    private void onCropClicked(View v) {
        Bundle params = new Bundle();
        params.putString("square_click", "Crop");
        analytics.logEvent("Square", params);
        rotateMode = true;
        startActivityForResult(new Intent(this, CropActivity.class), 4096);
    }


    /**
     * Slides the adjust item grid in from below over 300 ms.
     */
    private void showToolPanel() {
        adjustPanel.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, adjustPanel.getHeight(), 0);
        animation.setDuration(300);
        adjustPanel.startAnimation(animation);
    }

    /**
     * Starts a PhotoFilterTask over the working file; without adjust items nothing happens. The
     * task closes the progress dialog in onPostExecute.
     */
    public void applyAdjustments() {
        if (adjustItems != null) {
            showProgressDialog();
            new PhotoFilterTask().execute();
        }
    }

    /**
     * Runs a filter on the base file and stores the result as the working file. fromAdjust true (a
     * filter tap or intensity change) clears adjust items; false (after flip, mirror, rotate)
     * keeps them and re-runs them through initAdjustItems.
     */
    public void applyFilterToPhoto(final Filter filter, final boolean fromAdjust) {
        showProgressDialog();
        // Filters always start from the base file, so a new filter replaces the previous one
        // instead of stacking on it.
        Bitmap oriBitmap = BitmapDiskCache.loadBitmap(this, "ori_photo_maker.jpg");
        BlurHelper.applyFilter(oriBitmap, filter, new BitmapResultCallback() {
            @Override
            public void onBitmap(Bitmap bmp) {

            }

            @Override
            public void onFilteredBitmap(Bitmap bmp) {
                BitmapDiskCache.saveBitmapRaw(TemplateSquareActivity.this, "photo_maker.jpg", bmp);
                BitmapDiskCache.saveBitmapRaw(TemplateSquareActivity.this, "photo_maker.jpg", bmp);
                mainHandler.post(() -> finishFilter(fromAdjust));
            }

            private void finishFilter(boolean fromAdjust) {
                if (fromAdjust) {
                    clearAdjustItems();
                    refreshPreview();
                } else {
                    if (adjustItems != null)
                        initAdjustItems();
                    else
                        refreshPreview();
                }

                if (sizeView.getPicTouchVisible() == View.INVISIBLE)
                    sizeView.setPicTouchVisible(View.VISIBLE);
                closeProgressDialog();
            }
        });
    }

    /**
     * Linear mapping of a 0..100 slider onto start..end: interpolate(40, 0, 1) gives 0.4 and
     * interpolate(100, 0, 1) gives 1.
     */
    public float interpolate(int position, float start, float end) {
        return start + (end - start) * position / 100f;
    }

    /**
     * Removes the snap text editor from rootLayout if it is open.
     */
    public void removeTextEditor() {
        if (textEditor != null) {
            rootLayout.removeView(textEditor);
            textEditor = null;
        }
    }

    /**
     * Receives taps in the filter picker; pageReselected decides whether a tap opens the intensity
     * slider or applies the filter.
     */
    protected class FilterSelectListener implements FilterPickerView.FilterSelectListener {

        @Override
        public void onFilterSelected(ImageSource imageSource, String label, int index, int position) {
            // The cast needs every picker item to be a FilteredBitmapHolder.
            FilteredBitmapHolder holder = (FilteredBitmapHolder) imageSource;
            filterType = holder.getFilter();
            if (pageReselected) {
                // 打开参数调整界面
                openFilterEditor(holder);
            } else {

                // Applying a filter logs its subtitle and runs it with fromAdjust true, which
                // clears the adjust items.
                final Bundle params = new Bundle();
                params.putString("square_filter", imageSource.getSubtitle());
                analytics.logEvent("Square", params);
                // 应用滤镜
                applyFilterToPhoto(FilterFactory.create(TemplateSquareActivity.this, filterType), true);

            }
        }
    }

    /**
     * Forwards a tap on the adjust grid to openAdjustItem with the item's index.
     */
    private class AdjustItemListener implements AdjustItemAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position, AdjustItem item) {
            openAdjustItem(position, item);
        }
    }

    /**
     * Rebuilds the blur background from the current live blur value.
     */
    public void applyDefaultBlur() {
        applyBlurBackground(blurProgress / 100f);
    }

    /**
     * Builds the adjusted working image off the main thread and refreshes the preview on it; a
     * null result means nothing was drawn.
     */
    class PhotoFilterTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // currentBitmap is replaced on the background thread before onPostExecute redraws the
            // preview from the saved file.
            Bitmap resultBitmap = buildAdjustedBitmap();
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                BitmapDiskCache.saveBitmapRaw(TemplateSquareActivity.this, "photo_maker.jpg", resultBitmap);
                if (currentBitmap != null && !currentBitmap.isRecycled() && currentBitmap != resultBitmap)
                    currentBitmap = null;
                currentBitmap = resultBitmap;
                return resultBitmap;
            }
            System.gc();
            return null;
        }

        /**
         * Applies the selected adjustments to the working file: colour-matrix steps first in a
         * single draw, then GPU exposure and vignette.
         */
        public Bitmap buildAdjustedBitmap() {
            if (adjustItems == null)
                return null;
            if (adjustItems.size() == 0)
                return null;
            // Reads the working file; if it is missing or recycled the failure is logged and a
            // toast is posted to the main thread.
            Bitmap orignal = BitmapDiskCache.loadBitmap(TemplateSquareActivity.this, "photo_maker.jpg");
            if (orignal == null || orignal.isRecycled()) {
                Bundle params = new Bundle();
                params.putString("adjusterror", "bitmapcreat");
                analytics.logEvent("Square", params);
                if (mainHandler != null) {
                    mainHandler.post(PhotoFilterTask.this::showErrorToast);
                }
                return null;
            }
            // If an output the size of the file cannot be allocated, it falls back to the recorded
            // photo size, then to the width and height stored with the base file; with neither
            // known the pass returns null.
            Bitmap result = null;
            try {
                result = Bitmap.createBitmap(orignal.getWidth(), orignal.getHeight(), Bitmap.Config.ARGB_8888);

            } catch (Exception | OutOfMemoryError e) {
                if (photoWidth != -1) {
                    result = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888);
                    Bundle params = new Bundle();
                    params.putString("adjusterror", "bmpcreatforimgwidth");
                    analytics.logEvent("Square", params);
                } else {
                    String[] sizeInfo = BitmapDiskCache.readSizeInfo(TemplateSquareActivity.this, "ori_photo_maker.jpg");
                    if (sizeInfo != null) {
                        result = Bitmap.createBitmap(Integer.parseInt(sizeInfo[0]), Integer.parseInt(sizeInfo[1]), Bitmap.Config.ARGB_8888);
                    } else
                        return null;
                    Bundle params = new Bundle();
                    params.putString("adjusterror", "bmpcreatforgetImgsize");
                    analytics.logEvent("Square", params);
                }
                e.printStackTrace();
            }
            // postConcat applies each matrix after the ones before it, so the order is item 3
            // through saturationMatrix, item 0 through warmthMatrix, item 1 through
            // brightnessMatrix, item 2 through createColorTemperatureMatrix, item 5 through
            // contrastMatrix, then the offsets of items 8 to 10.
            ColorMatrix colorMatrix = new ColorMatrix();
            if (adjustItems.get(3).isSelected())
                colorMatrix.postConcat(saturationMatrix(adjustItems.get(3).getValue()));
            if (adjustItems.get(0).isSelected())
                colorMatrix.postConcat(warmthMatrix(adjustItems.get(0).getValue()));
            if (adjustItems.get(1).isSelected())
                colorMatrix.postConcat(brightnessMatrix(adjustItems.get(1).getValue()));
            // Item 2 is skipped at its rest position, so the channel tables are not read for a
            // neutral value.
            if (adjustItems.get(2).isSelected() && (adjustItems.get(2).getValue() != adjustItems.get(2).getPosition()))
                colorMatrix.postConcat(createColorTemperatureMatrix(adjustItems.get(2).getValue()));
            if (adjustItems.get(5).isSelected())
                colorMatrix.postConcat(contrastMatrix(adjustItems.get(5).getValue()));
            if (adjustItems.get(8).isSelected() || adjustItems.get(9).isSelected() || adjustItems.get(10).isSelected()) {
                colorMatrix.postConcat(buildColorMatrix());
            }
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(orignal, 0, 0, paint);
            // Exposure and vignette run as GPUImage filters on the colour-corrected bitmap; with
            // both selected they share one filter group and one render.
            if (adjustItems.get(6).isSelected() && adjustItems.get(7).isSelected()) {
                GPUImage filter = new GPUImage(TemplateSquareActivity.this);
                GPUImageFilterGroup groupFilter = new GPUImageFilterGroup();
                filter.setImage(result);
                groupFilter.addFilter(createExposureFilter(adjustItems.get(6).getValue()));
                groupFilter.addFilter(createVignetteFilter(adjustItems.get(7).getValue()));
                filter.setFilter(groupFilter);
                result = filter.getBitmapWithFilterApplied();
            } else {
                if (adjustItems.get(6).isSelected()) {
                    GPUImage filter = new GPUImage(TemplateSquareActivity.this);
                    filter.setImage(result);
                    filter.setFilter(createExposureFilter(adjustItems.get(6).getValue()));
                    result = filter.getBitmapWithFilterApplied();
                }
                if (adjustItems.get(7).isSelected()) {
                    GPUImage filter = new GPUImage(TemplateSquareActivity.this);
                    filter.setImage(result);
                    filter.setFilter(createVignetteFilter(adjustItems.get(7).getValue()));
                    result = filter.getBitmapWithFilterApplied();
                }
            }
            // Channel tables are dropped after each pass and reloaded by the next pass that needs
            // them.
            if (redValues != null) {
                redValues = null;
                blueValues = null;
                greenValues = null;
            }

            if (result != orignal && orignal != null) {
                orignal.isRecycled();
            }
            return result;
        }

        private void showErrorToast() {
            Toast.makeText(TemplateSquareActivity.this, R.string.errortoast, Toast.LENGTH_SHORT).show();
        }

        /**
         * On success redraws the preview and rebuilds the blur background when blur is the
         * background; the progress dialog closes in both outcomes.
         */
        @Override
        public void onPostExecute(Bitmap filterBitmap) {
            super.onPostExecute(filterBitmap);
            if (filterBitmap != null) {
                refreshPreview();
                if (selectedBgItem != null) {
                    String label = selectedBgItem.getLabel();
                    String defaultLabel = TemplateSquareActivity.this.getResources().getString(R.string.blur);
                    if (defaultLabel.equals(label)) {
                        applyBlurBackground(blurProgress / 100f);
                    }
                } else
                    applyBlurBackground(blurProgress / 100f);

                if (sizeView.getPicTouchVisible() == View.INVISIBLE)
                    sizeView.setPicTouchVisible(View.VISIBLE);
                closeProgressDialog();
            } else {
                closeProgressDialog();
            }
        }
    }

    /**
     * Adjust grid tap. Index 4 opens the colour sub-panel; other items get a slider, which is
     * created only when none is open, so a tap while one is showing opens nothing new.
     */
    public void openAdjustItem(final int position, final AdjustItem item) {
        Bundle params = new Bundle();
        params.putString("adjust_click", item.getLabel());
        analytics.logEvent("Square", params);
        if (position == 4) {
            adjustPanel.showAdjustPanel();
        } else {
            if (seekPanel == null) {
                seekPanel = new Adjust200Panel(TemplateSquareActivity.this);
                seekPanel.setVisibility(View.INVISIBLE);
                adjustParent.addView(seekPanel);
                new Handler(Looper.getMainLooper()).postDelayed(TemplateSquareActivity.this::showSeekPanel, 10);
                // Items with id 200 pass true to setRightdian, all others false.
                if (item.getId() == 200)
                    seekPanel.setRightdian(true);
                else
                    seekPanel.setRightdian(false);
                // A value of -1 means never set: the slider is placed at the item's rest position
                // and its label reads 0.
                if (item.getValue() == -1) {
                    seekPanel.setProgress(item.getPosition());
                    seekPanel.setProgressText(0);
                } else {
                    item.getId();
                    seekPanel.setProgressText(item.getValue());
                    seekPanel.setProgress(item.getValue());
                }
                titleText.setText(item.getLabel());

                seekPanel.setCentertv(item.getLabel());
                findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
                seekPanel.setAdjust_seek_bar(new SeekBarView.SeekBarListener() {
                    @Override
                    public void onProgress(int progress) {

                        // For id 200 items, values from -2 to 2 snap to 0 and the slider is moved
                        // there.
                        if (item.getId() == 200) {

                            if (-3 < progress && progress < 3) {
                                seekPanel.setProgress(0);
                                progress = 0;
                            }
                        }
                        seekPanel.setProgressText(progress);
                        // Any value other than the rest position selects the item, and a colour
                        // item also selects group item 4. Values are stored live, but the image is
                        // rebuilt only on release.
                        if (progress != item.getPosition()) {
                            item.setSelected(true);
                            if (position == 8 || position == 9 || position == 10) {
                                adjustItems.get(4).setSelected(true);
                            }
                        } else {
                            item.setSelected(false);

                        }
                        item.setValue(progress);
                    }

                    @Override
                    public void onRelease(int progress) {
                        applyAdjustments();
                    }
                });
                seekPanel.setBtn_adjust_enter(view -> confirmAdjustItem(position, item, view));
                seekPanel.setBtn_adjust_cancel(view -> cancelAdjustItem(position, item, view));
            }
        }
    }

    /**
     * Opens the share screen, telling it whether a background was chosen and whether any sticker
     * is on the canvas.
     */
    public void goToShare() {
        Intent i = new Intent(this, ShareActivity.class);
        i.putExtra("activity", "square");
        i.putExtra("hasbg", bgChosen);
        if (sizeView != null)
            i.putExtra("hassticker", sizeView.getStickerCount() != 0);
        startActivity(i);
        returnedFromShare = true;
    }

    /**
     * Builds the adjust grid once and swaps it in for the main toolbar; adjustPanel stays non-null
     * until hideAdjustPanel finishes, so repeated taps only hide the switch button.
     */
    public void showAdjustTools() {
        switchButton.setVisibility(View.GONE);
        if (adjustPanel == null) {
            adjustPanel = new AdjustPanel(this);
            if (adjustListener == null)
                adjustListener = new AdjustItemListener();
            // initAdjustItems with an existing list re-runs the adjustments, so it is called only
            // when the list is missing.
            if (adjustItems == null)
                initAdjustItems();
            adjustPanel.setItems(adjustListener, adjustItems);
            toolBarLayout.removeView(selectListLayout);
            toolBarLayout.removeView(tempBar);
            findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
            titleText.setText(getResources().getString(R.string.Adjust));
            adjustPanel.setVisibility(View.INVISIBLE);
            toolBarLayout.addView(adjustPanel);
            mainHandler.post(TemplateSquareActivity.this::showToolPanel);

            adjustPanel.setCloseview(() -> closeBgPanelOrAdjust());
            // Colour buttons open sliders for fixed indices: red 8, green 9, blue 10.
            adjustPanel.setChoosecolor(new AdjustPanel.AdjustListener() {
                @Override
                public void onRed() {
                    openAdjustItem(8, adjustItems.get(8));
                }

                @Override
                public void onBlue() {
                    openAdjustItem(10, adjustItems.get(10));
                }

                @Override
                public void onGreen() {
                    openAdjustItem(9, adjustItems.get(9));
                }
            });

        }
    }

    /**
     * Renders the canvas to the result file and opens the share screen when rendering succeeds.
     */
    public void saveAndShare() {
        saveResultPhoto();
    }

    /**
     * Builds the filter picker once, with thumbnails made from the base file, and adds it at the
     * top of selectListLayout.
     */
    public void initFilterPanel() {
        if (filterPicker == null) {
            if (squareToolBar != null)
                squareToolBar.resetFlipSelection();
            if (currentBitmap != filterBitmap && filterBitmap != null && !filterBitmap.isRecycled()) {
                filterBitmap = null;
            }
            filterBitmap = BitmapDiskCache.loadBitmap(this, "ori_photo_maker.jpg");
            if (filterPicker == null) {
                this.filterPicker = new FilterPickerView(this, filterBitmap, true, false);
                this.filterPicker.setGetCurrentItemPositionListener(TemplateSquareActivity.this);
                filterPicker.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // 48 is the value of Gravity.TOP.
                lp.gravity = 48;
                selectListLayout.addView(filterPicker, lp);
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(TemplateSquareActivity.this::showFilterPanel, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                filterPicker.init();
                // Restores the page last reported through onCurrentItemPosition.
                filterPicker.setPosition(filterPosition);
                filterPicker.setmListener(new FilterSelectListener());
            } else {
                if (currentBitmap != filterBitmap && filterBitmap != null && !filterBitmap.isRecycled())
                    filterBitmap = null;
            }
            Bundle params = new Bundle();
            params.putString("Square", "Click filter");
            analytics.logEvent("Click_event", params);
        }
    }

    /**
     * Adds a sticker asset to the canvas under the given key and records it in history.
     */
    public void applyStickerItem(AssetItem item, String key) {
        sizeView.addSticker(item.loadBitmap(), key);
        StickerHistory.getInstance(getApplicationContext()).addToHistory(item);
    }

    /**
     * Builds the background picker once, seeded with the photo uri, and swaps it in for the main
     * toolbar.
     */
    public void initBgPanel() {
        if (bgPickerView == null) {
            bgPickerView = new BackgroundPickerView(this);
            List<Uri> list = new ArrayList<>();
            list.add(photoUri);
            bgPickerView.setLayoutList(list);
            bgPickerView.setBgClick(new BackgroundPickerView.BackgroundClickListener() {
                @Override
                public void onItemSelected(final ImageItem bg) {
                    // bgChosen is passed on to the share screen.
                    bgChosen = true;
                    applyBackground(bg);
                }

                @Override
                public void onTypeSelected(BackgroundType type) {
                    bgType = type;
                    // Request 2 opens the rewarded screen for this background type; an OK result
                    // runs onSaveOrBack.
                    Intent intent = new Intent(getApplicationContext(), RewardedActivity.class);
                    intent.putExtra("bgkey", bgType.getLabel());
                    startActivityForResult(intent, 2);
                }

                @Override
                public void onImageSelected(Uri uri, final int position, String label) {
                    bgChosen = true;
                    int oldIndex = bgIndex;
                    bgIndex = position;
                    // Picker positions are newIndex plus 2: positions 2 and 3 are blur and mosaic,
                    // 4 is dblur, 5 gradient, 0 and 1 are applied directly, and anything past 5
                    // opens the gallery.
                    int newIndex = position - 2;
                    // newIndex < size - 2 is the same as position < size, so selectedBgItem
                    // follows the tap only for positions inside the home list.
                    if (newIndex < BackgroundManager.getInstance(TemplateSquareActivity.this, true).getHomeList().size() - 2)
                        selectedBgItem = (ImageItem) BackgroundManager.getInstance(TemplateSquareActivity.this, true).getHomeList().get(newIndex + 2);
                    if (newIndex == 0 || newIndex == 1) {
                        // A first tap on blur or mosaic applies it; tapping the same entry again
                        // opens its strength slider.
                        if (bgIndex != oldIndex || newIndex == -1) {
                            if (label.equals(getResources().getString(R.string.blur))) {
                                mosaicSize = 1;
                                applyBlurBackground(blurProgress / 100f);
                            } else if (label.equals(getResources().getString(R.string.mosaic))) {
                                // Mosaic source: the photo from photoUri scaled with 300, 300,
                                // falling back to the working file when the uri is missing or
                                // unreadable.
                                Bitmap bmp = null;
                                if (photoUri != null) {
                                    try {
                                        bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                                        bmp = BitmapUtils.scale(bmp, 300, 300);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        bmp = BitmapUtils.scale(BitmapDiskCache.loadBitmap(TemplateSquareActivity.this, "photo_maker.jpg"), 300, 300);
                                    }
                                } else {
                                    bmp = BitmapUtils.scale(BitmapDiskCache.loadBitmap(TemplateSquareActivity.this,
                                            "photo_maker.jpg"), 300, 300);
                                }

                                sizeView.setMosaicBg(bmp);
                                mosaicSize = 28;
                                savedMosaicOffset = 28;
                            }
                            Bundle params = new Bundle();
                            params.putString("blur", label);
                            analytics.logEvent("BackgroundClick", params);
                        } else {
                            openBlurOrMosaicPanel(selectedBgItem.getLabel());
                            Bundle params = new Bundle();
                            params.putString("blur", selectedBgItem.getLabel());
                            analytics.logEvent("BackgroundClick", params);
                        }
                    } else if (newIndex == 2) {
                        Bundle params = new Bundle();
                        params.putString("blur", "dblur");
                        analytics.logEvent("BackgroundClick", params);
                        mosaicSize = 1;
                        applyDblurLevel(dblurLevel);
                    } else if (newIndex == 3) {
                        mosaicSize = 1;
                        // Home list item 5 is compared with the Blur_0 path, and bgStyle is set to
                        // Blur_0 when they differ.
                        ImageItem imageItemBg = (ImageItem) BackgroundManager.getInstance(getApplicationContext(), true).getByType(5, BackgroundType.home);
                        if (!(imageItemBg.getPath()).equals(BackgroundStyle.Blur_0.getImagePath())) {
                            bgStyle = BackgroundStyle.Blur_0;
                        }
                        applyBackground(selectedBgItem);
                        Bundle params = new Bundle();
                        params.putString("blur", "gradient");
                        analytics.logEvent("BackgroundClick", params);
                    } else if (newIndex == -2 || newIndex == -1) {
                        applyBackground(selectedBgItem);

                    } else {
                        // Other positions launch the system gallery picker; request 9 brings the
                        // choice back to onActivityResult.
                        try {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            i.setType("image/*");
                            startActivityForResult(i, 9);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void close() {
                    hideBgPanel();
                }
            });
            toolBarLayout.removeView(selectListLayout);
            toolBarLayout.removeView(tempBar);
            findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
            titleText.setText(getResources().getString(R.string.bg));
            bgPickerView.setVisibility(View.INVISIBLE);
            toolBarLayout.addView(bgPickerView);
            mainHandler.post(TemplateSquareActivity.this::showBgPanel);
        }
    }

    /**
     * Intensity slider for the current filter; created only when no slider is open.
     */
    public void openFilterEditor(final FilteredBitmapHolder filter) {
        if (this.seekPanel == null) {
            this.seekPanel = new Adjust200Panel(TemplateSquareActivity.this);
            this.seekPanel.setVisibility(View.INVISIBLE);
            adjustParent.addView(this.seekPanel);
            new Handler(Looper.getMainLooper()).postDelayed(TemplateSquareActivity.this::showAdjustPanel, 10);
            // A different filter label resets the slider to 100; the same filter reopens at the
            // last adjustValue.
            if (TextUtils.isEmpty(lastAdjustKey) || !lastAdjustKey.equals(filter.getLabel())) {
                this.lastAdjustKey = filter.getLabel();
                this.seekPanel.setProgressText(100);
                this.seekPanel.setAdjust_seek_barProgress(100);
                this.adjustValue = 100;
            } else {
                this.seekPanel.setProgressText(this.adjustValue);
                this.seekPanel.setAdjust_seek_barProgress(this.adjustValue);
            }
            this.seekPanel.setCentertv(filter.getSubtitle());
            titleText.setText(filter.getSubtitle());
            findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
            // Only the number updates while dragging; the filter is re-run when the thumb is
            // released.
            this.seekPanel.setAdjust_seek_bar(new SeekBarView.SeekBarListener() {
                @Override
                public void onProgress(int progress) {
                    adjustValue = progress;
                    seekPanel.setProgressText(progress);
                }

                @Override
                public void onRelease(int progress) {
                    // The filter is rebuilt from its type on each release and scaled by
                    // adjustValue: 40 gives interpolate(40, 0, 1) = 0.4. LevelFilter takes the
                    // level, while other filters take an intensity.
                    GroupFilter groupFilter = new GroupFilter();
                    List<Filter> filterList = ((GroupFilter) (FilterFactory.create(TemplateSquareActivity.this, filter.getFilter()))).getFilters();
                    for (Filter f : filterList) {
                        if (!(f instanceof PlainFilter)) {
                            if (f instanceof LevelFilter) {
                                LevelFilter toneFilter = (LevelFilter) f;
                                toneFilter.setLevel(interpolate(adjustValue, 0.0f, 1.0f));
                                f.apply();
                            } else if (f instanceof AdjustFilter) {
                                f.setIntensity(interpolate(adjustValue, 0.0f, 1.0f));
                                f.apply();
                            }
                        } else {
                            f.setIntensity(interpolate(adjustValue, 0.0f, 1.0f));
                            f.apply();
                        }
                        groupFilter.addFilter(f);
                    }
                    applyFilterToPhoto(groupFilter, true);
                }
            });
            // The enter button only closes the editor and keeps the intensity already applied. The
            // cancel button runs resetFilterIntensity, which re-applies the filter at 100.
            this.seekPanel.setBtn_adjust_enter(view -> closeAdjustEditor(view));
            this.seekPanel.setBtn_adjust_cancel(view -> resetFilterIntensity(filter, view));
        }
    }

    /**
     * Slider for the blur or mosaic background, starting from the committed values.
     */
    public void openBlurOrMosaicPanel(final String label) {
        if (seekPanel == null) {
            seekPanel = new Adjust200Panel(TemplateSquareActivity.this);
            seekPanel.setVisibility(View.INVISIBLE);
            adjustParent.addView(seekPanel);
            new Handler(Looper.getMainLooper()).postDelayed(TemplateSquareActivity.this::showOverlayPanel, 10);
            // The panel gets a title and starting value only for the blur and mosaic labels.
            if (label.equals(getResources().getString(R.string.blur))) {
                titleText.setText(getResources().getString(R.string.blur));
                seekPanel.setCentertv(getResources().getString(R.string.blur));
                seekPanel.setAdjust_seek_barProgress(savedBlurLevel);
                seekPanel.setProgressText(savedBlurLevel);
            } else if (label.equals(getResources().getString(R.string.mosaic))) {
                titleText.setText(getResources().getString(R.string.mosaic));
                seekPanel.setCentertv(getResources().getString(R.string.mosaic));
                seekPanel.setAdjust_seek_barProgress(savedMosaicOffset);
                seekPanel.setProgressText(savedMosaicOffset);
            }
            seekPanel.setBtn_adjust_cancel(view -> cancelBgAdjust(label, view));
            seekPanel.setBtn_adjust_enter(view -> confirmBgAdjust(label, view));
            seekPanel.setAdjust_seek_bar(new SeekBarView.SeekBarListener() {
                @Override
                public void onProgress(int progress) {
                    seekPanel.setProgressText(progress);
                    if (label.equals(getResources().getString(R.string.blur))) {
                        // Blur only records the value while dragging; the blur is rebuilt on
                        // release.
                        blurProgress = progress;
                    } else if (label.equals(getResources().getString(R.string.mosaic))) {
                        // Mosaic updates live, ignoring values below 1.
                        if (progress >= 1) {
                            mosaicSize = progress;
                            sizeView.setMosaicOffset(progress);
                        }
                    } else if (label.equals(getResources().getString(R.string.dblur))) {
                        // Bands of 20 points: 0 to 20 give level 2, 21 to 40 level 3, and so on up
                        // to 81 to 100 for level 6. Values outside 0 to 100 leave the level
                        // unchanged.
                        if (progress <= 20) {
                            dblurLevel = 2;
                        } else if (progress > 20 && progress <= 40) {
                            dblurLevel = 3;
                        } else if (progress > 40 && progress <= 60) {
                            dblurLevel = 4;
                        } else if (progress > 60 && progress <= 80) {
                            dblurLevel = 5;
                        } else if (progress > 80 && progress <= 100) {
                            dblurLevel = 6;
                        }
                        applyDblurLevel(dblurLevel);
                    }
                }

                @Override
                public void onRelease(int progress) {
                    if (label.equals(getResources().getString(R.string.blur))) {
                        applyBlurBackground(blurProgress / 100f);
                    }
                }
            });
        }
    }

    /**
     * Builds the ratio picker once at the current ratio and swaps it in for the toolbar;
     * restoreToolbar clears it when it closes.
     */
    public void initRatioPanel() {
        squareToolBar.resetFlipSelection();
        if (scaleEditView == null) {
            scaleEditView = new ScaleEditView(this, true);
            scaleEditView.setSelectPos(ratioIndex);
            scaleEditView.setVisibility(View.INVISIBLE);
            toolBarLayout.removeView(tempBar);
            toolBarLayout.removeView(selectListLayout);
            toolBarLayout.addView(scaleEditView);
            findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
            titleText.setText(getResources().getString(R.string.ratio));
            new Handler(Looper.getMainLooper()).postDelayed(TemplateSquareActivity.this::showRatioPanel, 10);
            scaleEditView.setConfirmClickListener(this::confirmRatio);
            scaleEditView.setOnItemClickListener(this::onRatioSelected);
        }
    }

    /**
     * Opens the snap text editor once; a non-null view preselects its text for editing.
     */
    public void openSnapPanel(final TextView textView) {
        if (textEditor == null) {
            textEditor = new SnapTextEditView(this);
            textEditor.setListener(new SnapTextEditView.TextEditListener() {
                // An alpha change applies to the snap view and closes the editor.
                @Override
                public void onAlphaChanged(int alpha) {
                    sizeView.resetSnapView();
                    sizeView.setSnapAlpha(alpha);
                    removeTextEditor();
                }

                @Override
                public void onTextConfirmed(CharSequence text, int alpha) {
                    sizeView.setSnapText(text);
                    sizeView.resetSnapView();
                    sizeView.setSnapAlpha(alpha);
                    removeTextEditor();
                }

                @Override
                public void remove() {
                    sizeView.removeSnap();
                    sizeView.hideSnapView();
                    removeTextEditor();

                    // Removing the snap text also drops any open slider, putting the committed
                    // blur back when blur is the selected background.
                    if (seekPanel != null) {
                        adjustParent.removeView(seekPanel);
                        seekPanel = null;
                        restoreCommittedBlur();
                    }
                }
            });
            if (textView != null)
                textEditor.setSelectText(textView);
            textEditor.startEditing();
            sizeView.showSnapView();
            rootLayout.addView(textEditor);
        }
    }

    /**
     * Redraws the photo from the working file with the current border and then the blur
     * background. Each border case and the RATIO path replace currentBitmap, so this is how the
     * filter and adjust flows publish their result.
     */
    public void refreshPreview() {
        try {
            // In RATIO the photo fills the frame, so borders do not apply and the style
            // button is disabled until the mode is left.
            if (sizeMode == SizeView.LayoutMode.RATIO) {
                // The working file is reloaded on each call, so borders are drawn on fresh pixels
                // instead of over an earlier frame.
                Bitmap photoBitmap = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
                if (rotation == 180) {
                    photoBitmap = mirrorBitmapHorizontally(photoBitmap);
                }
                sizeView.setImageCenterBitmap(photoBitmap);
                if (rotateMode)
                    sizeView.resetLayout();
                if (currentBitmap != null && !currentBitmap.isRecycled() && currentBitmap != photoBitmap)
                    currentBitmap = null;
                currentBitmap = photoBitmap;
                squareToolBar.setStyleIcon(R.drawable.yangshi_none);
                squareToolBar.setStyleEnable(false);
                return;
            }
            // Normal layout: the style button is enabled and borderStyle chooses the frame.
            if (rotateMode)
                sizeView.fitPicToScreen();
            squareToolBar.setStyleEnable(true);
            final Bitmap orignal;
            Bitmap bmp;
            switch (borderStyle) {
                case noneBorder:
                    orignal = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
                    if (rotation == 180) {

                        bmp = mirrorBitmapHorizontally(orignal);
                    } else {
                        bmp = orignal;

                    }
                    sizeView.setImageBitmap(bmp);
                    if (currentBitmap != null && !currentBitmap.isRecycled() && currentBitmap != bmp)
                        currentBitmap = null;
                    currentBitmap = bmp;
                    squareToolBar.setStyleIcon(R.drawable.img_yangshi);
                    break;
                case shadowBorder:
                    orignal = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
                    if (rotation == 180) {
                        bmp = mirrorBitmapHorizontally(orignal);
                    } else {
                        bmp = orignal;

                    }
                    // Shadow, black, white and gradient frames are built by sizeView from the
                    // working pixels, and currentBitmap points at the framed bitmap it returns.
                    Bitmap shadowBitmap = sizeView.createShadowBitmap(bmp);
                    if (currentBitmap != null && !currentBitmap.isRecycled() && currentBitmap != shadowBitmap)
                        currentBitmap = null;
                    currentBitmap = shadowBitmap;
                    squareToolBar.setStyleIcon(R.drawable.img_yangshi01);
                    break;
                case blackBorder:
                    orignal = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
                    if (rotation == 180) {
                        bmp = mirrorBitmapHorizontally(orignal);
                    } else {
                        bmp = orignal;

                    }

                    Bitmap blackBitmap = sizeView.setColorBorder(bmp, Color.BLACK);
                    if (currentBitmap != null && !currentBitmap.isRecycled() && currentBitmap != blackBitmap)
                        currentBitmap = null;
                    currentBitmap = blackBitmap;
                    squareToolBar.setStyleIcon(R.drawable.img_yangshi02);
                    break;
                case whiteBorder:
                    orignal = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
                    if (rotation == 180) {
                        bmp = mirrorBitmapHorizontally(orignal);
                    } else {
                        bmp = orignal;

                    }
                    Bitmap whiteBitmap = sizeView.setColorBorder(bmp, Color.WHITE);
                    if (currentBitmap != null && !currentBitmap.isRecycled() && currentBitmap != whiteBitmap)
                        currentBitmap = null;
                    currentBitmap = whiteBitmap;
                    squareToolBar.setStyleIcon(R.drawable.img_yangshi03);
                    break;
                case gradientBorder:
                    orignal = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
                    if (rotation == 180) {
                        bmp = mirrorBitmapHorizontally(orignal);
                    } else {
                        bmp = orignal;

                    }
                    // The gradient border uses four fixed colour stops.
                    Bitmap colorBitmap = sizeView.setGradientBorder(bmp, new int[]{Color.parseColor("#f93522"), Color.parseColor("#f7f03e"), Color.parseColor("#43ef78"), Color.parseColor("#3288f9")});
                    if (currentBitmap != null && !currentBitmap.isRecycled() && currentBitmap != colorBitmap)
                        currentBitmap = null;
                    currentBitmap = colorBitmap;
                    squareToolBar.setStyleIcon(R.drawable.img_yangshi04);
                    break;
            }
            // Only the blur background depends on the photo, so it alone is rebuilt here; a null
            // selection counts as blur.
            if (selectedBgItem != null) {
                String label = selectedBgItem.getLabel();
                String defaultLabel = getResources().getString(R.string.blur);
                if (defaultLabel.equals(label)) {
                    applyBlurBackground(blurProgress / 100f);
                }
            } else
                applyBlurBackground(blurProgress / 100f);
        } catch (OutOfMemoryError out) {
            out.printStackTrace();
            System.gc();
            // One retry after a collection; previewRetrying stops a second failure from recursing
            // again.
            if (!previewRetrying) {
                previewRetrying = true;
                try {
                    refreshPreview();
                } finally {
                    previewRetrying = false;
                }
            }
        }
    }


    /**
     * Picker page callback: pageReselected is true only when the same non-zero page is reported
     * twice in a row, so 3 then 3 gives true while 0 then 0 stays false.
     */
    @Override
    public void onCurrentItemPosition(int position) {
        int prevIndex = filterPosition;
        filterPosition = position;
        // 记录同一个滤镜类别的页面是否重新点选
        pageReselected = (prevIndex == position) && (position != 0);
    }


    /**
     * Posted so the overlay is built on a later main-thread pass.
     */
    public void openTextEditor() {

        new Handler(Looper.getMainLooper()).post(TemplateSquareActivity.this::showTextEditor);
    }

    /**
     * Exit confirmation; OK finishes with result code 3, cancel only dismisses the dialog.
     */
    public void showExitDialog() {
        ExitDialog dialog = new ExitDialog(TemplateSquareActivity.this);
        dialog.show();
        dialog.setTitleText(R.string.dialog_message, PhotoMakerApplication.gothamTypeface);
        dialog.setOkButton(R.string.dialog_ok, PhotoMakerApplication.gothamTypeface, v -> exitAfterDialog(dialog, v));
        dialog.setCancelButton(R.string.dialog_cancel, PhotoMakerApplication.gothamTypeface, v -> dialog.dismiss());
    }

    /**
     * Builds the dblur background: reloads the photo, blurs a copy scaled with 400, 400 at radius
     * 16, then draws it again at 90 percent, offset by 5 percent of its width on both axes, over
     * itself. For a 400-pixel-wide blur the inner copy is 360 wide and starts 20 pixels in;
     * sizeView's screen scale is then set to 0.9.
     */
    public void applyDblurLevel(int dblurLevel) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            sourceBitmap = null;
        loadPhotoFromUri();

        Bitmap b = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            try {
                b = BitmapUtils.scale(sourceBitmap, 400, 400);
            } catch (OutOfMemoryError out) {
                out.printStackTrace();
            }
            if (b == null || b.isRecycled()) {
                try {
                    b = BitmapUtils.scale(sourceBitmap, 400, 400);
                } catch (OutOfMemoryError out) {
                    out.printStackTrace();
                }
            }

            if (b != null) {
                try {
                    // If blurring runs out of memory the bitmap is downscaled instead, so an
                    // unblurred smaller copy may be shown.
                    b = StackBlur.stackBlur(b, 16, true);
                } catch (OutOfMemoryError oom) {
                    try {
                        b = BitmapLoader.downscale(b, b.getWidth() / 2);
                    } catch (OutOfMemoryError oom2) {
                        try {
                            b = BitmapLoader.downscale(b, b.getWidth() / 2);
                        } catch (OutOfMemoryError oom3) {
                            oom3.printStackTrace();
                        }
                    }
                }
            }
            if (b != null && !b.isRecycled()) {
                Bitmap newBm = b.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(newBm);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Matrix m = new Matrix();
                m.postScale(0.9f, 0.9f);
                m.postTranslate(b.getWidth() * 0.05f, b.getWidth() * 0.05f);
                canvas.drawBitmap(b, m, paint);
                b.recycle();
                sizeView.setBgImageBitmap(newBm);
                if (sourceBitmap != null && !sourceBitmap.isRecycled())
                    sourceBitmap = null;
                sourceBitmap = newBm;
                sizeView.setScreenScale(0.9f);
            }
        }
    }

    /**
     * Same as openTextEditor but edits an existing container.
     */
    public void openTextEditorAsync(final ImageContainer container) {
        new Handler(Looper.getMainLooper()).post(() -> showTextEditorFor(container));
    }

    /**
     * Shows the switch button with the icon for the given ratio.
     */
    public void updateSquareIcon(int ratioIndex) {
        switchButton.setImageResource(ratioIndex != 0 ? switchIcons[1] : switchIcons[0]);
        switchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the values of items 8, 9 and 10 as offsets to red, green and blue; on the 0..255 scale
     * ColorMatrix uses, a red value of 40 adds 40 to each pixel's red.
     */
    public ColorMatrix buildColorMatrix() {
        float[] colorMatrixValues = new float[]{
                1, 0, 0, 0, adjustItems.get(8).getValue(),
                0, 1, 0, 0, adjustItems.get(9).getValue(),
                0, 0, 1, 0, adjustItems.get(10).getValue(),
                0, 0, 0, 1, 0};
        return new ColorMatrix(colorMatrixValues);
    }

    /**
     * Asks sizeView for the rendered canvas at CacheConfig.cacheSize; returns null when no live
     * photo is shown or the render fails.
     */
    public Bitmap captureDisplayedBitmap() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            Bitmap result = sizeView.createPreviewBitmap(CacheConfig.cacheSize);
            if (result != null && !result.isRecycled()) {
                return result;
            }
        }
        return null;
    }

    /**
     * Saturation factor of 1 plus 0.006 per step: 50 gives 1.3, -100 gives 0.4, and 0 leaves
     * colours unchanged.
     */
    public ColorMatrix saturationMatrix(int position) {
        float value = (position * 0.006f) + 1;
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(value);
        return saturationMatrix;
    }


    /**
     * Snapshots the canvas into brushBitmap and opens the brush screen for request 1111; further
     * taps are ignored for 2 seconds.
     */
    public void openBrushActivity() {
        Intent intent = new Intent(this, Tem_BrushActivity.class);
        // prepareBrush runs before the guard, so it also runs for an ignored tap.
        sizeView.prepareBrush();
        if (brushEnabled) {
            if (brushBitmap != null)
                brushBitmap = null;
            brushBitmap = captureView(sizeView);
            startActivityForResult(intent, brushRequestCode);
            brushEnabled = false;
            mainHandler.postDelayed(TemplateSquareActivity.this::enableBrush, 2000);
        }
    }

    /**
     * Scales red, green and blue by 1 plus 0.003 per step: 100 gives 1.3, -100 gives 0.7. Alpha is
     * unchanged.
     */
    public ColorMatrix brightnessMatrix(int position) {
        float value = 1 + (position * 0.003f);

        ColorMatrix result = new ColorMatrix();
        result.set(new float[]{
                value, 0, 0, 0, 0,
                0, value, 0, 0, 0,
                0, 0, value, 0, 0,
                0, 0, 0, 1, 0
        });

        return result;
    }

    /**
     * Same diagonal scaling with 0.002 per step: 100 gives 1.2, -100 gives 0.8.
     */
    public ColorMatrix contrastMatrix(int position) {
        float value = position * 0.002f + 1;
        return new ColorMatrix(new float[]{
                value, 0, 0, 0, 0,
                0, value, 0, 0, 0,
                0, 0, value, 0, 0,
                0, 0, 0, 1, 0
        });
    }

    /**
     * Adds 0.4 per step to red, green and blue: 100 adds 40 on the 0..255 scale, -50 subtracts 20.
     */
    public ColorMatrix warmthMatrix(int position) {
        float offset = position * 0.4f;
        ColorMatrix result = new ColorMatrix();
        result.set(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0
        });
        return result;
    }

    /**
     * Exposure of position / 200: 100 gives 0.5, -200 gives -1.
     */
    public GPUImageFilter createExposureFilter(int position) {
        Logger.logObject(position);
        float value = position / 200f;
        return new GPUImageExposureFilter(value);

    }

    /**
     * Picks one entry from each of three string arrays and scales each channel by entry / 255. The
     * index uses integer math: position 50 gives -300 / 10 + 100 = 70, position -100 gives 160,
     * position 0 gives 100, so the arrays need an entry at every index the slider range reaches.
     */
    public ColorMatrix createColorTemperatureMatrix(int position) {
        int point = -position * 6 / 10 + 100;
        if (redValues == null) {
            redValues = TemplateSquareActivity.this.getResources().getStringArray(R.array.sewen_red);
            greenValues = TemplateSquareActivity.this.getResources().getStringArray(R.array.sewen_green);
            blueValues = TemplateSquareActivity.this.getResources().getStringArray(R.array.sewen_blue);
        }
        int r = Integer.parseInt(redValues[point]);
        int g = Integer.parseInt(greenValues[point]);
        int b = Integer.parseInt(blueValues[point]);
        ColorMatrix temperatureMatrix = new ColorMatrix();
        temperatureMatrix.set(new float[]{
                r / 255f, 0, 0, 0, 0,
                0, g / 255f, 0, 0, 0,
                0, 0, b / 255f, 0, 0,
                0, 0, 0, 1, 0
        });
        return temperatureMatrix;
    }

    /**
     * Vignette start of 0.68 minus 0.0045 per step with an end of 0.8: position 0 gives a start of
     * 0.68, 100 gives 0.23.
     */
    public GPUImageFilter createVignetteFilter(int position) {
        Logger.logObject(position);
        float value = 0.68f - (float) position / 1000f * 4.5f;
        GPUImageVignetteFilter filter = new GPUImageVignetteFilter();
        filter.setVignetteCenter(centerPoint);
        filter.setVignetteColor(colorOffset);
        filter.setVignetteStart(value);
        filter.setVignetteEnd(0.8f);
        return filter;
    }

    /**
     * When blur is the selected background, puts the last committed blur level back.
     */
    private void restoreCommittedBlur() {
        // A null selection counts as blur here as well.
        if (selectedBgItem == null || getResources().getString(R.string.blur).equals(selectedBgItem.getLabel())) {
            blurProgress = savedBlurLevel;
            applyBlurBackground(savedBlurLevel / 100f);
        }
    }

    /**
     * Closing an uncommitted slider restores the last committed blur before sliding the panel out.
     */
    public void closeAdjustPanel() {
        // Does nothing without an open slider; the title returns to the app name before the
        // slide-out begins.
        if (seekPanel != null) {
            restoreCommittedBlur();
            titleText.setText(R.string.applog);

            try {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, seekPanel.getHeight());
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        adjustParent.removeView(seekPanel);
                        seekPanel = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                seekPanel.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
                animating = false;
                if (seekPanel != null) {
                    adjustParent.removeView(seekPanel);
                    seekPanel = null;
                }
            }
        }
    }

    /**
     * Slides the ratio picker out; restoreToolbar puts the main toolbar back after the 300 ms
     * animation.
     */
    public void hideToolPanel() {
        if (scaleEditView != null) {
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.applog));
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, scaleEditView.getHeight());
            animation.setDuration(300);
            scaleEditView.startAnimation(animation);
            mainHandler.postDelayed(TemplateSquareActivity.this::restoreToolbar, 300);
        }
    }

    /**
     * Slides the background picker out; when the animation ends the main toolbar is rebuilt and
     * the picker released. The switch button is shown even when no picker is open.
     */
    public void hideBgPanel() {
        switchButton.setVisibility(View.VISIBLE);
        if (bgPickerView != null) {
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.applog));

            try {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, bgPickerView.getHeight());
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        toolBarLayout.removeAllViews();
                        toolBarLayout.addView(tempBar);
                        toolBarLayout.addView(dividerView);
                        toolBarLayout.addView(selectListLayout);
                        if (bgPickerView != null)
                            bgPickerView.release();
                        bgPickerView = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bgPickerView.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
                animating = false;
                toolBarLayout.removeAllViews();
                toolBarLayout.addView(tempBar);
                toolBarLayout.addView(dividerView);
                toolBarLayout.addView(selectListLayout);
                if (bgPickerView != null)
                    bgPickerView.release();
                bgPickerView = null;
            }

        }
    }

    /**
     * Same pattern as hideBgPanel for the adjust grid; clearItems is called on it before the
     * reference is dropped.
     */
    public void hideAdjustPanel() {
        if (adjustPanel != null) {
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.applog));

            try {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, adjustPanel.getHeight());
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        toolBarLayout.removeAllViews();
                        toolBarLayout.addView(tempBar);
                        toolBarLayout.addView(dividerView);
                        toolBarLayout.addView(selectListLayout);

                        if (adjustPanel != null)
                            adjustPanel.clearItems();
                        adjustPanel = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                adjustPanel.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
                animating = false;
                toolBarLayout.removeAllViews();
                toolBarLayout.addView(tempBar);
                toolBarLayout.addView(dividerView);
                toolBarLayout.addView(selectListLayout);

                if (adjustPanel != null)
                    adjustPanel.clearItems();
                adjustPanel = null;
            }

        }
    }

    /**
     * Result of the rewarded background screen: stores false under the background type's label in
     * the "bgadshow" preferences and releases the picker's current page. commit writes
     * synchronously.
     */
    public void onSaveOrBack() {
        SharedPreferences shared = getSharedPreferences("bgadshow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(bgType.getLabel(), false);
        editor.commit();
        if (bgPickerView != null)
            bgPickerView.releaseCurrentPage();
    }

    /**
     * Dispatches on the result code, then the request code: 9 gallery background, 2 rewarded
     * background, 1111 brush. Crop (4096) is handled after the switch whenever data is present.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HashMap<String, Object> events = new HashMap<String, Object>();
        switch (resultCode) {
            case RESULT_CANCELED:
                // A cancelled gallery pick returns before the crop check; a cancelled brush
                // session drops the snapshot.
                if (requestCode == 9) {
                    return;
                } else if (requestCode == brushRequestCode) {

                    brushBitmap = null;
                }
                break;
            case RESULT_OK:
                switch (requestCode) {
                    case 9:
                        try {
                            photoUri = data.getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TemplateSquareActivity.this, "Please give the permission of PhotoMaker to access your Gallery.", Toast.LENGTH_SHORT).show();
                        }
                        if (photoUri != null) {
                            // The picked photo loads asynchronously; onPhotoPicked makes it the
                            // background and gradient source, and the picker is re-seeded with the
                            // new uri.
                            BitmapLoader.loadAsync(this, photoUri, CacheConfig.computeCacheSize(), bitmap -> onPhotoPicked(bitmap));
                            if (bgPickerView != null) {
                                List<Uri> list = new ArrayList<Uri>();
                                list.add(photoUri);
                                bgPickerView.setLayoutList(list);
                            }
                        }
                        break;
                    case 2:
                        onSaveOrBack();
                        break;
                    case brushRequestCode:
                        if (null == data) {
                            return;
                        }
                        // The brush screen returns its bitmap through a static field; topx of -1
                        // means no position, so it is added as an ordinary sticker.
                        Bitmap bmp = Tem_BrushActivity.resultBitmap;
                        if (bmp == null) {
                            return;
                        }
                        float x, y;
                        x = data.getFloatExtra("topx", -1);
                        y = data.getFloatExtra("topy", -1);

                        if (x == -1) {
                            sizeView.addSticker(bmp, "brush");
                        } else
                            sizeView.addBrushSticker(bmp, x, y);
                        brushBitmap = null;
                        Tem_BrushActivity.resultBitmap = null;
                        System.gc();
                        break;

                }
        }
        // Crop result: the touch layer is hidden and the current filter re-run on the cropped
        // base; applyEffectToOriginal shows the layer again.
        if (data != null && requestCode == 4096) {
            sizeView.setPicTouchVisible(View.INVISIBLE);
            applyEffectToOriginal(FilterFactory.create(this, filterType));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // analytics is obtained before super.onCreate runs.
        analytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.main_color);
        setContentView(R.layout.activity_template_square);
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();
        // Shared images come from EXTRA_STREAM, and a share without one shows a warning and
        // finishes. Otherwise a "uri" string extra is used; with neither, inputUri stays null and
        // onResume shows the working file left on disk.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                inputUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (inputUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else {
            String uri = intent.getStringExtra("uri");
            if (uri != null) {
                inputUri = Uri.parse(uri);
            }
        }
        photoUri = inputUri;
        if ((StickerHistory.getInstance(getApplicationContext()).loadHistory()).size() > 0) {
            stickerMode = 2;
        } else {
            stickerMode = 1;
        }
        // Views are bound before the banner loads, since loadBannerAd uses adContainer.
        bindViews();

        try {
            loadBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bundle params = new Bundle();
            params.putString("Square_Activity", "Square_Activity");
            analytics.logEvent("Square_Activity", params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Recycles the photo bitmaps, releases panels and views and removes pending handler work
     * before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (brushBitmap != null) {
            brushBitmap = null;
        }
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (bgPickerView != null) {
            bgPickerView.release();
        }
        if (sizeView != null) {
            sizeView.release();
        }
        if (filterPicker != null) {
            selectListLayout.removeView(filterPicker);
            filterPicker.release();
            filterPicker = null;
        }

        if (textView != null) {
            textView.release();
        }

        if (tempBitmap != null && tempBitmap.isRecycled()) {
            tempBitmap.recycle();
            tempBitmap = null;
        }

        adContainer.removeAllViews();
        // Removing every pending callback stops delayed panel work from running against released
        // views.
        mainHandler.removeCallbacksAndMessages(null);
        System.gc();
        System.runFinalization();

        super.onDestroy();
    }

    /**
     * Back key: ignored while a panel animates; closes an open slider first, then any tool panel,
     * and on the main screen asks to exit unless an open text overlay hides its editors, in which
     * case the overlay reference is dropped. Returns false in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (animating) return false;
            if (seekPanel != null) {
                closeAdjustPanel();
            } else if (bgPickerView == null && adjustPanel == null) {
                if (textView == null) showExitDialog();
                else {
                    if (!textView.hideEditors()) showExitDialog();
                    else
                        textView = null;
                }
            } else {
                removeOverlay();
                hideToolPanel();
                hideBgPanel();
                hideAdjustPanel();
                switchButton.setVisibility(View.VISIBLE);
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mainHandler.removeMessages(1);
    }

    /**
     * The incoming photo is loaded asynchronously until it has arrived once; later resumes only
     * reload the working file if the displayed bitmap is gone.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!photoLoaded && inputUri != null) {
            showProgressDialog();
            BitmapLoader.loadAsync(this, inputUri, CacheConfig.computeCacheSize(), bitmap -> applyPhotoFromIntent(bitmap));
        } else {
            if (currentBitmap == null || currentBitmap.isRecycled())
                currentBitmap = BitmapDiskCache.loadBitmap(this, "photo_maker.jpg");
        }

        if (returnedFromShare) {
            returnedFromShare = false;
        }
        if (!PhotoMakerApplication.getEnabled()) {
            findViewById(R.id.layout_ad).setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The sticker flag is handled here because onStart runs when the sticker screen returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!PhotoMakerApplication.isFlagSet() && adShownFlag) {
            Logger.logObject("=====================PhotoMakerApplication.isIsshowad()" + PhotoMakerApplication.getEnabled());
            adShownFlag = false;
        }
        if (stickerPending) {
            stickerPending = false;
            handleStickerTasks();
        }
    }

    /**
     * Background style; its only constant carries an asset path that the gradient branch of the
     * picker compares against.
     */
    public enum BackgroundStyle {
        Blur_0("newbackgroud/home/img_bg_blur.jpg");

        private String imagePath;

        BackgroundStyle(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }
    }

    /**
     * The style button steps through these constants in declaration order and wraps to the first.
     */
    public enum BorderStyle {
        noneBorder,
        shadowBorder,
        blackBorder,
        whiteBorder,
        gradientBorder,
    }

    /**
     * Creates the eleven adjust items in grid order on first call. When the list already exists it
     * instead re-runs the adjustments, which is how a filter applied with fromAdjust false keeps
     * them.
     */
    public List<AdjustItem> initAdjustItems() {
        if (adjustItems == null) {
            adjustItems = new ArrayList<>();
            // Order matters: buildAdjustedBitmap reads items 0 to 10 by index, and items 8 to 10
            // are the colour offsets grouped under item 4.
            adjustItems.add(new AdjustItem(false, R.drawable.btn_brightness_pressed, getString(R.string.adjust_brightness), 200, 0, -1, R.drawable.btn_brightness));
            adjustItems.add(new AdjustItem(false, R.drawable.btn_contrast_pressed, getString(R.string.adjust_contrast), 200, 0, -1, R.drawable.btn_contrast));
            adjustItems.add(new AdjustItem(false, R.drawable.btn_warmth_pressed, getString(R.string.adjust_warmth), 200, 0, -1, R.drawable.btn_warmth));
            adjustItems.add(new AdjustItem(false, R.drawable.btn_saturation_pressed, getString(R.string.adjust_saturation), 200, 0, -1, R.drawable.btn_saturation));
            adjustItems.add(new AdjustItem(false, R.drawable.btn_adjust_color_selected, getString(R.string.adjust_color), 100, 0, -1, R.drawable.btn_adjust_color));
            adjustItems.add(new AdjustItem(false, R.drawable.btn_highlights_pressed, getString(R.string.adjust_highlights), 200, 0, -1, R.drawable.btn_highlights));
            adjustItems.add(new AdjustItem(false, R.drawable.btn_sharpen_pressed, getString(R.string.adjust_sharpen), 100, 0, -1, R.drawable.btn_sharpen));
            adjustItems.add(new AdjustItem(false, R.drawable.btn_vignette_pressed, getString(R.string.adjust_vignette), 100, 0, -1, R.drawable.btn_vignette));
            adjustItems.add(new AdjustItem(false, R.drawable.adjust_red, getString(R.string.adjust_color), 100, 0, -1, R.drawable.adjust_redchange));
            adjustItems.add(new AdjustItem(false, R.drawable.adjust_green, getString(R.string.adjust_color), 100, 0, -1, R.drawable.adjust_greenchange));
            adjustItems.add(new AdjustItem(false, R.drawable.adjust_blue, getString(R.string.adjust_color), 100, 0, -1, R.drawable.adjust_bluechange));
        } else applyAdjustments();
        return adjustItems;
    }

    /**
     * Stores a freshly loaded photo as both the base and the working file and shows it centred;
     * onPhotoReady then builds the blur background and filter picker on the main thread.
     */
    public void setPhoto(Bitmap bmp) {
        if (currentBitmap != null && !currentBitmap.isRecycled())
            currentBitmap = null;
        currentBitmap = bmp;
        BitmapDiskCache.saveBitmapRaw(this, "photo_maker.jpg", bmp);
        BitmapDiskCache.saveBitmapRaw(this, "photo_maker.jpg", currentBitmap);
        BitmapDiskCache.saveBitmapRaw(this, "ori_photo_maker.jpg", currentBitmap);
        mainHandler.post(TemplateSquareActivity.this::onPhotoReady);
        sizeView.setImageCenterBitmap(currentBitmap);
        photoLoaded = true;
        // Gradient start and end colours are sampled near two opposite corners of the downscaled
        // copy.
        Bitmap scaled = BitmapLoader.downscale(currentBitmap, 16);
        if (scaled != null && !scaled.isRecycled()) {
            GradientItem gradentItem = (GradientItem) (BackgroundManager.getInstance(PhotoMakerApplication.appContext, true).findByKey(getResources().getString(R.string.gradient)));
            gradentItem.setStartColor(scaled.getPixel(1, 1));
            gradentItem.setEndColor(scaled.getPixel(scaled.getWidth() - 2, scaled.getHeight() - 2));
        }
    }

    /**
     * Dropping the list resets every adjustment; the next showAdjustTools builds a fresh one.
     */
    public void clearAdjustItems() {
        adjustItems = null;
    }

    /**
     * Sets a stock or picked image as background. Labels starting with "P" are fitted to
     * sizeView's size; the analytics value is the last path segment, so "a/b/c.jpg" gives "c.jpg".
     * Exceptions, including one from an empty label, are caught and logged.
     */
    public void applyBackground(final ImageItem bg) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            sourceBitmap = null;
        try {
            if ("P".equals(String.valueOf((bg.getLabel()).charAt(0)))) {
                sourceBitmap = BitmapLoader.fitBitmap(sizeView.getWidth(), sizeView.getHeight(), bg.loadBitmap(), true);
            } else
                sourceBitmap = bg.loadBitmap();

            sizeView.setBgImageBitmap(sourceBitmap);
            String[] bgName = bg.getPath().split("/");
            Bundle params = new Bundle();
            params.putString(bg.getColorMode().getLabel(), bgName[bgName.length - 1]);
            analytics.logEvent("BackgroundClick", params);
        } catch (Exception e) {
            System.gc();
            e.printStackTrace();
        }
    }

    /**
     * Builds the blur background: reloads the photo (from photoUri when set, else the working
     * file), takes a copy scaled with 200, 200 and stack-blurs it with radius value * 55, so 0.5
     * gives 27 and 1.0 gives 55. If the photo cannot be loaded, currentBitmap is scaled instead.
     */
    public void applyBlurBackground(float value) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            sourceBitmap = null;

        if (photoUri != null)
            loadPhotoFromUri();
        else
            loadPhotoBitmap();

        Bitmap b = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            try {
                b = BitmapUtils.scale(sourceBitmap, 200, 200);
            } catch (OutOfMemoryError out) {
                System.gc();
                out.printStackTrace();
            }
            if (b == null || b.isRecycled()) {
                try {
                    b = BitmapUtils.scale(sourceBitmap, 200, 200);
                } catch (Exception e) {
                    System.gc();
                    e.printStackTrace();
                }
            }
        } else {
            try {
                b = BitmapUtils.scale(currentBitmap, 200, 200);
            } catch (OutOfMemoryError out) {
                out.printStackTrace();
            }
            if (b == null || b.isRecycled()) {
                try {
                    b = BitmapUtils.scale(currentBitmap, 200, 200);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
        // A value of 0 keeps the scaled copy unblurred.
        if (value == 0 || b == null || b.isRecycled()) {

        } else {
            int radius = (int) (value * 55);
            try {
                b = StackBlur.stackBlur(b, radius, true);
            } catch (OutOfMemoryError oom) {
                System.gc();
                try {
                    b = BitmapLoader.downscale(b, b.getWidth() / 2);
                } catch (OutOfMemoryError oom2) {
                    System.gc();
                    try {
                        b = BitmapLoader.downscale(b, b.getWidth() / 2);
                    } catch (OutOfMemoryError oom3) {
                        System.gc();
                        oom3.printStackTrace();
                    }
                }
            }
        }
        // The result becomes both the canvas background and sourceBitmap; if every step failed,
        // the old background stays on the canvas.
        if (b != null && !b.isRecycled()) {
            sizeView.setBgImageBitmap(b);
            if (sourceBitmap != null && !sourceBitmap.isRecycled())
                sourceBitmap = null;
            sourceBitmap = b;
        }

    }

}
