/*
 * Builds a photo collage from the image URIs passed in the intent and lets the user switch layout
 * templates, cell spacing, filters, backgrounds and stickers before rendering a fixed-width
 * bitmap, saving it and opening a share screen. CollageOperationView holds the collage, and the
 * activity swaps bottom panels around it. In its normal state toolBar holds tempBar, divider and
 * selectListLayout in that order; full-height panels (adjust, sticker, background) take their
 * place and must put the three back in that same order when they close. Each panel field is
 * non-null only while that panel is attached, so the fields double as open/closed state. onStart
 * runs before onResume, so on first launch the model panel opens and then the template and default
 * background are loaded, while filters run through an async chain that handles one collage cell at
 * a time.
 */
package com.ixvolix.photomaker.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.base.activity.BaseActivity;
import com.ixvolix.photomaker.utils.BitmapLoader;
import app.storage.BitmapDiskCache;
import app.dialog.ExitDialog;
import app.imagesource.ImageSource;
import app.util.prefs.PrefsUtil;
import app.util.prefs.ScreenUtils;
import app.ads.config.AdConfig;
import app.blur.BlurHelper;
import app.editor.image.FilteredBitmapHolder;
import app.cache.item.AssetItem;
import app.cache.type.StickerType;
import app.sticker3.StickerCache;
import app.sticker3.StickerHistory;
import app.ads.AdBannerManager;
import app.editor.providers.TemplateProvider;
import app.gallery.models.ImageItem;
import app.gallery.models.JsonItem;
import app.gallery.models.ShareItem;
import app.log.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.newsticker.activity.RewardedActivity;
import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.newsticker.collagelib.DisplayScale;
import com.ixvolix.newsticker.collagelib.layout.PuzzleLoader;
import com.ixvolix.newsticker.collagelib.layout.PuzzleTemplateApplier;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.share.ShareActivity;
import com.ixvolix.photomaker.view.CollageOperationView;
import com.ixvolix.photomaker.view.SeekBarView;
import com.ixvolix.photomaker.widget.Adjust200Panel;
import com.ixvolix.photomaker.widget.CollageBackgroundView;
import com.ixvolix.photomaker.widget.CollageEditBar;
import com.ixvolix.photomaker.widget.FilterPickerView;
import com.ixvolix.photomaker.widget.ScaleEditView;
import com.ixvolix.photomaker.widget.SingleCollageBar;
import com.ixvolix.photomaker.widget.background.BackgroundManager;
import com.ixvolix.photomaker.widget.background.BackgroundPickerView;
import com.ixvolix.photomaker.widget.background.BackgroundType;

import java.util.ArrayList;
import java.util.List;

public class CollageActivity extends BaseActivity {

	/**
	 * While no full-height panel is open, toolBar holds tempBar, divider and selectListLayout in
	 * this order; panel code removes and re-adds exactly these three.
	 */
	public LinearLayout toolBar;
	public FrameLayout tempBar;
	public View divider;
	public FrameLayout selectListLayout;
	private FrameLayout adContainer;
	TextView appLogoText;
	/**
	 * Each panel reference below is non-null only while its panel is attached; removeAllPanels,
	 * removeStickerPanel and the hide methods null them again.
	 */
	public CollageEditBar toolPanel;
	public SingleCollageBar editPanel;
	public FilterPickerView filterPanel;
	public CollageBackgroundView modelPanel;
	public Adjust200Panel adjustPanel;
	public ScaleEditView stickerPanel;
	public CollageOperationView collageView;

	/**
	 * backgroundBitmap is recycled whenever a new background replaces it and in onDestroy;
	 * filterBitmap is decoded in onStart and serves as the preview image for the filter picker.
	 */
	private Bitmap backgroundBitmap, filterBitmap;
	/**
	 * Selects the template group in loadPuzzle; defaults to 1 when the intent has no
	 * "image_Number" extra.
	 */
	private int imageNumber;

	/**
	 * Set to 2 when sticker history already has entries when the screen is created, otherwise 1.
	 */
	private int adType;

	/**
	 * Request code for RewardedActivity; a RESULT_OK reply with it runs hideBackgroundAd.
	 */
	public final int bgRequestCode = 68;
	public BackgroundPickerView backgroundPanel;
	public BackgroundType bgCategory = BackgroundType.DESSERT;

	/**
	 * Request code for the system image picker opened from the first background item.
	 */
	private final int photoRequestCode = 22;

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * padding is kept in slider units and the collage receives half of it, so the default 10 is
	 * applied as 5f spacing.
	 */
	public int stickerSelectPos, padding = 10;

	public ShareItem selectedSticker;

	/**
	 * Filled from the "uris" extra; its size picks which templates the model panel offers.
	 */
	private ArrayList<Uri> imageUris = new ArrayList<>();

