/*
 * Screen for painting a brush effect over the bitmap that TemplateSquareActivity left in its
 * static brushBitmap. onCreate wires the views and the secondary list, and the first onStart shows
 * a loading state. Half a second later a copy of the source is written to the disk cache and given
 * to the DissolveBrushView. Four tab buttons choose a brush family. Tab 0 lazily builds the shape
 * list and slides the bottom bar in. Tabs 1 to 3 swap the secondary adapter's source and slide the
 * bar out. The undo and redo buttons reload the cached copy before calling the view. Confirm
 * renders the result into the static resultBitmap and returns its offsets.
 */
package com.ixvolix.photomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.activity.BaseActivity;
import app.imagesource.ImageSource;
import app.settings.BrushAdapter;
import app.settings.BrushColorAdapter;
import app.storage.BitmapDiskCache;
import app.log.Logger;
import app.touch.TouchFeedback;
import app.util.prefs.ScreenUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.brushcanvas.BackgroundImageCatalog;
import com.ixvolix.brushcanvas.Brush;
import com.ixvolix.brushcanvas.ColorBrush;
import com.ixvolix.brushcanvas.ColorCatalog;
import com.ixvolix.brushcanvas.ColorItem;
import com.ixvolix.brushcanvas.ColorPalette;
import com.ixvolix.brushcanvas.DissolveBrushView;
import com.ixvolix.brushcanvas.ImageBrush;
import com.ixvolix.brushcanvas.ImageBrush2;
import com.ixvolix.brushcanvas.ImageBrushPalette;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.widget.BrushSizeAdjustBar;
import com.ixvolix.photomaker.widget.SelectionItemDecoration;

import java.io.ByteArrayOutputStream;

public class Tem_BrushActivity extends BaseActivity {
    /**
     * Cache key written by saveBitmapToCache and read back by applyCachedBitmap, so both must use
     * this same name.
     */
    public final String brushCacheName = "brush_cache_aa.png";
    /**
     * The result intent carries only the topx/topy offsets, so the rendered bitmap itself reaches
     * the caller through this static field.
     */
    public static Bitmap resultBitmap;
    public BrushSizeAdjustBar brushSizeBar;
    public Bitmap sourceBitmap;
    public DissolveBrushView dissolveBrushView;
    public ImageView previewView;
    /**
     * applyMode and cancelMode are the two values applyCachedBitmap tests: cancelMode (0) leads to
     * redo, and any other value leads to undo.
     */
    public int applyMode = 1;
    public int cancelMode = 0;
    public View bottomRecView;
    /**
     * Brush that was active before the eraser was switched on, restored when the eraser is
     * switched off or when the strokes run out.
     */
    public Brush savedEraserBrush;
    public boolean eraserActive = false;
    public ImageView eraserButton;
    BrushAdapter brushAdapter;
    private BackgroundImageCatalog backgroundSource;
    private RecyclerView secondBrushListView;
    private ImageView brushButton1;
    private ImageView brushButton2;
    private ImageView brushButton3;
    private ImageView brushButton4;
    private BrushColorAdapter secondaryAdapter;
    private View bottomRecParent;
    private ColorCatalog colorSource;
    private ColorPalette outlineColorSource;
    private ImageBrushPalette shapeSource;
    private RecyclerView brushListView;
    private View bottomToolView;
    private View chooserLayout;
    private View goButton;
    private View backButton;
    private View confirmButton;
    private ImageView[] brushButtons;
    private int[] selectedBrushRes;
    private int[] unselectedBrushRes;
    private View spareView;
    /**
     * Posts the delayed cache write from onStart. onDestroy clears it so that the write cannot run
     * after the activity is gone.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean firstStart = true;

    // no tab selected yet
    private int currentTab = 4;

    /**
     * brushButtons, selectedBrushRes and unselectedBrushRes are parallel arrays indexed by tab
     * number, so only the button at currentTab gets its selected drawable.
     */
    private void refreshBrushIcons() {
        for (int i = 0; i < brushButtons.length; i++) {
            if (i == currentTab) {
                brushButtons[i].setImageResource(selectedBrushRes[i]);
            } else {
                brushButtons[i].setImageResource(unselectedBrushRes[i]);
            }
        }
    }

