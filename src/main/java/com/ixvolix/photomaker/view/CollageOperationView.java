/*
 * Builds and edits a photo collage on screen by stacking a background image view, a collage view
 * laid out from a puzzle layout, and a sticker canvas, all inflated from one layout resource.
 * setPuzzle has to run before setImages. setImages sizes each slot's decode target from a memory
 * budget and then starts a callback chain through loadNextImage and loadImageAt that loads the
 * images one at a time. When the chain ends it shows the collage, applies first-time padding and
 * background, and notifies both listeners. Backgrounds are plain bitmaps or blurred, lightened
 * copies of a photo, and blurBitmap holds whichever is current so it can be recycled on
 * replacement and drawn by renderBitmap. Sticker selection lives on BitmapLayer stickers, while
 * touch handling on the sticker canvas is switched through posts to a main-thread handler.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.shared.lib.image.BitmapUtils;
import com.ixvolix.photomaker.utils.BitmapLoader;
import app.sticker.panel.StickerCallBack;
import app.blur.stack.StackBlur;
import app.gallery.models.ImageItem;
import app.gallery.models.ShareItem;
import app.sticker.Sticker;
import app.sticker.StickerItem;
import app.util.prefs.ScreenUtils;
import com.ixvolix.photomaker.widget.BitmapLayer;
import com.ixvolix.photomaker.widget.background.BackgroundManager;
import com.ixvolix.photomaker.widget.background.BackgroundType;
import com.ixvolix.photomaker.activity.CacheConfig;

import com.ixvolix.lib.sticker.view.MyStickerCanvasView;
import com.ixvolix.lib.view.image.IgnoreRecycleImageView;
import com.ixvolix.newsticker.collagelib.CollageView;
import com.ixvolix.newsticker.collagelib.DisplayScale;
import com.ixvolix.newsticker.collagelib.ImageConfig;
import com.ixvolix.newsticker.collagelib.LayoutOptions;
import com.ixvolix.newsticker.collagelib.LayoutFrameView;
import com.ixvolix.newsticker.collagelib.layout.PuzzleLayout;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered in initView as the sticker canvas callback, so the canvas reports sticker clicks,
 * removals and deselection back to this view.
 */
public class CollageOperationView extends FrameLayout implements StickerCallBack {
    /**
     * Current background bitmap, whether or not it is blurred: setBgBitmap stores plain bitmaps
     * here too. Every setter recycles the previous value before replacing it, and renderBitmap
     * draws it stretched behind the collage.
     */
    public Bitmap blurBitmap;
    public IgnoreRecycleImageView bgImageView;
    public CollageLoadingListener loadingListener;
    /**
     * Last padding passed to setAllpadding. restorePadding reapplies it, and renderBitmap uses it
     * to shrink the collage inside the output.
     */
    public float paddingLayout;
    public MyStickerCanvasView stickerView;
    private ImageItem background;
    /**
     * Second listener, notified only when the slot images start and finish loading.
     * Blur-background completion calls only loadingListener.
     */
    private CollageLoadingListener imageLoadingListener;
    private CollageView collageView;
    /**
     * Set by setBackground, and cleared by clearImages and after the first completed image load.
     */
    private ImageItem currentBackground;
    private DragSnapView dragSnapView;
    /**
     * Height left for the collage, computed in onSizeChanged from the screen height.
     */
    private int availableHeight;
    /**
     * Display width captured on the first size change. It is the base length for every aspect
     * ratio in setRatio.
     */
    private int layoutSize;
    private PuzzleLayout puzzle;
    /**
     * Options of the current puzzle. setImages reads them to decide whether to blur a background
     * from the first photo.
     */
    private LayoutOptions puzzleLayout;
    private float layoutRound;
    private BitmapLayer selectedSticker;

    /**
     * Photo list from setImages. setBlurBackground(int) picks its source photo from this list by
     * index.
     */
    private ArrayList<Uri> images;

    /**
     * When false, setAllpadding still zooms the collage to the padded area but does not pass the
     * padding to the collage view.
     */
    public boolean paddingEnabled = true;
    public int layoutMode = 0;

    /**
     * Main-looper handler. Touch-state changes go through it so they run after the sticker canvas
     * finishes its current callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True until the first onSizeChanged. setPuzzle resizes the views only after that first size
     * pass has run.
     */
    private boolean firstSize = true;
    /**
     * One-shot flag consumed when the first full image load ends. setIsCreatePadding sets it
     * again.
     */
    private boolean needPadding = true;
    private boolean pending = false;

