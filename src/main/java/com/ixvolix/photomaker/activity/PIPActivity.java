/*
 * Runs a picture-in-picture photo editor screen: it takes an image uri from a share intent or a
 * "uri" extra, decodes it into sourceBitmap, and lays it into PipView with a template frame and
 * background. Template picks, the filter panel and the adjust seek bar each produce filtered
 * bitmaps through BlurHelper, and the callbacks put the result back into PipView, either directly
 * or through the main-thread handler. Stickers are picked in a separate activity; onStart applies
 * them from StickerCache only when stickerPending was set before leaving. Share either renders a
 * preview first or saves at once, and then opens ShareActivity. Most bitmap fields belong to this
 * activity, which recycles each one when it replaces it and again in onDestroy.
 */
package com.ixvolix.photomaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.base.activity.BaseActivity;
import com.ixvolix.photomaker.utils.BitmapLoader;
import app.storage.BitmapDiskCache;
import app.imagesource.ImageSource;
import app.dialog.ExitDialog;
import app.util.prefs.PrefsUtil;
import app.util.prefs.ScreenUtils;
import app.ads.config.AdConfig;
import app.cache.item.AssetItem;
import app.blur.BlurHelper;
import app.gpu.callback.BitmapResultCallback;
import app.blur.task.FilterFactory;
import app.blur.task.FilterType;
import lib.core.editor.gpu.filter.image.core.adjust.AdjustFilter;
import lib.core.editor.gpu.filter.image.core.adjust.PlainFilter;
import lib.core.editor.gpu.filter.image.core.group.Filter;
import lib.core.editor.gpu.filter.image.core.group.GroupFilter;
import lib.core.editor.gpu.filter.image.core.level.LevelFilter;
import app.sticker3.StickerCache;
import app.sticker3.StickerHistory;
import app.cache.type.StickerType;
import app.ads.AdBannerManager;
import app.gallery.models.FilterItem;
import app.editor.providers.FrameRepository;
import app.log.Logger;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.share.ShareActivity;
import com.ixvolix.photomaker.utils.frame.FrameType;
import com.ixvolix.photomaker.view.SeekBarView;
import com.ixvolix.photomaker.widget.Adjust200Panel;
import com.ixvolix.photomaker.widget.BackgroundListAdapter;
import com.ixvolix.photomaker.widget.FilterPanel;
import com.ixvolix.photomaker.widget.PipTouchView;
import com.ixvolix.photomaker.widget.PipView;
import com.ixvolix.photomaker.widget.TemplateListViewBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the background list's selection listener so that onBackgroundSelected can track the
 * chosen filter index and detect a repeated pick.
 */