	public Handler mainHandler = new Handler(Looper.getMainLooper());
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set when the sticker store opens, so the next onStart, after the user returns, applies
	 * whatever stickers were queued in StickerCache.
	 */
	public boolean pendingStickerLoad = false;
	/**
	 * Remembered so the filter and model panels reselect the same item when they are rebuilt.
	 */
	public int filterPosition = 0, modelPosition = 0;
	private boolean resultSaved = false;

	private StickerType stickerType = StickerType.EMOJI;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Analytics is obtained before super.onCreate so the field is ready for any callback that
		// fires early.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage);
		Intent intent = getIntent();
		ArrayList<String> imageStrings = intent.getStringArrayListExtra("uris");
		imageNumber = intent.getIntExtra("image_Number", 1);

		// Views, ads and display sizing are set up only when at least one URI arrives.
		if (imageStrings != null && imageStrings.size() > 0) {
			for (int i = 0; i < imageStrings.size(); i++)
				imageUris.add(Uri.parse(imageStrings.get(i)));

			// Sticker history is read here only to choose adType.
			if(StickerHistory.getInstance(getApplicationContext()).loadHistory().size() > 0)
				adType = 2;
			else
				adType = 1;

			// limit the collage area to the screen minus the bars above and below it
			int width = ScreenUtils.getScreenWidth(this);
			// This local padding shadows the field and only trims the maximum collage size: 90dp
			// on screens above 500 dpi, 50dp otherwise.
			int padding = ScreenUtils.dpToPx(PhotoMakerApplication.appContext,
					ScreenUtils.getScreenDpi(PhotoMakerApplication.appContext) > 500 ? 90f : 50f);

			// The collage height limit is screen height minus the bar allowance (153dp on small
			// screens, 190dp otherwise) minus the margin above; the width limit is the full screen
			// width.
			int heightAdjust = CacheConfig.isSmallScreen() ? ScreenUtils.dpToPx(PhotoMakerApplication.appContext, 153f) :
					ScreenUtils.dpToPx(PhotoMakerApplication.appContext, 190f);
			DisplayScale.initMaxShowSize(width, ScreenUtils.getScreenHeight(PhotoMakerApplication.appContext) -
					heightAdjust - padding);

			initViews();
			initAds();
		}
	}

	private void initViews() {
		adContainer = findViewById(R.id.admob_ad);
		appLogoText = findViewById(R.id.app_logo_txt);
		appLogoText.setTypeface(PhotoMakerApplication.gothamTypeface);
		appLogoText.setVisibility(View.VISIBLE);
		toolBar = (LinearLayout) findViewById(R.id.collage_tool_bar);
		tempBar = (FrameLayout) findViewById(R.id.temp_bar);
		divider = findViewById(R.id.viewxian);
		collageView = (CollageOperationView) findViewById(R.id.collageview);
		// Selecting a cell shows the single-image edit bar, and deselecting hides it again.
		collageView.setSelectedEditListener(hasSelected -> toggleEditPanel(hasSelected));
		collageView.setCollageLoadingListener(new CollageOperationView.CollageLoadingListener() {
			@Override
			public void onLoadFinished() {
				// Loading callbacks are posted to the main-looper handler so the indicator is
				// always shown and hidden on the UI thread, whatever thread reports progress.
				mainHandler.post(() -> finishLoading());
			}

			@Override
			public void onLoadStarted() {
				mainHandler.post(() -> startLoading());
			}

			private void startLoading() {
				showLoading();
			}

			private void finishLoading() {
				hideLoading();
			}
		});

		selectListLayout = (FrameLayout) findViewById(R.id.select_list_layout);

		View backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(v -> onBackClick(v));
		View shareButton = findViewById(R.id.btn_share);
		shareButton.setOnClickListener(v -> onShareClick(v));

		// Must run after tempBar is looked up, because the tool bar is placed inside it.
		initToolPanel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		if (filterBitmap != null && !filterBitmap.isRecycled()) {
			filterBitmap.recycle();
			filterBitmap = null;
		}
		// The view and ad container are only assigned in initViews, so the null check covers the
		// case where no URIs arrived.
		if (collageView != null)
			collageView.clearImages();
		adContainer.removeAllViews();
		removeAllPanels();
		removeStickerPanel();
	}

	/**
	 * Reuses an existing tool bar instance and re-binds the five tool buttons to their panels.
	 */
	private void initToolPanel() {
		if (toolPanel == null)
			toolPanel = new CollageEditBar(this);
		tempBar.addView(toolPanel);
		toolPanel.setStickerOnClcikListener(v -> openStickers(v));
		toolPanel.setBackgroudOnClcikListener(v -> openBackground(v));
		toolPanel.setFilterOnClcikListener(v -> openFilter(v));
		toolPanel.setModelOnClcikListener(v -> openModel(v));
		toolPanel.setScaleOnClickListener(v -> openScale(v));
	}

	private void onStickerConfirmClick(View v) {
		removeStickerPanel();
	}

	/**
	 * The ratio change is posted so it runs after the sticker panel has finished handling the
	 * click.
	 */
	private void onStickerSelected(ShareItem sticker, int pos) {
		stickerSelectPos = pos;
		selectedSticker = sticker;
		mainHandler.post(() -> applyStickerRatio());
	}

	/**
	 * Tapping the template that is already selected opens the spacing slider, labeled with the
	 * model panel's name; tapping a different one loads that template.
	 */
	private void onModelItemClick(View v, int position) {
		hideEditPanel();
		boolean samePos = modelPosition == position;
		modelPosition = position;
		if (samePos) {
			// Only one of these two calls can run: openAdjustPanel clears modelPanel through
			// removeAllPanels, so the second check fails after the first has fired.
			if (modelPanel == null)
				openAdjustPanel("");
			if (modelPanel != null)
				openAdjustPanel(modelPanel.getname());
		} else {
			// Spacing is reapplied before the new template loads, and a chosen sticker format is
			// reapplied afterward because loading resets the collage.
			collageView.setAllpadding(padding * 0.5f);
			if (modelPanel != null)
				modelPanel.setModelSelected(position);
			loadPuzzle();
			if (selectedSticker != null)
				mainHandler.post(() -> updateRatio());
		}
	}

	private void onChangeClick(View v) {
		openGallery();
	}

	private void onFlipClick(View v) {
		collageView.flipSelected();
	}

	private void onRotateClick(View v) {
		collageView.rotateSelected();
	}

	private void onMirrorClick(View v) {
		Logger.logExecute();
		collageView.mirrorSelected();
	}

	/**
	 * Receives the spacing captured when the adjust panel opened, applies it to the collage again
	 * (halved) and puts the standard three views back before reopening the template list.
	 */
	private void onAdjustCancel(int padding, View v) {
		removeAllPanels();
		toolBar.addView(tempBar);
		toolBar.addView(divider);
		toolBar.addView(selectListLayout);
		this.padding = padding;
		collageView.setAllpadding(padding * 0.5f);
		openModelPanel();
	}

	/**
	 * Swaps the adjust panel back out for the standard three views and reopens the template list.
	 */
	private void onAdjustConfirm(int padding, View v) {
		removeAllPanels();
		toolBar.addView(tempBar);
		toolBar.addView(divider);
		toolBar.addView(selectListLayout);
		this.padding = padding;
		openModelPanel();
	}

	private void openStickers(View v) {
		openStickerStore();
	}

	private void openBackground(View v) {
		 showBackgroundPanel();
	}

	private void updateRatio() {
		collageView.setRatio(selectedSticker.getFormat());
	}

	private void onBackClick(View v) {
		showExitDialog();
	}

	private void onShareClick(View v) {
		saveResultPhoto();
	}

	/**
	 * Result code 3 is sent to the caller before the activity finishes.
	 */
	private void exitWithResult(ExitDialog dialog, View v) {
		setResult(3);
		finish();
		dialog.dismiss();
	}

	/**
	 * The height is read before setRatio changes the view, so shiftStickers receives the old
	 * height.
	 */
	private void applyStickerRatio() {
		int h = collageView.getHeight();
		collageView.setRatio(selectedSticker.getFormat());
		collageView.shiftStickers(h);
	}

	/**
	 * Null or recycled bitmaps are ignored so the selected cell keeps its current image.
	 */
	private void applyLoadedBitmap(Uri uri, Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			collageView.setSelectedImage(bitmap, uri);
		}
	}

	/**
	 * The label shows the raw value and the collage gets half of it: progress 20 gives 10f
	 * spacing.
	 */
	private void onAdjustSeekChanged(int progress) {
		adjustPanel.setProgressText(progress);
		padding = progress;
		collageView.setAllpadding(progress * 0.5f);
	}

	/**
	 * Builds the spacing slider only when it is absent, replacing the standard three views in
	 * toolBar, and keeps it INVISIBLE until the delayed post reveals it. defaultPadding captures
	 * the spacing in force at this call, and both buttons hand it back. The listeners are rebound
	 * on every call.
	 */
	public void openAdjustPanel(String centerText) {

		int defaultPadding = padding;
		if (adjustPanel == null) {
			removeAllPanels();
			adjustPanel = new Adjust200Panel(this);
			adjustPanel.setVisibility(View.INVISIBLE);
			adjustPanel.setAdjust_seek_barProgress(padding);

			toolBar.removeView(tempBar);
			toolBar.removeView(divider);
			toolBar.removeView(selectListLayout);
			toolBar.addView(adjustPanel);

			if (!TextUtils.isEmpty(centerText))
				adjustPanel.setCentertv(centerText);

			mainHandler.postDelayed(this::showAdjustPanelAnim, 10);
		}
		adjustPanel.setAdjust_seek_bar(new SeekBarView.ProgressListener() {
			@Override
			public void onProgressChanged(int progress) {
				onAdjustSeekChanged(progress);
			}

			@Override
			public void onStopTracking(int progress) {
			}
		});
		adjustPanel.setBtn_adjust_cancel(view -> onAdjustCancel(defaultPadding, view));
		adjustPanel.setBtn_adjust_enter(v -> onAdjustConfirm(defaultPadding, v));
	}

	private void setFilterPosition(int position) {
		filterPosition = position;
	}

	/**
	 * Builds the filter picker inside selectListLayout only when it is absent, using filterBitmap
	 * as its preview and restoring filterPosition; the listeners are rebound on every call.
	 */
	public void openFilterPanel() {

		if (filterPanel == null) {
			removeAllPanels();
			filterPanel = new FilterPickerView(this, filterBitmap, false, false);
			filterPanel.setPosition(filterPosition);
			filterPanel.setVisibility(View.INVISIBLE);
			selectListLayout.addView(filterPanel);
			mainHandler.postDelayed(this::showFilterPanelAnim, 10);
		}
		filterPanel.setmListener(new PuzzleFilterListener());
		filterPanel.setGetCurrentItemPositionListener(position -> setFilterPosition(position));
	}

	private void openFilter(View v) {
		toolPanel.setSelected(toolPanel.filterButton);
		openFilterPanel();
	}

	/**
	 * Builds the template list for the current image count inside selectListLayout, reselecting
	 * and scrolling to modelPosition.
	 */
	public void openModelPanel() {

		if (modelPanel == null) {
			removeAllPanels();
			modelPanel = new CollageBackgroundView(this, imageUris.size());
			modelPanel.setModelSelected(modelPosition);
			modelPanel.scrollToPosition(modelPosition);
			modelPanel.setVisibility(View.INVISIBLE);
			selectListLayout.addView(modelPanel);

			mainHandler.postDelayed(this::showModelPanelAnim, 10);
		}
		modelPanel.setOnItemClickListener((v, position) -> onModelItemClick(v, position));
	}

	private void openModel(View v) {
		toolPanel.setSelected(toolPanel.modelButton);
		openModelPanel();
	}

	/**
	 * Replaces the standard three views with a full-size sticker panel, restoring
	 * stickerSelectPos; removeStickerPanel puts them back when it closes.
	 */
	public void openStickerPanel() {
		if (stickerPanel == null) {
			removeStickerPanel();
			stickerPanel = new ScaleEditView(this, false);
			stickerPanel.setSelectPos(stickerSelectPos);
			stickerPanel.setVisibility(View.INVISIBLE);
			toolBar.removeView(tempBar);
			toolBar.removeView(divider);
			toolBar.removeView(selectListLayout);
			toolBar.addView(stickerPanel,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			mainHandler.postDelayed(this::showStickerPanel, 10);
		}

		stickerPanel.setOnItemClickListener((item, pos) -> onStickerSelected(item, pos));
		stickerPanel.setConfirmClickListener(v -> onStickerConfirmClick(v));
	}

	/**
	 * The flag is set after startActivity so the next onStart knows stickers may be queued.
	 */
	public void openStickerStore() {

		Intent it = new Intent(this, StickerForNew.class);
		startActivity(it);

		pendingStickerLoad = true;
	}

	private void openScale(View v) {
		 openStickerPanel();
	}

	private void toggleEditPanel(boolean show) {
		if (show) {
			 showEditPanel();
		} else {
			 hideEditPanel();
		}
	}

	/**
	 * Treats the chosen source as a FilteredBitmapHolder and filters every cell in turn, starting
	 * at index 0; processImageAt hides the loading indicator once the index passes the last cell.
	 */
	protected class PuzzleFilterListener implements FilterPickerView.FilterListener {

		@Override
		public void onFilterSelected(ImageSource filter, String text, int bgColor, int fontColor) {
			List<ImageLayoutView> imageLayoutViews = collageView.getPuzzle().getImageLayouts();
			if (imageLayoutViews == null || filter == null) {
				return;
			}
			startLoading();
			processImageAt(imageLayoutViews, 0, (FilteredBitmapHolder) filter);
		}
	}

	private void startLoading() {
		showLoading();
	}

	/**
	 * Moves the filter chain to the next cell.
	 */
	private void loadNextImage(List<ImageLayoutView> imageLayoutViews, int index, FilteredBitmapHolder filter) {
		processImageAt(imageLayoutViews, index + 1, filter);
	}

	/**
	 * Restores the header buttons and title, then slides the background panel down by the toolbar
	 * height. When the 300 ms animation ends, the panel is swapped for the standard three views,
	 * released and nulled. If building the animation throws, the same swap happens at once.
	 */
	public void hideBackgroundPanel() {
		if (backgroundPanel != null) {
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
			appLogoText.setText(getResources().getString(R.string.applog));
			try {
				final TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
						toolBar.getHeight());
				ta.setDuration(300);
				ta.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						toolBar.removeView(backgroundPanel);
						toolBar.addView(tempBar);
						toolBar.addView(divider);
						toolBar.addView(selectListLayout);
						if (backgroundPanel != null)
							backgroundPanel.release();
						backgroundPanel = null;
					}
				});
				backgroundPanel.startAnimation(ta);
			} catch (Exception e) {
				e.printStackTrace();

				toolBar.removeView(backgroundPanel);
				toolBar.addView(tempBar);
				toolBar.addView(divider);
				toolBar.addView(selectListLayout);
				if (backgroundPanel != null)
					backgroundPanel.release();
				backgroundPanel = null;
			}

		}
	}

	private void showStickerPanel() {
		if (stickerPanel != null) {
			stickerPanel.setVisibility(View.VISIBLE);
			initShowAnim(stickerPanel);
		}

	}

	/**
	 * When ads are enabled, the ad layout is shown and a native ad is loaded with both configured
	 * unit ids; otherwise the container and its layout are hidden.
	 */
	private void initAds() {

		if (PhotoMakerApplication.getEnabled()) {
			findViewById(R.id.layout_ad).setVisibility(View.VISIBLE);
			adContainer = findViewById(R.id.admob_ad);
			AdBannerManager.loadNativeAd(adContainer, AdConfig.getInstance().getAdUnitId("nativebanner_collage"), AdConfig.getInstance().getAdUnitId("collageBannerkey"));
		} else {
			adContainer.setVisibility(View.GONE);
			findViewById(R.id.layout_ad).setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the tool bar inside tempBar with the single-image edit bar, which fades in after a
	 * 10 ms post; the button listeners are rebound on every call.
	 */
	public void showEditPanel() {
		if (editPanel == null) {
			editPanel = new SingleCollageBar(this);
			tempBar.removeView(toolPanel);
			editPanel.setVisibility(View.INVISIBLE);

			mainHandler.postDelayed(this::showEditPanelAnim, 10);
			tempBar.addView(editPanel);
		}
		editPanel.setMirrorOncClickListener(v -> onMirrorClick(v));
		editPanel.setFlipOncClickListener(v -> onFlipClick(v));
		editPanel.setRotateOncClickListener(v -> onRotateClick(v));
		editPanel.setChangeOncClickListener(v -> onChangeClick(v));
	}


	/**
	 * Detaches the filter and template lists from selectListLayout and the adjust panel from
	 * toolBar; the sticker and background panels are handled separately.
	 */
	public void removeAllPanels() {
		if (filterPanel != null) {
			hideView(filterPanel);
			selectListLayout.removeView(filterPanel);
			filterPanel.release();
			filterPanel = null;
		}

		if (modelPanel != null) {
			hideView(modelPanel);
			selectListLayout.removeView(modelPanel);

			modelPanel.releaseResources();
			modelPanel = null;
		}
		if (adjustPanel != null) {
			hideView(adjustPanel);
			toolBar.removeView(adjustPanel);
			adjustPanel = null;
		}
	}
	private void hideView(View view) {
		view.setVisibility(View.GONE);
	}
	/**
	 * Besides detaching the sticker panel, this puts the standard three views back into toolBar,
	 * so it should run only while the panel is attached, which the null check ensures.
	 */
	public void removeStickerPanel() {
		if (stickerPanel != null) {
			hideView(stickerPanel);
			toolBar.removeView(stickerPanel);
			toolBar.addView(tempBar);
			toolBar.addView(divider);
			toolBar.addView(selectListLayout);
			stickerPanel = null;
		}
	}

	/**
	 * Takes the JSON of template modelPosition in group imageNumber, applies it to a loader, and
	 * installs the resulting puzzle before the images, since setImages fills the cells of the
	 * puzzle just set.
	 */
	public void loadPuzzle() {
		PuzzleTemplateApplier applier = new PuzzleTemplateApplier();
		PuzzleLoader loader = new PuzzleLoader(getApplication());
		applier.apply(((JsonItem) TemplateProvider.getInstance(getApplication())
				.getGroup(imageNumber).get(modelPosition)).getJson(), loader);
		collageView.setPuzzle(loader.getPuzzle());
		collageView.setImages(imageUris);
	}

	/**
	 * Slides a view up from one selectListLayout height below its resting place over 200 ms.
	 */
	public void initShowAnim(final View view) {
		final TranslateAnimation ta = new TranslateAnimation(0, 0,
				selectListLayout.getHeight(), 0);
		ta.setDuration(200);
		view.startAnimation(ta);
	}

	private void showModelPanelAnim() {
		if (modelPanel != null) {
			modelPanel.setVisibility(View.VISIBLE);
			initShowAnim(modelPanel);
		}
	}

	private void showFilterPanelAnim() {
		if (filterPanel != null) {
			filterPanel.setVisibility(View.VISIBLE);
			initShowAnim(filterPanel);
		}
	}

	private void showAdjustPanelAnim() {
		adjustPanel.setVisibility(View.VISIBLE);
		initShowAnim(adjustPanel);
	}

	/**
	 * Fades the edit bar in from 0.1 to full opacity over 300 ms.
	 */
	private void showEditPanelAnim() {
		editPanel.setVisibility(View.VISIBLE);
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(300);
		editPanel.startAnimation(aa);
	}


	/**
	 * Fades the bar out over 300 ms and removes it after the same delay, so the removal happens
	 * once the fade has finished.
	 */
	public void hideEditPanel() {
		if (editPanel != null) {
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
			aa.setDuration(300);
			editPanel.startAnimation(aa);

			mainHandler.postDelayed(this::removeEditPanel, 300);
		}
	}

	// puts the tool panel back in place of the single image edit bar
	private void removeEditPanel() {
		// Clearing tempBar drops the edit bar; the guard keeps a failed re-add of the tool bar
		// from crashing.
		tempBar.removeAllViews();
		try {
			tempBar.addView(toolPanel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editPanel = null;
	}

	/**
	 * Creates the background picker once per opening and wires its callbacks, then swaps out the
	 * standard three views, hides the back and share buttons and changes the title.
	 * hideBackgroundPanel reverses each of these steps.
	 */
	public void showBackgroundPanel() {
		if (backgroundPanel == null) {
			backgroundPanel = new BackgroundPickerView(this, false);
			backgroundPanel.setLayoutList(imageUris);
			backgroundPanel
					.setBgClick(new BackgroundPickerView.BackgroundClickListener() {

						@Override
						public void close() {
							hideBackgroundPanel();

						}

						@Override
						public void onImageSelected(Uri uri, int pos, String label) {
							// Item 0 opens the system picker; any other item blurs the collage
							// background from that URI.
							if (pos != 0) {
								collageView.setBlurBackground(uri);
							} else {
								try {
									Intent intent = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
									startActivityForResult(intent, photoRequestCode);
									Bundle params = new Bundle();
									params.putString("photo", "choosephoto");
									mFirebaseAnalytics.logEvent("BackgroundClick", params);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onItemSelected(ImageItem item) {
							setBackground(item);
							try {
								String imagePath = item.getAssetName();
								// Only the last path segment of the asset name is logged, keyed by
								// the item's color mode label.
								String[] splitArr = imagePath.split("/");
								Bundle params = new Bundle();
								params.putString(
										item.getColorMode().getLabel(),
										splitArr[splitArr.length - 1]);
								mFirebaseAnalytics.logEvent("BackgroundClick", params);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onTypeSelected(BackgroundType type) {
							// The category is stored so hideBackgroundAd knows which preference
							// key to clear once the rewarded screen returns.
							bgCategory = type;
							Intent it = new Intent(getApplicationContext(), RewardedActivity.class);
							it.putExtra("bgkey", "bg_dessert");
							startActivityForResult(it, bgRequestCode);

						}
					});
		}

		toolBar.removeView(tempBar);
		toolBar.removeView(divider);
		toolBar.removeView(selectListLayout);
		findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
		appLogoText.setText(getResources().getString(R.string.bg));
		backgroundPanel.setVisibility(View.INVISIBLE);
		toolBar.addView(backgroundPanel);
		// Posted so the panel has been added and toolBar measured before the slide-in reads its
		// height.
		uiHandler.post(this::showBackgroundPanelAnim);
	}

	private void showBackgroundPanelAnim() {
		backgroundPanel.setVisibility(View.VISIBLE);
		try {
			final TranslateAnimation ta = new TranslateAnimation(0, 0,
					toolBar.getHeight(), 0);
			ta.setDuration(300);
			backgroundPanel.startAnimation(ta);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideBackgroundAd() {
		// Marks the current category with false in the "bgadshow" preferences; commit writes
		// synchronously before the page is released.
		SharedPreferences.Editor editor = getSharedPreferences("bgadshow", MODE_PRIVATE).edit();
		editor.putBoolean(bgCategory.getLabel(), false);
		editor.commit();
		if (backgroundPanel != null)
			backgroundPanel.releaseCurrentPage();
	}

	/**
	 * The previous background is recycled before loading the next one. Items whose label starts
	 * with "P" are fitted to the collage's current size; others are used as loaded. A failure is
	 * logged and leaves no background bitmap.
	 */
	public void setBackground(ImageItem item) {
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		try {
			String prefix = item.getLabel();
			if ("P".equals(String.valueOf(prefix.charAt(0)))) {
				backgroundBitmap = BitmapLoader.fitBitmap(collageView.getWidth(), collageView.getHeight(), item.loadBitmap(), true);
			} else {
				backgroundBitmap = item.loadBitmap();
			}
			collageView.setBgBitmap(backgroundBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open background panel first; otherwise it asks for confirmation through
		// the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backgroundPanel != null) {
				hideBackgroundPanel();
				return true;
			}

			showExitDialog();
		}
		return false;
	}

	public void showExitDialog() {
		// The dialog is shown before its text and buttons are set; OK finishes with result 3,
		// Cancel only dismisses.
		ExitDialog dialog = new ExitDialog(this);
		dialog.show();
		dialog.setTitleText(R.string.dialog_message, PhotoMakerApplication.gothamTypeface);
		dialog.setOkButton(R.string.dialog_ok, PhotoMakerApplication.gothamTypeface,
				v -> exitWithResult(dialog, v));

		dialog.setCancelButton(R.string.dialog_cancel, PhotoMakerApplication.gothamTypeface,
				v -> dialog.dismiss());

	}

	/**
	 * onStart runs before onResume, so on the first start the template list opens, then onResume
	 * loads the puzzle and default background and clears this flag.
	 */
	private boolean firstLoad = true;

	@Override
	public void onResume() {
		super.onResume();
		if (firstLoad && imageUris != null) {
			loadPuzzle();
			// The default background is the background source at index 1.
			collageView.setBackground((ImageItem) BackgroundManager.getInstance(this, false).getSourceAt(1));
			firstLoad = false;
		}
	}

	private int maxColumns = 2;

	private int defaultSelection = -1;

	@Override
	public void onStart() {
		// Decoded on every start; the low-memory path passes an extra argument of 2 to the
		// decoder.
		String name = "another/filter.jpg";
		if (PhotoMakerApplication.lowMemory)
			filterBitmap = BitmapLoader.decodeAsset(getResources(), name,
					2);
		else
			filterBitmap = BitmapLoader.decodeAsset(getResources(), name);

		// Uses the same flag as onResume, so the template list opens automatically only before the
		// first puzzle load.
		if (firstLoad)
			openModelPanel();
		if (pendingStickerLoad) {
			pendingStickerLoad = false;

			sendPendingStickers();
		}
		super.onStart();
	}

	/**
	 * Applies each queued sticker, logs an analytics event for it, adds it to history and finally
	 * clears the static queue. Keys starting with "diy" or "history_diy" are tagged "diy". Other
	 * keys take the second "/" segment and split it on "_": "pack/cat_12.png" gives bag "cat" and
	 * the logged pair cat=12.png. A failing key is logged and skipped, but it is still added to
	 * history.
	 */
	private void sendPendingStickers() {
		List<String> keysList = StickerCache.historyKeys;
		if (keysList != null && keysList.size() > 0) {
			for (String key : keysList) {
				try {
					Bundle params = new Bundle();
					if (key.startsWith("diy") || key.startsWith("history_diy")) {
						params.putString("diy", "diy");
						applySticker(StickerCache.stickerMap.get(key), "diy");
					} else {
						String[] splitStr = key.split("/")[1].split("_");
						params.putString(splitStr[0], splitStr[1]);
						applySticker(StickerCache.stickerMap.get(key), splitStr[0]);
					}
					mFirebaseAnalytics.logEvent("StickerTask", params);

				} catch (Exception e) {
					e.printStackTrace();
				}
				StickerHistory.getInstance(this).addToHistory(StickerCache.stickerMap.get(key));
			}
		}

		if (StickerHistory.getInstance(this).loadHistory().size() > 0 && checkFirstUse("addSticker"))
			saveFirstUse("addSticker");
		// Both static fields are cleared so the same stickers are not applied again on a later
		// start.
		StickerCache.historyKeys = null;
		StickerCache.stickerMap = null;

	}

	// returns true only the first time for a key and marks it as used
	private boolean checkFirstUse(String key) {
		// Usage marks are stored as "1" under the key in the "first" preference group.
		if ("1".equals(PrefsUtil.getString2(this,
				"first", key)))
			return false;
		saveFirstUse(key);
		return true;
	}

	private void saveFirstUse(String key) {
		PrefsUtil.putString(this,
				"first", key, "1");
	}

	/**
	 * Loads the sticker's bitmap, places it on the collage under the given bag name and records it
	 * in history.
	 */
	private void applySticker(AssetItem sticker, String bag) {
		Bitmap bp = sticker.loadBitmap();
		collageView.addStickerImage(bp, bag);
		StickerHistory.getInstance(getApplicationContext()).addToHistory(sticker);
	}

	/**
	 * Each step loads the cell's original image from its URI at the cell's size, so filters always
	 * start from the source image rather than an already filtered one.
	 */
	public void processImageAt(List<ImageLayoutView> imageViews, int index, FilteredBitmapHolder filter) {
		if (imageViews == null || index >= imageViews.size()) {
			hideLoading();
			return;
		}

		ImageLayoutView view = imageViews.get(index);
		if (view != null) {
			BitmapLoader.loadAsync(this, view.getOriImageUri(), view.getImageSize(), (bitmap) -> processImage(filter, view, imageViews, index, bitmap));
		}
	}

	private void processImage(FilteredBitmapHolder filter, ImageLayoutView view, List<ImageLayoutView> imageViews, int index, Bitmap bitmap) {
		// Runs the holder's filter on the freshly loaded bitmap and hands the result back through
		// the callback.
		BlurHelper.blurByTypeCallback(this, bitmap, filter.getFilter(), (blurred) -> applyImageBitmap(view, filter, imageViews, index, blurred));
	}

	private void applyImageBitmap(ImageLayoutView view, FilteredBitmapHolder filter, List<ImageLayoutView> imageViews, int index, Bitmap blurredBitmap) {
		Bitmap oldBitmap = view.getmBitmap();
		// The view drops its reference before the old bitmap is recycled, so it is never left
		// drawing a recycled bitmap.
		view.setImageBitmap(null);
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			oldBitmap.recycle();
		}
		view.setBitmap(blurredBitmap, view.getDisplayMatrix(), 1f, 4f);
		view.setGpuFilterType(filter.getFilter());
		// The next cell is scheduled through the handler rather than called directly, so each step
		// returns to the main loop.
		mainHandler.postDelayed(() -> loadNextImage(imageViews, index, filter), 4);
	}

	/**
	 * Replaces the image in the selected cell. It returns early when there is no view, selected
	 * layout, selected cell or URI; otherwise the loader is configured, given its callback and
	 * then started.
	 */
	public void onSingleImagePicked(Uri imageUri) {
		BitmapLoader bitmapLoadRequest = new BitmapLoader();
		CollageOperationView collageView = CollageActivity.this.collageView;
		if (collageView == null
				|| collageView.getSelectedLayout() == null
				|| collageView.getSelectedLayout().getSelectedImageLayout() == null) {
			return;
		}
		ImageLayoutView view = collageView.getSelectedLayout().getSelectedImageLayout();
		if (view == null || imageUri == null) {
			return;
		}
		bitmapLoadRequest.load(this, imageUri, view.getImageSize());
		bitmapLoadRequest.setCallback(bitmap -> applyLoadedBitmap(imageUri, bitmap));
		bitmapLoadRequest.start();
	}


	@Override
	public void onActivityResult(final int requestCode, int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == photoRequestCode) {
			// A picked photo becomes the blurred background and also the first entry of an open
			// background panel.
			if (data != null && data.getData() != null) {
				collageView.setBlurBackground(data.getData());
				if (backgroundPanel != null)
					backgroundPanel.setFirstUri(data.getData());
			}
		} else if (requestCode == 3) {
			// Request code 3 comes from openGallery, which returns the chosen image's URI string
			// under this key.
			String code = data.getStringExtra("select_single_result_key");
			Uri uri = Uri.parse(code);
			onSingleImagePicked(uri);
		} else if (requestCode == bgRequestCode) {
			hideBackgroundAd();
		}
	}

	/**
	 * The output width is fixed to CacheConfig.cacheSize and the height follows the view's aspect
	 * ratio: with a 1000×1250 view and a size of 1080, the ratio is 0.8 and the output is
	 * 1080×1350. The share screen opens only when rendering returns a bitmap.
	 */
	public void saveResultPhoto() {
		int w = collageView.getWidth();
		int h = collageView.getHeight();
		float ratio = w / (float) h;
		int baseMaxSide = CacheConfig.cacheSize;
		int outWidth = baseMaxSide, outHeight = (int) (baseMaxSide / ratio);
		Bitmap bmp = collageView.renderBitmap(outWidth, outHeight);

		if (bmp != null) {
			BitmapDiskCache.saveBitmapRaw(this, "result_photo_maker.jpg", bmp);
			openShare();
		}
	}

	/**
	 * Both the extra and the request code are 3, which matches the single-image branch in
	 * onActivityResult.
	 */
	public void openGallery() {
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("start_activity_key", 3);
		startActivityForResult(intent, 3);
	}

	/**
	 * The "collage" extra tells the share screen which screen opened it.
	 */
	public void openShare() {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("activity", "collage");
		startActivity(intent);
	}
}