    private void loadSourceBitmap() {
        sourceBitmap = TemplateSquareActivity.brushBitmap;
    }

    /**
     * Reloads the disk-cached copy of the source bitmap that saveBitmapToCache stored, and passes
     * it to the view. The back button calls this with cancelMode, which means redo, and the go
     * button calls it with applyMode, which means undo. A null or recycled cache result skips the
     * view call, but the button states are still refreshed.
     */
    public void applyCachedBitmap(int mode) {
        Bitmap bitmap = BitmapDiskCache.loadBitmapWithSize(this, brushCacheName);
        if (mode == cancelMode) {
            if ((bitmap != null) && !bitmap.isRecycled()) {
                dissolveBrushView.redo(bitmap);
            }
        } else {
            if ((bitmap != null) && !bitmap.isRecycled()) {
                dissolveBrushView.undo(bitmap);
            }
        }
        updateButtonStates();
    }

    /**
     * Without a source bitmap there is nothing to render, so the activity finishes without setting
     * a result. The same happens when renderCropped returns null.
     */
    public void finishWithBitmap() {
        if (sourceBitmap == null) {
            finish();
            return;
        }
        // The target bitmap matches the source size in ARGB_8888, and renderCropped is given the
        // view's on-screen width so it can map the strokes onto it.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        resultBitmap = dissolveBrushView.renderCropped(bitmap,
                dissolveBrushView.getWidth());
        if (resultBitmap == null) {
            finish();
        } else {
            dissolveBrushView.getLocationInWindow(new int[2]);
            Intent intent = new Intent();
            new ByteArrayOutputStream();
            // minX and minY are the offsets of the cropped result within the canvas, so the caller
            // can place resultBitmap.
            intent.putExtra("topx", dissolveBrushView.minX);
            intent.putExtra("topy", dissolveBrushView.minY);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finalize() throws Throwable {
        Logger.logExecute();
        super.finalize();
    }

    /**
     * An already hidden bar is left alone. Otherwise the bar slides down by the parent's height
     * over 300 ms.
     */
    private void hideBottomBar() {
        if (bottomRecView.getVisibility() == View.GONE) {

        } else
            try {
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                        0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                        Animation.ABSOLUTE, bottomRecParent.getHeight());
                translateAnimation.setDuration(300L);
                translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A TranslateAnimation moves only the drawing, not the view, so the bar is
                        // set to GONE at the end to keep it from snapping back.
                        bottomRecView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                bottomRecView.startAnimation(translateAnimation);

            } catch (Exception e) {
                e.printStackTrace();
                // If the animation cannot be started, the bar is hidden at once, so it still ends
                // up GONE.
                bottomRecView.setVisibility(View.GONE);
            }
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        bottomRecView = findViewById(R.id.bottomrec);
        bottomRecParent = findViewById(R.id.recparent);
        goButton = findViewById(R.id.btn_go);
        confirmButton = findViewById(R.id.btn_sure);
        bottomToolView = findViewById(R.id.bottom_tool);
        chooserLayout = findViewById(R.id.chooserl);

        brushButton1 = findViewById(R.id.brush1);
        brushButton2 = findViewById(R.id.brush2);
        brushButton3 = findViewById(R.id.brush3);
        brushButton4 = findViewById(R.id.brush4);
        // The order here fixes the tab numbers: brush1 to brush4 are tabs 0 to 3, matching
        // switchTab and both drawable arrays.
        brushButtons = new ImageView[]{brushButton1, brushButton2, brushButton3, brushButton4};
        unselectedBrushRes = new int[]{R.drawable.brush_1, R.drawable.brush_2, R.drawable.brush_3, R.drawable.brush_4};
        selectedBrushRes = new int[]{R.drawable.brush_1_selected, R.drawable.brush_2_selected, R.drawable.brush_3_selected, R.drawable.brush_4_selected};

        dissolveBrushView = findViewById(R.id.dissolve_brush);

        TouchFeedback.applyPressFeedback(backButton);
        TouchFeedback.applyPressFeedback(goButton);
        TouchFeedback.applyPressFeedbackTo(confirmButton,spareView);

        // The starting brush size is 10 dp converted to pixels. After that, the size bar sets the
        // size through setBrushSize.
        dissolveBrushView.setBrushSize(ScreenUtils.dpToPx(this,10f));
        dissolveBrushView.setClickListener(
                new DissolveBrushView.StrokeListener() {
                    @Override
                    public void onStrokeEnd() {
                        // The end of each stroke refreshes the undo and redo buttons, so they
                        // follow the view's stroke history.
                        updateButtonStates();
                    }

                    @Override
                    public void onStrokeStart() {
                        BrushSizeAdjustBar bar = brushSizeBar;
                    }
                });

        brushSizeBar = findViewById(R.id.brush_size_adjust);
        brushSizeBar.setListener(this::setBrushSize);

        previewView = findViewById(R.id.imgshow);
        // This call comes before eraserButton is found. It works only because eraserActive is
        // still false, so the eraser branch in updateButtonStates does not run.
        updateButtonStates();

        eraserButton = findViewById(R.id.eraser);
        eraserButton.setOnClickListener(this::toggleEraser);
    }