    /**
     * Selects the larger of the two decode budget tables in setImages.
     */
    private boolean highLayout = true;
    private int defaultSpacing = 5;

    /**
     * All child lookup and wiring happens in initView, so this constructor is the one used for XML
     * inflation.
     */
    public CollageOperationView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView();
    }

    /**
     * Callback for one slot's decoded bitmap. It applies the slot's horizontal and vertical flips,
     * installs the result, and always advances the chain, even when the bitmap is null, recycled
     * or the slot has no config.
     */
    private void loadImageAt(
            com.ixvolix.newsticker.collagelib.item.ImageLayoutView layoutView,
            List<Uri> uriList,
            int imageIndex,
            int layoutIndex,
            List<com.ixvolix.newsticker.collagelib.item.ImageLayoutView> layouts,
            Bitmap originalBitmap) {

        ImageConfig imageExtras = layoutView.getImageExtras();

        // With a missing or recycled bitmap the slot keeps its previous image, and loading
        // continues at the next slot.
        if (originalBitmap != null && imageExtras != null && !originalBitmap.isRecycled()) {

            Bitmap currentBitmap = originalBitmap;


            if (imageExtras.isFlipHorizontal()) currentBitmap = BitmapLoader.flipHorizontal(currentBitmap, true);
            if (imageExtras.isFlipVertical()) currentBitmap = BitmapLoader.flipVertical(currentBitmap, true);

            layoutView.setOriImageUri(uriList.get(imageIndex));
            layoutView.setImageBitmap(currentBitmap);

            System.gc();
        }

        // The image index wraps to 0 past the last uri. With 2 uris and 4 slots, the slots receive
        // images 0, 1, 0, 1.
        loadNextImage(layoutIndex + 1, imageIndex < uriList.size() - 1 ? imageIndex + 1 : 0, layouts, uriList);
    }

    /**
     * Takes ownership of b: it is recycled once the 400 by 400 scaled copy exists. The copy is
     * blurred with radius 18, and if the blur throws, the background view is set to null.
     * loadingListener must be non-null here.
     */
    private void applyBlurBackground(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
            Bitmap scaled = BitmapUtils.scale(b, 400, 400);
            if (!b.isRecycled()) b.recycle();

            try {

                blurBitmap = StackBlur.stackBlur(scaled, 18, true);
            } catch (Exception e) {
                e.printStackTrace();
                blurBitmap = null;
            }
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                Canvas c = new Canvas(blurBitmap);
                // 255 * 0.2 gives alpha 51, a 20 percent white wash that lightens the blurred
                // image.
                int alpha = (int) (255 * 0.2f);
                c.drawColor(Color.argb(alpha, 255, 255, 255));
            }
            bgImageView.setImageBitmap(blurBitmap);
            loadingListener.onLoadFinished();
        }
    }
    /**
     * Same pipeline as applyBlurBackground, used when the blur source is a single uri from
     * setBlurBackground(Uri).
     */
    private void applyUriBlurBackground(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
            Bitmap scaled = BitmapUtils.scale(b, 400, 400);
            if (!b.isRecycled()) b.recycle();

            try {

                blurBitmap = StackBlur.stackBlur(scaled, 18, true);
            } catch (Exception e) {
                e.printStackTrace();
                blurBitmap = null;
            }
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                Canvas c = new Canvas(blurBitmap);
                int alpha = (int) (255 * 0.2f);
                c.drawColor(Color.argb(alpha, 255, 255, 255));
            }
            bgImageView.setImageBitmap(blurBitmap);
            loadingListener.onLoadFinished();
        }
    }

    /**
     * Lighter variant used by setImages: 300 by 300, radius 16, no white wash, no exception
     * handling and no listener call.
     */
    private void applyLightBlurBackground(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
            Bitmap scaled = BitmapUtils.scale(b, 300, 300);
            if (!b.isRecycled()) b.recycle();

            blurBitmap = StackBlur.stackBlur(scaled, 16, true);
            bgImageView.setImageBitmap(blurBitmap);
        }
    }

    /**
     * Posted with a delay by setPuzzle so the stored padding is reapplied after the new layout
     * sizes take effect.
     */
    private void restorePadding() {
        setAllpadding(paddingLayout);
    }

    private void disableTouchResult() {

        stickerView.setTouchResult(false);
    }

    private void enableTouchResult() {

        stickerView.setTouchResult(true);
    }

    /**
     * Plain backgrounds from setBgBitmap share this field, so they are recycled here as well.
     */
    private void recycleBackground() {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    /**
     * Views must be looked up after inflation, and the sticker canvas is initialised before this
     * view registers as its callback. The default color background is fetched now but applied only
     * when the first image load finishes.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_collage_operation, this, true);
        collageView = (CollageView) findViewById(R.id.collage_view);
        bgImageView = (IgnoreRecycleImageView) findViewById(R.id.bg_image);
        stickerView = (MyStickerCanvasView) findViewById(R.id.surface_view);
        stickerView.initCanvas();
        stickerView.setStickerCallBack(this);
        stickerView.setVisibility(VISIBLE);
        background = (ImageItem) BackgroundManager.getInstance(getContext(), false).getByType(0, BackgroundType.COLOR);
        collageView.setFlurryAgentListener((className, eventId) -> {
        });
        dragSnapView = (DragSnapView) findViewById(R.id.drag_snap_view);
    }

    /**
     * Posted after a sticker is added, so the canvas redraws with the new sticker selected and
     * accepts touches.
     */
    private void onStickerFocused() {
        stickerView.invalidate();
        stickerView.findFocus();
        stickerView.setSelected(true);
        stickerView.setTouchResult(true);
    }

    /**
     * Posted after removal so the canvas stops taking touches and redraws without the removed
     * sticker.
     */
    private void refreshAfterRemove() {
        stickerView.setTouchResult(false);
        stickerView.invalidate();
    }

    /**
     * Run 200 ms after deselection, which gives in-flight touch events time to finish before touch
     * handling is turned off.
     */
    private void disableTouchDelayed() {
        stickerView.setTouchResult(false);
    }

    /**
     * Each slot's bitmap is detached from its view before being recycled, so no view is left
     * holding a recycled bitmap. With no puzzle set, only the background is dropped.
     */
    public void clearImages() {
        PuzzleLayout pl = this.puzzle;
        if (null != pl) {
            for (com.ixvolix.newsticker.collagelib.item.ImageLayoutView iv : pl.getImageLayouts()) {
                Bitmap b = iv.getmBitmap();
                iv.setImageBitmap(null);
                if (null != b && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        this.recycleBackground();
        this.currentBackground = null;
    }

    /**
     * Each call starts one asynchronous decode, and its callback (loadImageAt) calls back in with
     * layoutIndex + 1. Slots therefore load strictly in order until the index passes the last
     * layout. imageIndex must be valid for uriList.
     */
    public void loadNextImage(int layoutIndex, int imageIndex, List<com.ixvolix.newsticker.collagelib.item.ImageLayoutView> layouts, List<Uri> uriList) {
        if (layoutIndex < layouts.size()) {

            BitmapLoader bitLoad = new BitmapLoader();
            com.ixvolix.newsticker.collagelib.item.ImageLayoutView layoutView = layouts.get(layoutIndex);
            // The decode target is the per-slot size computed by setImages from the memory budget.
            bitLoad.load(getContext(), uriList.get(imageIndex), layoutView.getImageSize());
            // The callback is set before start so it is in place when decoding begins.
            bitLoad.setCallback(b -> loadImageAt(layoutView, uriList, imageIndex, layoutIndex, layouts, b));
            bitLoad.start();

        } else {
            collageView.setVisibility(VISIBLE);
            // Runs only on the first completed load after needPadding is set: it applies padding
            // 10 and the stored default background.
            if (needPadding) {
                setAllpadding(10.0f);
                needPadding = false;
                setBackground(background);
                currentBackground = null;

            }
            if (null != imageLoadingListener) {
                imageLoadingListener.onLoadFinished();
            }
            if (null != loadingListener) {
                loadingListener.onLoadFinished();
            }
        }
    }

    public void rotateSelected() {
        collageView.rotateSelectedImage();
    }


    /**
     * Replaces the image in the selected slot of the selected layout and records its source uri.
     * Nothing happens if either selection is missing.
     */
    public void setSelectedImage(Bitmap bitmap, Uri originPath) {
        LayoutFrameView layoutView = collageView.getSelectedLayout();
        if (null != layoutView) {
            com.ixvolix.newsticker.collagelib.item.ImageLayoutView imageView = layoutView.getSelectedImageLayout();
            if (null != imageView) {
                imageView.setImageBitmap(bitmap);

                imageView.setOriImageUri(originPath);
            }
        }
    }
    @Override public void onStickerUpdated() {}

    /**
     * Only BitmapLayer stickers are handled. The clicked sticker's selected state is read before
     * every sticker is cleared, so the click can toggle it.
     */
    @Override
    public void onStickerClicked(Sticker sticker) {

        if (sticker instanceof BitmapLayer) {
            selectedSticker = (BitmapLayer) sticker;
            boolean selected = selectedSticker.isSelected();
            List<StickerItem> items = stickerView.getStickers();
            for (StickerItem item : items) {
                Sticker itemSticker = item.getSticker();
                if (itemSticker instanceof BitmapLayer) {
                    ((BitmapLayer) itemSticker).setSelected(false);
                }
            }

            // a second click on the selected sticker releases it
            if (!selected) {

                selectedSticker.setSelected(true);
                // Posting defers the touch change until the canvas finishes dispatching this
                // click.
                handler.post(this::enableTouchResult);
            } else {
                stickerView.clearSelected();
                handler.post(this::disableTouchResult);
            }
        }
    }

    @Override
    public void onStickerChanged(Sticker sticker) {
    }

    /**
     * Every BitmapLayer is marked unselected at once, while touch handling turns off 200 ms later
     * through disableTouchDelayed.
     */
    @Override
    public void onStickersDeselected() {
        
        List<StickerItem> items = stickerView.getStickers();
        for (StickerItem item : items) {
            if (item.getSticker() instanceof BitmapLayer) {
                ((BitmapLayer) item.getSticker()).setSelected(false);
            }
        }
        handler.postDelayed(this::disableTouchDelayed, 200);

    }

    /**
     * Prefers the bitmap shown by the background view and falls back to blurBitmap when the view
     * has no drawable. The cast assumes the drawable is a BitmapDrawable.
     */
    public Bitmap getBgBitmap() {
        BitmapDrawable d = (BitmapDrawable) bgImageView.getDrawable();
        if (null != d) {
            return d.getBitmap();
        }
        return blurBitmap;
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    public float getPaddingLayout() {
        return paddingLayout;
    }

    public PuzzleLayout getPuzzle() {
        return puzzle;
    }
    public LayoutFrameView getSelectedLayout() {
        return collageView.getSelectedLayout();
    }
    /**
     * Returns 0 when the sticker canvas is absent.
     */
    public int getStickerCount() {
        if (null != stickerView) {
            return stickerView.getStickersCount();
        }
        return 0;
    }

    /**
     * The canvas names the sticker to remove, and only a BitmapLayer is removed. The remaining
     * stickers lose selection, and the refresh is posted in every case.
     */
    @Override
    public void onStickerRemoved() {

        Sticker sticker = stickerView.getCurRemoveSticker();
        if (sticker instanceof BitmapLayer) {
            selectedSticker = (BitmapLayer) sticker;
            stickerView.removeCurSticker();
            selectedSticker = null;
            List<StickerItem> items = stickerView.getStickers();
            for (StickerItem item : items) {
                Sticker itemSticker = item.getSticker();
                if (itemSticker instanceof BitmapLayer) {
                    ((BitmapLayer) itemSticker).setSelected(false);
                }
            }
        }
        handler.post(this::refreshAfterRemove);

        System.gc();
    }

    /**
     * Exceptions are caught and only printed, for example a null source failing at source.equals.
     * In that case the earlier deselection of existing stickers has already happened.
     */
    public void addStickerImage(Bitmap bitmap, String source) {
        try {
            List<StickerItem> items = stickerView.getStickers();
            for (StickerItem item : items) {
                Sticker sticker = item.getSticker();
                if (sticker instanceof BitmapLayer) {
                    ((BitmapLayer) sticker).setSelected(false);
                }
            }

            BitmapLayer sticker = new BitmapLayer(getWidth());
            sticker.setSelected(true);

            sticker.setSource(source);

            // The bitmap is drawn into a fresh ARGB_8888 copy with filtering, so the sticker holds
            // its own bitmap.
            Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(copy);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (bitmap.isRecycled()) {
                bitmap.recycle();
            }
            sticker.setBitmap(copy);

            // A "diy" source starts at 2x. Otherwise the scale makes the sticker height a fraction
            // of the screen width, 1/2.5 on small screens and 1/4 elsewhere. Example: screen width
            // 1080, sticker height 216, normal screen gives 1080 / 4 / 216 = 1.25.
            float scale = source.equals("diy") ? 2f
                    : CacheConfig.isSmallScreen() ? ScreenUtils.getScreenWidth(getContext()) / 2.5f / (float) sticker.getHeight()
                    : ScreenUtils.getScreenWidth(getContext()) / 4f / (float) sticker.getHeight();

            selectedSticker = sticker;
            Matrix moveMatrix = new Matrix();
            Matrix flipMatrix = new Matrix();
            Matrix zoomMatrix = new Matrix();

            zoomMatrix.postScale(scale, scale);
            // The initial position is a fifth (small screen) or a third of this view's width and
            // height from the top-left corner.
            float dx = CacheConfig.isSmallScreen() ? (float) getWidth() / 5 : (float) getWidth() / 3;
            float dy = CacheConfig.isSmallScreen() ? (float) getHeight() / 5 : (float) getHeight() / 3;
            moveMatrix.postTranslate(dx, dy);
            // The flip matrix stays identity, so a new sticker starts unflipped.
            stickerView.addSticker(sticker, flipMatrix, moveMatrix, zoomMatrix, false);

            if (stickerView.getVisibility() != VISIBLE) {
                stickerView.setVisibility(VISIBLE);
            }
            stickerView.refreshStickers();
            stickerView.updateCanvas();

            handler.post(this::onStickerFocused);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves every sticker vertically by half the view height minus screenH, in integer arithmetic,
     * then clamps it. Example: height 1000, screenH 800 gives a shift of -300. An origin left at y
     * = -50 moves down 50, and an origin at 900 with sticker height 200 moves up 100.
     */
    public void shiftStickers(int screenH) {
        if(stickerView.getStickersCount() > 0) {

            for (StickerItem stickerItem : stickerView.getStickers()) {
                Sticker sticker = stickerItem.getSticker();
                float[] mappedPoints = new float[] { 0.0f, 0.0f };
                stickerItem.getTranslationMatrix().postTranslate(0.0F, getHeight() / 2 - screenH);
                stickerItem.getTranslationMatrix().mapPoints(mappedPoints);
                // keep each sticker's top edge inside the view's vertical bounds
                if(mappedPoints[1] < 0.0F) {
                    stickerItem.getTranslationMatrix().postTranslate(0.0F, Math.abs(mappedPoints[1]));
                } else if (getHeight() * 2 / 2 - mappedPoints[1] < sticker.getHeight()) {
                    float floatOverlap = getHeight() * 2 / 2 - mappedPoints[1];
                    stickerItem.getTranslationMatrix().postTranslate(0.0F, -(sticker.getHeight() - floatOverlap));
                }
            }
        }
    }

    public void mirrorSelected() {
        collageView.flipSelectedHorizontal();
    }

    /**
     * The available height is the screen height minus 153 dp (small screen) or 190 dp, minus the
     * ad height, minus 50 dp when a navigation bar exists. Example at 1 px per dp: 1920 - 190 -
     * 150 - 50 = 1530.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        int adHeight = (int) getResources().getDimension(R.dimen.ad_height);
        int navOffset = 0;
        navOffset = ScreenUtils.hasNavigationBar(getContext())
                ? ScreenUtils.dp2px(getContext(), 50.0f)
                : 0;

        availableHeight = CacheConfig.isSmallScreen()
                ? ScreenUtils.getScreenHeight(getContext())
                - ScreenUtils.dp2px(getContext(), 153.0f) - adHeight
                : ScreenUtils.getScreenHeight(getContext())
                - ScreenUtils.dp2px(getContext(), 190.0f) - adHeight;
        availableHeight = availableHeight - navOffset;
        // Only the first size pass fixes this view to the display scale's show size. The flag
        // stops the setLayoutParams call from repeating this on the next pass.
        if (firstSize) {
            DisplayScale ds = DisplayScale.getInstance();
            layoutSize = (int) ds.getShowWidth();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.width = (int) ds.getShowWidth();
            lp.height = (int) ds.getShowHeight();

            setLayoutParams(lp);
            firstSize = false;
        }

    }

    public void flipSelected() {
        collageView.flipSelectedVertical();

    }

    /**
     * The fallback sizes for a 2000 by 2000 request are 1000 (ARGB_8888), then 500 and 250
     * (ARGB_4444). The reduced width and height are then used for every draw below.
     */
    public Bitmap renderBitmap(int render_w, int render_h) {
        Bitmap resultB = null;
        // on OutOfMemoryError retry with half the size each time, then with ARGB_4444
        try {
            resultB = Bitmap.createBitmap(render_w, render_h,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError o) {

            try {
                render_w /= 2;
                render_h /= 2;
                resultB = Bitmap.createBitmap(render_w, render_h,
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e1) {
                try {
                    render_w /= 2;
                    render_h /= 2;
                    resultB = Bitmap.createBitmap(render_w, render_h,
                            Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e2) {
                    try {
                        render_w /= 2;
                        render_h /= 2;
                        resultB = Bitmap.createBitmap(render_w,
                                render_h, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError e) {

                        e.printStackTrace();
                    }

                }
            }

        }
        Canvas canvas = new Canvas(resultB);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            // The background is stretched over the whole output whatever its own size.
            canvas.drawBitmap(blurBitmap, null, new Rect(0, 0, render_w, render_h), null);
        }

        float paddingRate = collageView.getPaddingLayout();
        canvas.save();
        // The collage is scaled around the output centre by the share of the background view left
        // after padding. Example: width 1000 and padding 10 give 980 / 1000 = 0.98.
        float scaleX = (bgImageView.getWidth() - paddingLayout * 2) / bgImageView.getWidth();
        float scaleY = (bgImageView.getHeight() - paddingLayout * 2) / bgImageView.getHeight();
        canvas.scale(scaleX, scaleY, resultB.getWidth() / 2F, resultB.getHeight() / 2F);

        collageView.drawCollage(canvas, render_w, render_h);
        canvas.restore();

        if (getStickerCount() != 0) {
            // The sticker layer is stretched over the full output, and its bitmap is recycled on a
            // later main-loop pass after the result is returned.
            Bitmap sticker = stickerView.getResultBitmap();
            canvas.drawBitmap(sticker, new Rect(0, 0, sticker.getWidth(), sticker.getHeight()),
                    new Rect(0, 0, render_w, render_h), null);
            handler.post(() -> {
                if (!sticker.isRecycled()) {
                    sticker.recycle();
                }
            });
        }
        return resultB;
    }


    /**
     * The zoom factors fit the collage into the background view minus twice the padding scaled by
     * DisplayScale. Example: background width 1000, scaled padding 20, collage width 1000 gives
     * 960 / 1000 = 0.96.
     */
    public void setAllpadding(float padding) {
        paddingLayout = padding;
        DisplayScale s = DisplayScale.getInstance();
        if (paddingEnabled) {
            collageView.setAllpadding(padding);
        }
        float bw = bgImageView.getWidth() - (2 * s.scaleDp(padding));
        float bh = bgImageView.getHeight() - (2 * s.scaleDp(padding));
        float cw = collageView.getWidth();
        collageView.zoomWidth(bw / cw);
        collageView.zoomHeight(bh / collageView.getHeight());
        s.scaleDp(padding);
        requestLayout();
    }


    /**
     * A background whose name equals the blur string resource is blurred from the first photo in
     * images. Any other background uses the item's own bitmap.
     */
    public void setBackground(ImageItem background) {
        this.background = background;
        currentBackground = background;
        if (getResources().getString(R.string.blur).equals(background.getName())) {
            setBlurBackground(0);
        } else {
            Bitmap bgBitmap = background.getBitmap();
            setBgBitmap(bgBitmap);
        }
    }

    public void setBgBitmap(int res) {
        setBgBitmap(BitmapLoader.decodeResource(getResources(), res));
    }
    /**
     * Recycles the current background, then takes ownership of b. Because b becomes blurBitmap,
     * renderBitmap draws it and the next replacement recycles it.
     */
    public void setBgBitmap(Bitmap b) {
        recycleBackground();
        bgImageView.setImageBitmap(b);
        blurBitmap = b;
    }

    public void setBgBitmap(String path) {
        Bitmap b = null;
        try {
            // On OutOfMemoryError the decode is retried once with the extra argument 2. An error
            // from that retry propagates.
            b = BitmapLoader.decodeAsset(getResources(), path);
        } catch (OutOfMemoryError e) {
            b = BitmapLoader.decodeAsset(getResources(), path, 2);

        }
        setBgBitmap(b);
    }

    /**
     * Does nothing until setImages has supplied photos. loadingListener must be non-null, because
     * onLoadStarted is called here before decoding.
     */
    public void setBlurBackground(int index) {
        if (images != null && images.size() > 0) {
            loadingListener.onLoadStarted();
            BitmapLoader bitLoad = new BitmapLoader();
            bitLoad.load(getContext(), images.get(index), 400);
            bitLoad.setCallback(this::applyBlurBackground);
            bitLoad.start();
        }
    }
    public void setBlurBackground(Uri originPath) {
        if (originPath != null) {
            loadingListener.onLoadStarted();
            BitmapLoader bitLoad = new BitmapLoader();
            bitLoad.load(getContext(), originPath, 400);
            bitLoad.setCallback(this::applyUriBlurBackground);
            bitLoad.start();
        }
    }

    public void setCollageImageLoadingListener(CollageLoadingListener listener) {
        imageLoadingListener = listener;
    }

    public void setCollageLoadingListener(CollageLoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Requires setPuzzle first, since puzzle is read without a null check. Each slot's decode size
     * is its longest side times desiredSize divided by the sum of all longest sides.
     */
    public void setImages(ArrayList<Uri> uris) {
        this.images = uris;
        if (imageLoadingListener != null) {
            imageLoadingListener.onLoadStarted();
        }
        if (loadingListener != null) {
            loadingListener.onLoadStarted();
        }

        // A stored background index of 1 or more, together with the blur option, starts a light
        // blur of the first photo alongside the slot loads.
        if (puzzleLayout != null && puzzleLayout.isBlurBackground()
        && puzzleLayout.getBackgroundIndex() - 1 >= 0) {
            if (uris.size() > 0) {
                BitmapLoader bitLoad = new BitmapLoader();
                bitLoad.load(getContext(), uris.get(0), 300);
                bitLoad.setCallback(this::applyLightBlurBackground);
                bitLoad.start();
            }
        }
        float allRectSize = 0;
        RectF rect = new RectF();
        List<com.ixvolix.newsticker.collagelib.item.ImageLayoutView> imgLayoutViews = puzzle.getImageLayouts();
        for (com.ixvolix.newsticker.collagelib.item.ImageLayoutView layoutView : imgLayoutViews) {
            layoutView.getLocationRect(rect);
            allRectSize += Math.max(rect.width(), rect.height());
        }

        int desiredSize;
        if (highLayout) {
            // Example: highLayout, 2 slots and a cache size of 1000 give 700, raised to 840 by
            // mediumMemory. Slots with longest sides 300 and 500 then get 315 and 525.
            if (puzzle.getImageLayouts().size() <= 3) {
                desiredSize = Math.round(CacheConfig.computeMaxCacheSize() *
                        0.7f);
            } else if (puzzle.getImageLayouts().size() == 4) {
                desiredSize = Math.round(CacheConfig.computeMaxCacheSize() *
                        0.85f);
            } else {

                desiredSize = CacheConfig.computeMaxCacheSize();
            }


            if (PhotoMakerApplication.mediumMemory) {
                // Compound assignment truncates back to int, so 700 * 1.2 is stored as 840.
                desiredSize *= 1.2f;
            } else if (PhotoMakerApplication.highMemory) {
                desiredSize *= 1.6f;
            }
        }else {
            if (puzzle.getImageLayouts().size() <= 3) {
                desiredSize = Math.round(CacheConfig.computeMaxCacheSize() *
                        0.55f);
            } else if (puzzle.getImageLayouts().size() == 4) {
                desiredSize = Math.round(CacheConfig.computeMaxCacheSize() *
                        0.65f);
            } else {

                desiredSize = Math.round(CacheConfig.computeMaxCacheSize() *
                        0.75f);
            }

            // the lower budget above is then scaled by memory class
            if (PhotoMakerApplication.mediumMemory) {
                desiredSize *= 1.0f;
            } else if (PhotoMakerApplication.highMemory) {
                desiredSize *= 1.4f;
            }
        }

        float ratio = desiredSize / allRectSize;
        List<Uri> uriList = new ArrayList<>();
        int imageIndex = 0;

        for (com.ixvolix.newsticker.collagelib.item.ImageLayoutView layoutView : imgLayoutViews) {
            ImageConfig cfg = layoutView.getImageExtras();
            // Image indexes in the slot config are 1-based, and 0 or below means the slot has no
            // fixed image.
            int tempIdx = cfg.getImageIndex() - 1;


            // layouts without a fixed image index take the next image in order
            if (tempIdx < 0) {
                tempIdx = imageIndex;
                imageIndex++;
            }

            // A fixed index beyond the photo list adds no uri, so uriList can be shorter than the
            // slot list. loadNextImage then wraps around it.
            if (tempIdx < uris.size()) {
                uriList.add(uris.get(tempIdx));
            }

            layoutView.getLocationRect(rect);

            int height = (int) (Math.max(rect.width(), rect.height()) * ratio);
            layoutView.setImageSize(height);

        }
        // Loading always starts at slot 0 with image 0 of the filtered list.
        loadNextImage(0, 0, puzzle.getImageLayouts(), uriList);
    }
    /**
     * Setting true makes the next completed load apply padding 10 and the stored background again.
     */
    public void setIsCreatePadding(boolean create) {
        needPadding = create;
    }
    public void setIsHighLayoutSize(boolean highLayout){
        this.highLayout = highLayout;
    }
    public void setLayoutRound(float roundScale) {
        collageView.setLayoutRound(roundScale);
        layoutRound = roundScale;
    }

    /**
     * The collage stays invisible until loadNextImage reaches the end of its chain. After the
     * first size pass, this view takes the show size, the background and collage become squares of
     * the show width, and the padding is reapplied 200 ms later once layout has run.
     */
    public void setPuzzle(PuzzleLayout layout) {
        this.puzzle = layout;
        collageView.setVisibility(INVISIBLE);
        collageView.setLayoutPuzzle(layout);

        puzzleLayout = layout.getLayoutOptions();
        if (!firstSize) {
            DisplayScale ds = DisplayScale.getInstance();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.width = (int) ds.getShowWidth();
            lp.height = (int) ds.getShowHeight();

            RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();
            bgLp.width = (int) ds.getShowWidth();
            bgLp.height = (int) ds.getShowWidth();

            RelativeLayout.LayoutParams clLp = (RelativeLayout.LayoutParams) collageView.getLayoutParams();
            clLp.width = (int) ds.getShowWidth();
            clLp.height = (int) ds.getShowWidth();
            requestLayout();


            handler.postDelayed(this::restorePadding, 200);

        }

        // A non-zero corner rounding already on the collage view is stored and applied again
        // through setLayoutRound.
        if (collageView.getLayoutRoundScale() != 0) {
            setLayoutRound(collageView.getLayoutRoundScale());
        }
    }

    /**
     * Every size comes from layoutSize. Example with 1080: INS_45 gives 864 by 1080, TWITTER 1080
     * by 540, YOUTUBE 1080 by 607, COVER 1080 by 399, PINTEREST 720 by 1080. Any other format
     * keeps the current sizes.
     */
    public void setRatio(ShareItem.SocialFormat format) {

        RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (format) {
            case INS_11:
                bgLp.width = layoutSize;
                bgLp.height = layoutSize;
                lp.width = layoutSize;
                lp.height = layoutSize;

                break;
            case INS_45:
                bgLp.height = layoutSize;
                bgLp.width = (int) (layoutSize * 4 / 5f);
                lp.height = layoutSize;
                lp.width = (int) (layoutSize * 4 / 5f);

                break;
            case TWITTER:
                bgLp.height = layoutSize / 2;
                bgLp.width = layoutSize;
                lp.height = layoutSize / 2;
                lp.width = layoutSize;
                break;
            case YOUTUBE:
                bgLp.height = (int) (layoutSize * 9f / 16f);
                bgLp.width = layoutSize;
                lp.height = (int) (layoutSize * 9f / 16f);
                lp.width = layoutSize;
                break;
            case COVER:
                bgLp.height = (int) (layoutSize * 315 / 851f);
                bgLp.width = layoutSize;
                lp.height = (int) (layoutSize * 315 / 851f);
                lp.width = layoutSize;
                break;
            case PINTEREST:
                bgLp.height = layoutSize;
                bgLp.width = (int) (layoutSize * 2 / 3f);
                lp.height = layoutSize;
                lp.width = (int) (layoutSize * 2 / 3f);
                break;
            default:
                break;
        }

        // The collage is zoomed so that its size plus padding on both sides matches the new
        // background size on each axis.
        collageView.zoomHeight(bgLp.height / (collageView.getHeight() +
                2 * collageView.getPaddingLayout()));
        collageView.zoomWidth(bgLp.width / (collageView.getWidth() +
                2 * collageView.getPaddingLayout()));
        requestLayout();
    }

    public void setSelectedEditListener(CollageView.OnEditVisibilityListener listener) {
        collageView.setSelectedEditListener(listener);
    }

    public void setSeletLayoutColor(int color) {
        collageView.setSeletLayoutColor(color);
    }


    /**
     * onLoadStarted is called when an image or background load begins, and onLoadFinished when it
     * ends.
     */
    public interface CollageLoadingListener {

        void onLoadFinished();

        void onLoadStarted();
    }
}