public class PIPActivity extends BaseActivity
        implements BackgroundListAdapter.OnBackgroundSelectListener {

    /**
     * Square size for pipView, computed in bindViews; its width is the target size passed to every
     * layoutTemplate call.
     */
    public RelativeLayout.LayoutParams pipLayoutParams;
    public PipView pipView;
    public PipTouchView pipTouchView;
    public LinearLayout sizeToolbarLayout;

    /**
     * Set once in onCreate: 2 when the sticker history has entries, 1 otherwise.
     */
    private int stickerMode;
    public boolean templateDirty;

    /**
     * Set only on the first template choice, from pipView.applyBackground, and recycled in
     * onDestroy.
     */
    public Bitmap previewBitmap;
    /**
     * Latest bitmap from renderLayers; the previous one is recycled when it is replaced, and
     * updatePreview shows it as the background.
     */
    public Bitmap resultBitmap;

    /**
     * Non-null exactly while the adjust panel occupies the toolbar; showMainToolbar, revertAdjust
     * and the back key set it to null, which lets showAdjustPanel build a fresh panel next time.
     */
    public Adjust200Panel adjustPanel;
    /**
     * Last seek bar value; interpolateAdjust treats it as a 0..100 scale when mapping it to filter
     * intensity.
     */
    public int adjustProgress;
    public TextView logoText;

    private FrameLayout adContainer;
    public FrameLayout pipListLayout;
    public FrameLayout selectListLayout;

    /**
     * Decoded working image, limited to 800 px, or to 640 px under low memory or when the 800
     * decode returns null.
     */
    public Bitmap sourceBitmap;
    public Uri imageUri;

    /**
     * Separate decode of the image that the filters run on; applyFilter recycles it after each
     * template filter, so the next user decodes it again.
     */
    public Bitmap filterBitmap;
    public int filterPosition;
    public FilterPanel filterPanel;

    public TemplateListViewBar templateListBar;
    public ImageView templateIconView;
    public ImageView filterIconView;

    /**
     * The "template" entry records whether the template bar or the filter panel was used last, and
     * is sent to Flurry on share.
     */
    public Map<String, String> eventParams = new HashMap<String, String>();
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * True when the same non-zero filter index was selected twice in a row; FilterPanelListener
     * then opens the adjust panel instead of re-rendering.
     */
    public boolean sameFilter = false;
    /**
     * Becomes 1 after the first template choice has re-decoded sourceBitmap, so later choices
     * reuse that bitmap.
     */
    public int sourceLoaded = 0;
    /**
     * Set when the sticker picker is launched; onStart clears it and applies the picks.
     */
    public boolean stickerPending = false;
    public FrameType frameType = FrameType.NOFRAME;
    /**
     * Template position from the intent; bindViews passes it to the template bar, and
     * setSourceBitmap picks frame "19" for 4 and "01" for anything else.
     */
    private int templateSelectPos;
    /**
     * Becomes true in setSourceBitmap; until then loadSourceBitmap keeps starting async loads.
     */
    private boolean imageReady = false;
    private StickerType stickerType = StickerType.EMOJI;

    public RelativeLayout toolBarLayout;

    // Message 0 refreshes the preview with the latest filter result
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updatePreview();
                    break;
            }
        }
    };

    /**
     * Maps the intent's template type code 1..14 to a FrameType, e.g. 3 gives POLAROID and 14
     * gives LIKEINS; any other code leaves frameType at its current value, NOFRAME by default.
     */
    private void selectFrameType(int type) {
        switch (type) {
            case 14:
                frameType = FrameType.LIKEINS;
                break;
            case 13:
                frameType = FrameType.MIRRORFRAME;
                break;
            case 12:
                frameType = FrameType.HEARTFRAME;
                break;
            case 11:
                frameType = FrameType.SELFIEFRAME;
                break;
            case 10:
                frameType = FrameType.PHONEFRAME;
                break;
            case 9:
                frameType = FrameType.INSFRAME;
                break;
            case 8:
                frameType = FrameType.RIGHTHANDSUP;
                break;
            case 7:
                frameType = FrameType.LEFTHANDSDOWN;
                break;
            case 6:
                frameType = FrameType.LEFTHANDSUP;
                break;
            case 5:
                frameType = FrameType.HANDSDOWN;
                break;
            case 4:
                frameType = FrameType.HANDSUP;
                break;
            case 3:
                frameType = FrameType.POLAROID;
                break;
            case 2:
                frameType = FrameType.FRAME;
                break;
            case 1:
                frameType = FrameType.NOFRAME;
                break;
        }
    }

    /**
     * Returns true only the first time it is called for a key: the value "1" stored under the
     * "first" preferences makes every later call return false.
     */
    private boolean consumeFirstRun(String key) {
        String value = PrefsUtil.getString2(PIPActivity.this, "first", key);
        if ("1".equals(value)) {
            return false;
        }
        markFirstRun(key);
        return true;
    }

    private void markFirstRun(String key) {
        PrefsUtil.putString(PIPActivity.this, "first", key, "1");
    }

    /**
     * Runs from a 10 ms delayed post after the panel is added. It slides the panel up from an
     * offset equal to its height; if the panel has been dismissed by then, nothing happens.
     */
    private void slideUpAdjustPanel() {
        if (adjustPanel != null) {
            adjustPanel.setVisibility(View.VISIBLE);
            adjustPanel.clearAnimation();
            TranslateAnimation slide = new TranslateAnimation(
                    0.0f, 0.0f, adjustPanel.getHeight(), 0.0f
            );
            slide.setDuration(300);
            adjustPanel.startAnimation(slide);
        }
    }

    /**
     * Adds the sticker bitmap to pipView under the given name and records the item in the sticker
     * history.
     */
    private void applySticker(AssetItem item, String name) {
        pipView.addTemplateSticker(item.getBitmap(), name);
        StickerHistory.getInstance(getApplicationContext())
                .addToHistory(item);
    }

    /**
     * Builds the adjust panel only when none is showing and swaps it in for the toolbar contents,
     * hiding the back and share buttons. The seek bar starts at 100, and each release re-renders
     * the item's filter group at the new strength through renderLayers.
     */
    public void showAdjustPanel(FilterItem item) {
        if (adjustPanel == null) {
            // Captured so that the seek bar listener and the cancel button re-render the same
            // filter type.
            final FilterItem current = item;
            adjustPanel = new Adjust200Panel(this);
            adjustPanel.setVisibility(View.INVISIBLE);
            toolBarLayout.removeAllViews();
            toolBarLayout.addView(adjustPanel, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Delays the slide so that the animation starts after the panel has been attached to
            // toolBarLayout.
            new Handler(Looper.getMainLooper()).postDelayed(this::slideUpAdjustPanel, 10L);
            adjustPanel.setAdjust_seek_barProgress(100);
            adjustPanel.setProgressText(100);
            String name = item.getSubtitle();
            logoText.setText(name);
            adjustPanel.setCentertv(name);
            findViewById(R.id.btn_back_pip).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_share_pip).setVisibility(View.INVISIBLE);
            adjustPanel.setAdjust_seek_bar(new SeekBarView.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Dragging only records the value; rendering waits for onStopTrackingTouch, so
                    // no filter pass runs for each step of the drag.
                    adjustProgress = progress;
                    adjustPanel.setProgressText(progress);
                }

                @Override
                public void onStopTrackingTouch(int progress) {
                    // A fresh group is built from the factory on each release, so intensities are
                    // set on new filter objects rather than on ones already altered.
                    GroupFilter filterList = new GroupFilter();
                    // The cast requires FilterFactory to return a GroupFilter for this filter
                    // type.
                    for (Filter filter : ((GroupFilter) FilterFactory.createFilter(PIPActivity.this, current.getFilterType())).getFilters()) {
                        if (filter instanceof PlainFilter) {
                            // Progress 50 gives interpolateAdjust(50, 0, 1) = 0.5, which is used
                            // as the sub-filter's intensity; Level and Adjust sub-filters get the
                            // same value.
                            filter.setIntensity(interpolateAdjust(adjustProgress, 0.0F, 1.0F));
                            filter.apply();
                        } else if (filter instanceof LevelFilter) {
                            ((LevelFilter) filter).setLevel(interpolateAdjust(adjustProgress, 0.0F, 1.0F));
                            filter.apply();
                        } else if (filter instanceof AdjustFilter) {
                            filter.setIntensity(interpolateAdjust(adjustProgress, 0.0F, 1.0F));
                            filter.apply();
                        }

                        // Sub-filters of any other type are added with their factory defaults.
                        filterList.addFilter(filter);
                    }
                    renderLayers(filterList);

                }
            });
            // Confirm keeps the last rendered strength and restores the normal toolbar.
            adjustPanel.setBtn_adjust_enter(view -> showMainToolbar(view));
            // Cancel restores the toolbar and re-renders the filter at full strength.
            adjustPanel.setBtn_adjust_cancel(view -> revertAdjust(current, view));

        }
    }

    /**
     * Puts the logo, the back and share buttons, and the two list layouts back in the toolbar.
     * Clearing adjustPanel lets the back key and showAdjustPanel see that adjust mode has ended.
     */
    private void showMainToolbar(View view) {
        logoText.setText(R.string.applog);
        findViewById(R.id.btn_back_pip).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share_pip).setVisibility(View.VISIBLE);
        toolBarLayout.removeAllViews();
        adjustPanel = null;
        toolBarLayout.addView(pipListLayout);
        toolBarLayout.addView(selectListLayout);
    }

    /**
     * Restores the toolbar as showMainToolbar does, then re-renders the filter with progress reset
     * to 100, which maps to intensity 1.0.
     */
    private void revertAdjust(FilterItem item, View view) {
        logoText.setText(R.string.applog);
        findViewById(R.id.btn_back_pip).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share_pip).setVisibility(View.VISIBLE);
        toolBarLayout.removeAllViews();
        adjustPanel = null;
        toolBarLayout.addView(pipListLayout);
        toolBarLayout.addView(selectListLayout);

        adjustProgress = 100;
        GroupFilter filterList = new GroupFilter();
        for (Filter filter : ((GroupFilter) FilterFactory.createFilter(PIPActivity.this, item.getFilterType())).getFilters()) {
            if (filter instanceof PlainFilter) {
                filter.setIntensity(interpolateAdjust(adjustProgress, 0.0F, 1.0F));
                filter.apply();
            } else if (filter instanceof LevelFilter) {
                ((LevelFilter) filter).setLevel(interpolateAdjust(adjustProgress, 0.0F, 1.0F));
                filter.apply();
            } else if (filter instanceof AdjustFilter) {
                filter.setIntensity(interpolateAdjust(adjustProgress, 0.0F, 1.0F));
                filter.apply();
            }

            filterList.addFilter(filter);
        }
        renderLayers(filterList);
    }

    /**
     * Runs on the main thread from handler message 0, so that the bitmap produced in renderLayers'
     * callback reaches the view on the UI thread; it does nothing until both the view and a result
     * exist.
     */
    public void updatePreview() {
        if (pipView != null && resultBitmap != null) {
            pipView.applyBackground(resultBitmap, "1", 16);
        }
    }

    /**
     * Picking the filter that sameFilter marks as repeated (as last set by onBackgroundSelected)
     * opens the adjust panel; any other pick renders the filter at its factory defaults.
     */
    protected class FilterPanelListener implements FilterPanel.OnFilterSelectedListener {
        @Override
        public void onFilterSelected(ImageSource item, String name, int category, int index) {
            FilterItem filterItem = (FilterItem) item;
            if (PIPActivity.this.sameFilter) {
                PIPActivity.this.showAdjustPanel(filterItem);
            } else {
                Filter filters = FilterFactory.createFilter(PIPActivity.this, filterItem.getFilterType());
                renderLayers(filters);
            }

        }
    }

    /**
     * On displays wider than 240 px, pipView renders a preview first and later calls back
     * onPreviewReady, which saves; on narrower displays the result is saved and shared at once.
     */
    public void shareResult() {
        if (ScreenUtils.getDisplayWidth(this) > 240) {
            pipView.renderPreview();
        } else {
            saveResultImage();
        }

    }

    /**
     * Opens the filter panel only when it is not already open. It first closes the template bar,
     * makes sure filterBitmap is decoded, and then attaches a new panel that fills
     * selectListLayout from the top.
     */
    protected class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (filterPanel == null) {
                eventParams.put("template", "filter");

                // Also hides the template bar, so only the filter panel stays visible.
                removeFilterPanel();
                templateIconView.setImageResource(R.drawable.img_moban);
                filterIconView.setImageResource(R.drawable.img_filter_pressed);
                // Decodes at 640 px under low memory; otherwise it tries 800 px and falls back to
                // 640 px when that decode returns null.
                if (filterBitmap == null || filterBitmap.isRecycled()) {
                    if (PhotoMakerApplication.lowMemory) {
                        filterBitmap = BitmapLoader.loadScaled(getApplicationContext(), imageUri, 640);
                    } else {
                        filterBitmap = BitmapLoader.loadScaled(getApplicationContext(), imageUri, 800);
                        if (filterBitmap == null) {
                            filterBitmap = BitmapLoader.loadScaled(getApplicationContext(), imageUri, 640);
                        }
                    }
                }

                if (filterPanel == null) {
                    filterPanel = new FilterPanel(PIPActivity.this, filterBitmap);
                    // -1 is MATCH_PARENT and gravity 48 is Gravity.TOP.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                    params.gravity = 48;
                    filterPanel.setVisibility(View.INVISIBLE);
                    selectListLayout.addView(filterPanel, params);
                    new Handler(Looper.getMainLooper()).postDelayed(this::slideInFilterPanel, 10L);
                    // init runs before the position and listener are set, so the selection
                    // restored from filterPosition is set on the panel after it has been built.
                    filterPanel.init();
                    filterPanel.setPosition(filterPosition);
                    filterPanel.setmListener(new FilterPanelListener());
                } else if (sourceBitmap != filterBitmap && filterBitmap != null && !filterBitmap.isRecycled()) {
                    filterBitmap.recycle();
                    filterBitmap = null;
                }

                // Logs the filter click to Firebase under "Click_event".
                Bundle currentStep = new Bundle();
                currentStep.putString("Square", "click filter");
                mFirebaseAnalytics.logEvent("Click_event", currentStep);

            }
        }

        /**
         * Same slide-in as for the adjust panel; it does nothing if the filter panel was removed
         * before the post ran.
         */
        private void slideInFilterPanel() {
            if (PIPActivity.this.filterPanel != null) {
                PIPActivity.this.filterPanel.setVisibility(View.VISIBLE);
                TranslateAnimation slide = new TranslateAnimation(
                        0.0f, 0.0f, PIPActivity.this.filterPanel.getHeight(), 0.0f
                );
                slide.setDuration(300);
                PIPActivity.this.filterPanel.startAnimation(slide);
            }
        }
    }

    /**
     * Returns result code 3 to the caller, finishes, and then dismisses the dialog.
     */
    private void onExitConfirmed(ExitDialog dialog, View view) {
        PIPActivity.this.setResult(3);
        PIPActivity.this.finish();
        dialog.dismiss();
    }

    /**
     * Completion callback of the async load: installs the bitmap and hides the loading indicator
     * started in loadSourceBitmap.
     */
    private void applySourceBitmap(Bitmap loaded) {
        setSourceBitmap(loaded);
        hideLoading();
    }

    private void onBackClicked(View view) {
        showExitDialog();
    }

    /**
     * Sends the collected eventParams to Flurry before the share flow starts.
     */
    private void onShareClicked(View view) {
        FlurryAgent.logEvent("PIPActivity", eventParams);
        shareResult();
    }

    /**
     * Closes the filter panel and shows the size toolbar and template bar. removeFilterPanel has
     * just set the bar to INVISIBLE, so the slide-in and the icon swap run on every click.
     */
    private void onTemplateClicked(View view) {
        eventParams.put("template", "template");
        removeFilterPanel();

        sizeToolbarLayout.setVisibility(View.VISIBLE);


        if (templateListBar.getVisibility() != View.VISIBLE) {
            templateListBar.setVisibility(View.VISIBLE);
            TranslateAnimation slide = new TranslateAnimation(
                    0.0f, 0.0f, templateListBar.getHeight(), 0.0f
            );
            slide.setDuration(300);
            templateListBar.startAnimation(slide);

            templateIconView.setImageResource(R.drawable.img_moban_pressed);
            filterIconView.setImageResource(R.drawable.img_filter);
        }
    }

    /**
     * Launches the sticker picker; stickerPending makes onStart apply whatever the picker left in
     * StickerCache once this screen is visible again.
     */
    private void onStickerClicked(View view) {
        startActivity(new Intent(PIPActivity.this, StickerForNew.class));
        stickerPending = true;

        Bundle bundle = new Bundle();
        bundle.putString("Square", "click emoji");
        mFirebaseAnalytics.logEvent("Click_event", bundle);
    }

    /**
     * When ads are enabled, loads a native ad into adContainer with the two configured unit ids;
     * otherwise hides both the ad parent and the container.
     */
    private void loadBannerAd() {
        if (PhotoMakerApplication.getEnabled()) {
            AdBannerManager.loadNativeAd(
                    adContainer,
                    AdConfig.getInstance().getAdUnitId("nativebanner_template"),
                    AdConfig.getInstance().getAdUnitId("templateBannerkey")
            );
        } else {
            findViewById(R.id.adparent).setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Applies each sticker key that the picker left in StickerCache, logs a Firebase "StickerTask"
     * event for it, and adds it to history. Both cache fields are cleared at the end, so a later
     * onStart does not apply the same stickers again.
     */
    private void processPendingStickers() {
        List<String> stickers = StickerCache.historyKeys;
        if (stickers != null && stickers.size() > 0) {
            for (String key : stickers) {
                try {
                    Bundle extras = new Bundle();
                    // Keys starting with "diy" or "history_diy" are applied as "diy". Other keys must
                    // look like "a/b_c": the sticker is named "b" and the event carries b = c. A
                    // key without "/" or "_" throws, is logged and skipped.
                    if (key.startsWith("diy") || key.startsWith("history_diy")) {
                        extras.putString("diy", "diy");
                        applySticker(StickerCache.stickerMap.get(key), "diy");
                    } else {
                        // For a key "x/heart_2", value is "heart_2", parts is ["heart", "2"], the
                        // sticker is named "heart" and the event carries heart = 2.
                        String value = key.split("/")[1];
                        String[] parts = value.split("_");
                        extras.putString(parts[0], parts[1]);
                        applySticker(StickerCache.stickerMap.get(key), parts[0]);
                    }
                    mFirebaseAnalytics.logEvent("StickerTask", extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing threw, so an item whose key could not be parsed still
                // goes into history.
                StickerHistory.getInstance(this)
                        .addToHistory(StickerCache.stickerMap.get(key));
            }
        }

        List<AssetItem> historyList = StickerHistory.getInstance(this).loadHistory();
        // The first time the history is non-empty, the "addSticker" flag is recorded under the
        // "first" preferences.
        if (historyList.size() > 0 && consumeFirstRun("addSticker")) {
            markFirstRun("addSticker");
        }

        StickerCache.historyKeys = null;
        StickerCache.stickerMap = null;
    }

    /**
     * Hides the template bar and, if the filter panel exists, detaches and releases it;
     * filterPanel being null is what lets FilterClickListener open a new one.
     */
    public void removeFilterPanel() {
        templateListBar.setVisibility(View.INVISIBLE);
        if (filterPanel != null) {
            selectListLayout.removeView(filterPanel);
            filterPanel.release();
            filterPanel = null;
        }
    }

    public void loadSourceBitmap() {
        // With no uri (a share without an image, which finishes) there is nothing to decode.
        if (imageUri == null) {
            return;
        }
        // Async loading runs only until setSourceBitmap sets imageReady. After that the bitmap is
        // decoded synchronously and only when it is missing or recycled.
        if (!imageReady) {
            showLoading();
            // The decode runs asynchronously and applySourceBitmap receives the bitmap; the
            // loading indicator stays up until then.
            BitmapLoader.loadAsync(this, imageUri, CacheConfig.computeCacheSize(), this::applySourceBitmap);
            return;
        }

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            return;
        }
        // Same size choice as elsewhere: 640 px under low memory, else 800 px with a 640 px
        // fallback when the larger decode returns null.
        if (PhotoMakerApplication.lowMemory) {
            sourceBitmap = BitmapLoader.loadScaled(
                    getApplicationContext(), imageUri, 640);
        } else {
            sourceBitmap = BitmapLoader.loadScaled(
                    getApplicationContext(), imageUri, 800);
            if (sourceBitmap == null) {
                sourceBitmap = BitmapLoader.loadScaled(
                        getApplicationContext(), imageUri, 640);
            }
        }
    }

    /**
     * Looks up the views and sizes pipView as a square that fits between the toolbars, then starts
     * loading the image and wires every button. onCreate must have read templateSelectPos first,
     * and pipLayoutParams has to exist before setSourceBitmap runs, because that method reads its
     * width.
     */
    public void bindViews() {
        adContainer = findViewById(R.id.ad_view);
        pipListLayout = findViewById(R.id.pip_list);
        toolBarLayout = findViewById(R.id.square_tool_bar_pip);
        pipView = findViewById(R.id.pip_view);
        pipTouchView = findViewById(R.id.pip_image_view);

        templateIconView = findViewById(R.id.img_moban);
        filterIconView = findViewById(R.id.img_fliter);

        sizeToolbarLayout = findViewById(R.id.sizeToorLayout);
        selectListLayout = findViewById(R.id.select_list_layout_pip);
        templateListBar = findViewById(R.id.template_list_view_bar_pip);
        // templateSelectPos has already been read from the intent by onCreate at this point.
        this.templateListBar.setSelectpos(this.templateSelectPos);
        logoText = findViewById(R.id.pip_logo_txt);
        logoText.setTypeface(PhotoMakerApplication.gothamTypeface);

        pipView.setActivity(this);
        if (isSmallScreen() || ScreenUtils.getDisplayHeight(this) != 533) {
            getScreenHeightDp();
        }
        int panelHeight = (int) getResources().getDimension(R.dimen.size95);
        int toolbarHigh = (int) getResources().getDimension(R.dimen.size160);
        int widthPixels = PhotoMakerApplication.getScreenWidth();
        int heightPixels = PhotoMakerApplication.getScreenHeight();
        int navBarSize = 0;
        // If the navigation bar query throws, navBarSize stays 0 and the full height is used.
        try {
            if (PhotoMakerApplication.hasNavigationBar()) {
                navBarSize = PhotoMakerApplication.getNavigationBarHeight();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // For example, height 1920 minus toolbar 480, panel 285 and nav bar 126 leaves 1029; a
        // screen 1080 wide is then capped to a 1029 x 1029 square.
        int resultHeight = heightPixels - toolbarHigh - panelHeight - navBarSize;
        if (widthPixels > resultHeight) {
            widthPixels = resultHeight;
        }
        pipLayoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
        pipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pipView.setLayoutParams(pipLayoutParams);
        // Runs after pipLayoutParams is set, because setSourceBitmap reads its width.
        loadSourceBitmap();

        findViewById(R.id.btn_back_pip).setOnClickListener(view -> onBackClicked(view));
        findViewById(R.id.btn_share_pip).setOnClickListener(view -> onShareClicked(view));
        findViewById(R.id.btn_template).setOnClickListener(view -> onTemplateClicked(view));

        templateListBar.setSelectedListener(new TemplateListViewBar.OnTemplateSelectedListener() {
            @Override
            public void onTemplateChosen(Bitmap mask, Bitmap frameBitmap, Bitmap unusedBitmap, String info, FrameType type, int position) {
                FilterType filterType;
                PIPActivity.this.showLoading();
                templateDirty = false;
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }

                pipView.recycleBitmaps();
                pipTouchView.recycleMask();
                // On the first template choice a fresh source is decoded (the earlier one is
                // recycled first); later choices reuse it.
                if (PIPActivity.this.sourceLoaded != 1) {
                    if (PIPActivity.this.sourceBitmap != null && !PIPActivity.this.sourceBitmap.isRecycled()) {
                        PIPActivity.this.sourceBitmap.recycle();
                        PIPActivity.this.sourceBitmap = null;
                    }

                    if (PhotoMakerApplication.lowMemory) {
                        PIPActivity.this.sourceBitmap = BitmapLoader.loadScaled(PIPActivity.this.getApplicationContext(), PIPActivity.this.imageUri, 640);
                    } else {
                        PIPActivity.this.sourceBitmap = BitmapLoader.loadScaled(PIPActivity.this.getApplicationContext(), PIPActivity.this.imageUri, 800);
                        if (PIPActivity.this.sourceBitmap == null) {
                            PIPActivity.this.sourceBitmap = BitmapLoader.loadScaled(PIPActivity.this.getApplicationContext(), PIPActivity.this.imageUri, 640);
                        }
                    }

                    PIPActivity.this.sourceLoaded = 1;
                }

                // Only the first choice creates previewBitmap; later choices keep it.
                if (PIPActivity.this.previewBitmap == null) {
                    PIPActivity.this.previewBitmap = PIPActivity.this.pipView.applyBackground(PIPActivity.this.sourceBitmap, "1", 16);
                }
                PIPActivity.this.pipView.layoutTemplate(PIPActivity.this.sourceBitmap, PIPActivity.this.pipLayoutParams.width, type);
                PIPActivity.this.pipView.setFrameViewBitmap(frameBitmap);
                // Position 9 sets filterPosition 9 and LOOKUP_10; an unlisted position such as 5
                // sets filterPosition 0 and NOFILTER.
                switch (position) {
                    case 2:
                        PIPActivity.this.filterPosition = position;
                        filterType = FilterType.LOOKUP_02;
                        break;
                    case 3:
                        PIPActivity.this.filterPosition = position;
                        filterType = FilterType.LOOKUP_03;
                        break;
                    case 9:
                        PIPActivity.this.filterPosition = position;
                        filterType = FilterType.LOOKUP_10;
                        break;
                    case 14:
                        PIPActivity.this.filterPosition = position;
                        filterType = FilterType.LOOKUP_15;
                        break;
                    case 18:
                        PIPActivity.this.filterPosition = position;
                        filterType = FilterType.LOOKUP_19;
                        break;
                    case 0:
                    default:
                        PIPActivity.this.filterPosition = 0;
                        filterType = FilterType.NOFILTER;
                        break;
                }
                PIPActivity.this.applyFilter(filterType);

            }

            @Override
            public void onTagClicked(FrameRepository.FrameItem frameItem, int position) {
                frameType = frameItem.getType();

                Logger.logObject(frameItem.getThumbPath() + "  ====pos======" + position);

                pipView.setTemplateName(frameItem);

                Bundle bundle = new Bundle();
                bundle.putString("Square", "click moban" + frameItem.getThumbPath());
                mFirebaseAnalytics.logEvent("Click_event", bundle);
            }
        });

        findViewById(R.id.btn_fliter_pip).setOnClickListener(new FilterClickListener());
        findViewById(R.id.btn_tag_pip).setOnClickListener(view -> onStickerClicked(view));

    }

    /**
     * A display shorter than 450 dp counts as small.
     */
    public boolean isSmallScreen() {
        return getScreenHeightDp() < 450;
    }

    /**
     * Replaces the source bitmap, recycling the old one, and shows it as background and template
     * content with the default frame. Setting imageReady makes later loadSourceBitmap calls decode
     * synchronously instead of starting async loads.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        sourceBitmap = bitmap;
        String templateName = "template/";
        if (templateSelectPos == 4) {
            templateName = templateName + "19/frame.png";
        } else {
            templateName = templateName + "01/frame.png";
        }
        // 2 under low memory and 1 otherwise; the value is passed to decodeAsset along with the
        // frame path.
        int shrinkFactor = PhotoMakerApplication.lowMemory ? 2 : 1;

        pipView.applyBackground(sourceBitmap, "1", 16);
        pipView.layoutTemplate(sourceBitmap, pipLayoutParams.width, frameType);
        pipView.setFrameViewBitmap(BitmapLoader.decodeAsset(getResources(), templateName, shrinkFactor));

        imageReady = true;
    }

    /**
     * Divides by screen density and rounds half up; 1921 px at density 3.0 gives 640.33 + 0.5,
     * which truncates to 640.
     */
    public int pxToDp(float px) {
        return (int) ((px / getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Maps progress linearly onto min..max over a 0..100 scale: 75 with 0..1 gives 75 / 100 + 0 =
     * 0.75. Values outside 0..100 are not clamped and extrapolate.
     */
    public float interpolateAdjust(int progress, float min, float max) {
        float span = (max - min) * progress;
        return (span / 100.0F) + min;
    }

    public int getScreenHeightDp() {
        return pxToDp(getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Reads the frame type, template position and image uri from the intent before bindViews,
     * because bindViews and setSourceBitmap depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int templateType = 1;
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_pip);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // The extra key is used as spelled; without it the default 1 maps to NOFRAME.
        templateType = intent.getIntExtra("TempalteType", templateType);
        selectFrameType(templateType);
        templateSelectPos = intent.getIntExtra("templateSelectpos", 0);
        // A share of an image type takes its uri from EXTRA_STREAM; a share of another type leaves
        // imageUri null, and loadSourceBitmap then returns without decoding.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else {
            imageUri = Uri.parse(intent.getStringExtra("uri"));
        }

        bindViews();
        loadBannerAd();
        List<AssetItem> stickerHistoryList = StickerHistory.getInstance(getApplicationContext())
                .loadHistory();

        // Sets stickerMode from whether the sticker history is empty.
        if (stickerHistoryList.size() > 0) {
            stickerMode = 2;
        } else {
            stickerMode = 1;
        }
    }

    /**
     * Recycles each bitmap this screen still holds and releases the filter panel, pipView and
     * template adapter, nulling each reference so it is not released again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            filterBitmap.recycle();
            filterBitmap = null;
        }
        if (filterPanel != null) {
            selectListLayout.removeView(filterPanel);
            filterPanel.release();
            filterPanel = null;
        }
        if (pipView != null) {
            pipView.release();
            pipView = null;
        }

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        if (templateListBar != null) {
            templateListBar.releaseAdapter();
            templateListBar = null;
        }
        adContainer.removeAllViews();
    }

    /**
     * Back closes the adjust panel without re-rendering, the same way showMainToolbar does; with
     * no adjust panel open it asks to exit. The method returns false for every key, including
     * back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (adjustPanel != null) {
            logoText.setText(R.string.applog);
            findViewById(R.id.btn_back_pip).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share_pip).setVisibility(View.VISIBLE);
            toolBarLayout.removeAllViews();
            adjustPanel = null;
            toolBarLayout.addView(pipListLayout);
            toolBarLayout.addView(selectListLayout);
        } else {
            showExitDialog();
        }

        return false;

    }

    /**
     * The pick counts as repeated only when it matches the previous index and is not 0: 3 then 3
     * sets sameFilter true, while 0 then 0 and 3 then 4 set it false.
     */
    @Override
    public void onBackgroundSelected(int index) {

        int before = filterPosition;
        filterPosition = index;
        sameFilter = before == index && index != 0;
    }

    /**
     * If the source was freed, it is decoded synchronously at 800 px with a 640 px fallback,
     * without the low memory check; loadSourceBitmap then either starts the async load or returns
     * because a bitmap now exists.
     */
    @Override
    public void onRestart() {
        if (sourceBitmap == null) {
            sourceBitmap = BitmapLoader.loadScaled(this, imageUri, 800);
            if (sourceBitmap == null) {
                sourceBitmap = BitmapLoader.loadScaled(this, imageUri, 640);
            }
        }
        loadSourceBitmap();
        super.onRestart();
    }

    /**
     * Applies sticker picks only when returning from the picker that onStickerClicked launched.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (stickerPending) {
            stickerPending = false;
            processPendingStickers();
        }
    }

    /**
     * Makes sure filterBitmap is decoded, then runs the template's filter type on it. The filtered
     * bitmap goes into pipView, and filterBitmap is recycled so that the next filter pass decodes
     * it again.
     */
    public void applyFilter(FilterType type) {
        if (filterBitmap == null || filterBitmap.isRecycled()) {
            if (PhotoMakerApplication.lowMemory) {

                filterBitmap = BitmapLoader.loadScaled(
                        getApplicationContext(), imageUri, 640);
            } else {
                filterBitmap = BitmapLoader.loadScaled(
                        getApplicationContext(), imageUri, 800);
                if (filterBitmap == null) {
                    filterBitmap = BitmapLoader.loadScaled(
                            getApplicationContext(), imageUri, 640);
                }
            }
        }

        BlurHelper.blurByType(this, filterBitmap, type, new BitmapResultCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {

            }

            @Override
            public void onFilteredBitmap(final Bitmap result) {

                // Recycling here means a later renderLayers or applyFilter call finds filterBitmap
                // null.
                if (filterBitmap != null && !filterBitmap.isRecycled()) {
                    filterBitmap.recycle();
                    filterBitmap = null;
                }
                pipView.layoutTemplate(result, pipLayoutParams.width, frameType);
                hideLoading();
            }
        });

    }

    /**
     * Runs a filter chain on filterBitmap. The intermediate bitmap becomes resultBitmap and is
     * shown through handler message 0, which moves that update onto the main thread; the final
     * result goes into pipView and hides the loading indicator shown at the start.
     */
    public void renderLayers(Filter filter) {
        showLoading();
        BlurHelper.applyFilter(filterBitmap, filter, new BitmapResultCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // The old result is recycled before being replaced, so only one resultBitmap is
                // held at a time.
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }
                resultBitmap = bitmap;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFilteredBitmap(final Bitmap result) {
                pipView.layoutTemplate(result, pipLayoutParams.width, frameType);
                hideLoading();
            }
        });

    }

    /**
     * The OK button returns result code 3 and finishes through onExitConfirmed; cancel only
     * dismisses the dialog.
     */
    public void showExitDialog() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setTitleText(R.string.dialog_message, PhotoMakerApplication.gothamTypeface);
        exitDialog.setOkButton(R.string.dialog_ok, PhotoMakerApplication.gothamTypeface, // View.OnClickListener
                view -> onExitConfirmed(exitDialog, view));
        exitDialog.setCancelButton(R.string.dialog_cancel, PhotoMakerApplication.gothamTypeface, // View.OnClickListener
                view -> exitDialog.dismiss());
    }

    /**
     * The "activity" extra with value "pip" tells ShareActivity which screen the result came from.
     */
    public void openShareScreen() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("activity", "pip");
        startActivity(intent);
    }

    /**
     * Called by PipView when renderPreview's result has arrived on the main thread.
     */
    public void onPreviewReady() {
        saveResultImage();
    }

    /**
     * Writes pipView's composed bitmap to "result_photo_maker.jpg" through BitmapDiskCache and
     * opens the share screen after that call returns.
     */
    public void saveResultImage() {
        BitmapDiskCache.saveBitmapRaw(PIPActivity.this,
                "result_photo_maker.jpg", pipView.createPipBitmap(CacheConfig.cacheSize));
        openShareScreen();
    }
}