    /**
     * Called only from switchTab(0), the first time the shape tab opens. Selecting the first shape
     * here makes it the active brush.
     */
    private void initBrushList() {
        brushListView = findViewById(R.id.myrec);
        shapeSource = ImageBrushPalette.getInstance(this);
        brushAdapter = new BrushAdapter(this, shapeSource);
        brushAdapter.setListener(this::onBrushSelected);
        brushListView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        brushListView.setAdapter(brushAdapter);
        dissolveBrushView.setSelectBrushRes(shapeSource.getSourceAt(0));

        // Adds 4 dp of padding to the left of the first item and to the right of the last item.
        // The items in between get no extra offset.
        brushListView.addItemDecoration(new SelectionItemDecoration() {

            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State
                    state) {
                int position = recyclerView.getChildAdapterPosition(view);
                if (position == 0) {
                    rect.left = ScreenUtils.dpToPx(getApplicationContext(), 4.0f);
                }else if (position == recyclerView.getAdapter().getItemCount() - 1) {
                    rect.right = ScreenUtils.dpToPx(getApplicationContext(), 4.0f);
                }
            }
        });
    }

    /**
     * Runs in onCreate, so the secondary list starts on the background catalog. The first
     * background item becomes the brush that is active before any tab is chosen.
     */
    private void initSecondBrushList() {
        secondBrushListView = (RecyclerView) findViewById(com.ixvolix.photomaker.R.id.myrec2);
        colorSource = ColorCatalog.getInstance(this);
        outlineColorSource = ColorPalette.getInstance(this);
        backgroundSource = BackgroundImageCatalog.getInstance(this);
        secondaryAdapter = new BrushColorAdapter(this, backgroundSource);
        secondaryAdapter.setListener(this::onSecondBrushSelected);
        secondBrushListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        secondBrushListView.setAdapter(secondaryAdapter);
        dissolveBrushView.setSelectBrushRes(backgroundSource.getSourceAt(0));
        this.secondBrushListView.addItemDecoration(new SelectionItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = ScreenUtils.dpToPx(getApplicationContext(), 4.0F);
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = ScreenUtils.dpToPx(getApplicationContext(), 4.0F);
                }
            }
        });
    }

    private void setBrushSize(int size) {
        dissolveBrushView.setBrushSize(size);
    }

    /**
     * The eraser works only while strokes exist. It is a null brush, and the previous brush is
     * saved so that the next toggle can put it back. The XOR flips the flag.
     */
    private void toggleEraser(View v) {
        if (!dissolveBrushView.isStrokesEmpty()) {
            if (eraserActive) {
                dissolveBrushView.setSelectBrushRes(savedEraserBrush);
                eraserButton.setImageResource(R.drawable.btn_erase_);
            } else {
                savedEraserBrush = dissolveBrushView.getSelectRes();
                dissolveBrushView.setSelectBrushRes(null);
                eraserButton.setImageResource(R.drawable.btn_eraser_selected);
            }
            eraserActive = eraserActive ^ true;
        }
    }

    private void onBrushSelected(int index, ImageSource source) {
        dissolveBrushView.setSelectBrushRes((Brush) source);
        logBrushEvent(0, index);
    }

    /**
     * The type checks run in order and the first match wins, giving 1 for ColorBrush, 2 for
     * ColorItem and 3 for ImageBrush. Any other type keeps the default of 1 in the analytics
     * event.
     */
    private void onSecondBrushSelected(int index, ImageSource source) {
        dissolveBrushView.setSelectBrushRes((Brush) source);
        int tabType = 1;

        if (source instanceof ColorBrush) {
            tabType = 1;
        } else if (source instanceof ColorItem) {
            tabType = 2;
        } else if (source instanceof ImageBrush) {
            tabType = 3;
        }

        logBrushEvent(tabType, index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the source bitmap is read first, initViews creates dissolveBrushView
        // before initSecondBrushList uses it, and the click bindings need the buttons found by
        // initViews.
        setContentView(com.ixvolix.photomaker.R.layout.activity_tem__brush);

        loadSourceBitmap();
        initViews();
        initSecondBrushList();
        bindClickListeners();
    }

    /**
     * Writes the untouched source to the disk cache before drawing starts, so undo and redo always
     * have that copy to reload. The preview then shows the view's source bitmap with the same
     * layout params, so both line up.
     */
    private void saveBitmapToCache() {
        BitmapDiskCache.saveBitmapRaw(this, brushCacheName, sourceBitmap);
        dissolveBrushView.setBitmap(sourceBitmap);
        hideLoading();
        previewView.setImageBitmap(dissolveBrushView.getSrcBitmap());
        previewView.setLayoutParams(dissolveBrushView.getLayoutParams());
    }

    private void onOutlineClick(View view) {
        switchTab(2);
    }

    private void onBackgroundClick(View view) {
        switchTab(3);
    }

    private void onCancelClick(View view) {
        applyCachedBitmap(cancelMode);
    }

    private void onApplyClick(View view) {
        applyCachedBitmap(applyMode);
    }

    private void onConfirmClick(View view) {
        finishWithBitmap();
    }

    private void onShapeClick(View view) {
        switchTab(0);
    }

    private void onColorClick(View view) {
        switchTab(1);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onCancelClick);
        goButton.setOnClickListener(this::onApplyClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        brushButton1.setOnClickListener(this::onShapeClick);
        brushButton2.setOnClickListener(this::onColorClick);
        brushButton3.setOnClickListener(this::onOutlineClick);
        brushButton4.setOnClickListener(this::onBackgroundClick);
    }

    /**
     * The bar is made visible first, so it can be seen while it slides up from the parent's height
     * to its resting place over 300 ms.
     */
    private void showBottomBar() {
        bottomRecView.setVisibility(View.VISIBLE);
        try {
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, bottomRecParent.getHeight(), Animation.ABSOLUTE, 0.0F);
            animation.setDuration(300L);
            bottomRecView.startAnimation(animation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The go button (undo) is enabled while strokes exist, and the back button (redo) while undone
     * strokes exist. Disabled buttons drop to 0.6 alpha. When the last stroke is gone, an active
     * eraser is switched off and the saved brush is restored.
     */
    public void updateButtonStates() {
        if (!dissolveBrushView.hasNoStrokes()) {
            goButton.setAlpha(1.0F);
            goButton.setClickable(true);
        } else {
            goButton.setAlpha(0.6F);
            goButton.setClickable(false);
            if (eraserActive) {
                eraserButton.setImageResource(R.drawable.btn_erase_);
                dissolveBrushView.setSelectBrushRes(savedEraserBrush);
                eraserActive = false;
            }
        }

        if (!dissolveBrushView.isUndoneEmpty()) {
            backButton.setAlpha(1.0F);
            backButton.setClickable(true);
        } else {
            backButton.setAlpha(0.6F);
            backButton.setClickable(false);
        }
    }

    /**
     * Every brush or tab choice also resets the eraser icon and flag. It does not restore
     * savedEraserBrush, because callers set a new brush themselves. The event "Tem_brush" gets one
     * int parameter, keyed by the tab's name, whose value is the item position.
     */
    public void logBrushEvent(int tabIndex, int position) {
        eraserButton.setImageResource(R.drawable.btn_erase_);
        eraserActive = false;

        String tabName = "";
        if (tabIndex == 1) {
            tabName = "color";
        } else if (tabIndex == 2) {
            tabName = "outcolor";
        } else if (tabIndex == 0) {
            tabName = "shape";
        } else if (tabIndex == 3) {
            tabName = "background";
        }

        Bundle params = new Bundle();
        params.putInt(tabName, position);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("Tem_brush", params);
    }

    /**
     * Choosing the tab that is already active returns at once, so the brush is not reset and no
     * event is logged. currentTab starts at 4, outside tabs 0 to 3, so the first choice always
     * goes through. Each switch selects item 0 of the new source and logs position 0.
     */
    public void switchTab(int tabIndex) {
        if (tabIndex == currentTab) {
            return;
        }

        if (tabIndex == 0) {
            if (brushListView == null) {
                initBrushList();
            }
            showBottomBar();
            brushListView.scrollToPosition(0);
            dissolveBrushView.setSelectBrushRes(shapeSource.getSourceAt(0));
        } else {
            if (tabIndex == 1) {
                secondaryAdapter.setSource(colorSource);
                dissolveBrushView.setSelectBrushRes(colorSource.getSourceAt(0));
            } else if (tabIndex == 2) {
                secondaryAdapter.setSource(outlineColorSource);
                dissolveBrushView.setSelectBrushRes(outlineColorSource.getSourceAt(0));
            } else if (tabIndex == 3) {
                secondaryAdapter.setSource(backgroundSource);
                dissolveBrushView.setSelectBrushRes(backgroundSource.getSourceAt(0));
            }
            secondBrushListView.scrollToPosition(0);
            hideBottomBar();
        }

        currentTab = tabIndex;
        refreshBrushIcons();
        logBrushEvent(tabIndex, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending saveBitmapToCache post, if onStart scheduled one and it has not run
        // yet.
        mainHandler.removeCallbacksAndMessages(null);
        Logger.logExecute();
        if (dissolveBrushView != null) {
            dissolveBrushView.release();
        }

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap = null;
        }

        // shapeSource is set only once the shape tab has been opened. Its ImageBrush2 entries hold
        // frames that are released here.
        if (shapeSource != null) {
            for (int i = 0; i < shapeSource.getCount(); i++) {
                Brush brush = shapeSource.getSourceAt(i);
                if (brush instanceof ImageBrush2) {
                    ((ImageBrush2) brush).releaseFrames();
                }
            }
        }


        sourceBitmap = null;
        shapeSource = null;
        outlineColorSource = null;
        colorSource = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // firstStart keeps the loading state and the delayed cache write to the first onStart, so
        // returning to the activity does not reset the canvas.
        if (firstStart) {
            if (sourceBitmap != null) {
                showLoading();
                mainHandler.postDelayed(this::saveBitmapToCache, 500L);
            }
            firstStart = false;
        }
    }

}
