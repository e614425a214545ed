/*
 * Hosts the photo editing surface: a background image, a pannable, zoomable and rotatable picture,
 * a sticker canvas, a mask and snap guides, all stacked in one FrameLayout. Gestures on the
 * picture are relayed through a TranslateSpaceListener so that stickers follow it: points are
 * captured at touch start, scale and rotation deltas are applied while moving, and a translation
 * is applied at touch end. The sticker canvas calls back into this view on select, focus, touch,
 * remove and reset, and it keeps the transform panel and selection flags in step. setRatio and
 * toggleLayoutMode choose the view size, and createPreviewBitmap composites background, picture,
 * stickers and snaps into one bitmap. Most follow-up UI work is posted to uiHandler on the main
 * looper, which release() sets to null.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.blur.BlurHelper;
import app.blur.task.filter.BlurOptions;
import app.drawable.PorterBitmapDrawable;
import app.gallery.models.ShareItem;
import app.photo.canvas.ImageItem;
import app.resources2.touch.TouchImageView;
import app.sticker.Sticker;
import app.sticker.StickerItem;
import app.sticker.panel.ImageTransformPanel;
import app.sticker.panel.StickerCallBack;
import app.util.prefs.ScreenUtils;

import com.ixvolix.lib.sticker.view.MyStickerCanvasView;
import com.ixvolix.lib.sticker.view.StickerCanvasView;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.CacheConfig;
import com.ixvolix.photomaker.activity.TemplateSquareActivity;
import com.ixvolix.photomaker.widget.BitmapLayer;

import java.util.List;

public class SizeView extends FrameLayout implements StickerCallBack {
    /**
     * Background shown in bgImageView. It is replaced by setBgImageBitmap and by each blurred
     * mosaic result, and it is the input of applyBgBlur.
     */
    public Bitmap bgBitmap;
    public BgImageView bgImageView;
    /**
     * Blurred background delivered by applyBgBlur. createPreviewBitmap draws it in place of
     * bgBitmap once and then clears it, so it serves a single preview.
     */
    public Bitmap sourceBitmap;
    public TemplateSquareActivity activity;
    public PicViewTouch picView;
    public MyStickerCanvasView stickerView;
    private MaskView maskView;
    private DragSnapView snapView;
    private ImageTransformPanel transformPanel;
    /**
     * Set only by setContainerHeight. The PINTEREST and INS_45 sizes in setRatio are derived from
     * it, so they come out as 0 by 0 if it was never set.
     */
    private int containerHeight;
    /**
     * Unblurred source that setMosaicOffset blurs again for every new offset.
     */
    private Bitmap mosaicBitmap;
    private Bitmap imageBitmap;
    /**
     * Last text or image sticker that was selected. onImageStickerDeleted and updateCurrentSticker
     * act on it.
     */
    private ImageItem imageSticker;
    public BitmapLayer selectedSticker;
    /**
     * Identity values handed to BlurOptions as the colour matrix by both blur paths.
     */
    float[] identityMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    /**
     * Number of redraw messages handled since the last reset of the redraw loop.
     */
    int invalidateCount = 0;
    // redraws the sticker canvas every 40 ms, at most 30 times in a row
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each redraw message raises the counter. On the 31st message the pending ones are
            // removed and the counter goes back to 0, so a new burst can start. Otherwise the
            // canvas redraws and the next message is queued 40 ms later. If stickerView is null
            // the chain just stops and the count is kept.
            if (msg.what == 0x0000DE) {
                invalidateCount++;
                if (invalidateCount > 30) {
                    uiHandler.removeMessages(0x0000DE);
                    invalidateCount = 0;
                } else if (stickerView != null) {
                    stickerView.invalidate();
                    uiHandler.sendEmptyMessageDelayed(0x0000DE, 40);
                }
            }
        }
    };
    private int color = 0;

    /**
     * Sets the panel mode by sticker type, then for a BitmapLayer clears every layer's selection
     * flag and marks only the new one. A locked layer is not selected: the canvas selection is
     * cleared and touch handling is turned off instead. The touch changes are posted, so they run
     * after the canvas has finished this callback. Any other sticker type keeps touch handling on.
     */
    @Override
    public void onStickerSelected(Sticker sticker) {
        transformPanel = stickerView.getImageTransformPanel();
        if (sticker instanceof BitmapLayer) {
            transformPanel.setBitmapMode(true);
        } else if (sticker instanceof ImageItem) {
            transformPanel.setBitmapMode(false);
        }
        stickerView.refreshFocus();
        if (sticker instanceof BitmapLayer) {
            selectedSticker = (BitmapLayer) sticker;
            boolean isLock = selectedSticker.isLocked();
            for (StickerItem si : stickerView.getStickers()) {
                Sticker st = si.getSticker();
                if (st instanceof BitmapLayer) {
                    ((BitmapLayer) st).setSelected(false);
                }
            }
            if (isLock) {
                stickerView.clearSelection();
                uiHandler.post(() -> disableTouchResult());
            } else {
                selectedSticker.setSelected(true);
                uiHandler.post(() -> enableTouchResult());
            }
        } else if (sticker instanceof ImageItem) {
            imageSticker = (ImageItem) sticker;
            uiHandler.post(() -> allowTouchResult());
        }else{
            uiHandler.post(() -> allowTouchResult());
        }
    }

    /**
     * Acts only when the sticker just removed by the canvas is the remembered text sticker. It
     * then asks the activity to reopen the text editor with that sticker's container.
     */
    @Override
    public void onImageStickerDeleted() {
        if (stickerView == null || imageSticker != stickerView.getCurRemoveSticker()) {
            return;
        }
        if (imageSticker != null && activity != null) {
            activity.openTextEditorAsync(imageSticker.getContainer());
        }
    }

    /**
     * The removed sticker is read from the canvas before removeCurSticker is called. A BitmapLayer
     * is removed and all remaining layers are deselected. An ImageItem releases its own resources
     * first and stops being the remembered text sticker. In every case touch handling is turned
     * off on the next main-loop turn.
     */
    @Override
    public void onStickerRemoved() {
        Sticker sticker = stickerView.getCurRemoveSticker();
        if (sticker instanceof BitmapLayer) {
            selectedSticker = (BitmapLayer) sticker;
            stickerView.removeCurSticker();
            selectedSticker = null;
            List<StickerItem> list = stickerView.getStickers();
            for (StickerItem si : list) {
                Sticker st = si.getSticker();
                if (st instanceof BitmapLayer) {
                    ((BitmapLayer) st).setSelected(false);
                }
            }
        } else if (sticker instanceof ImageItem) {
            if (sticker != null) {
                ImageItem ii = (ImageItem) sticker;
                ii.release();
            }
            imageSticker = null;
            stickerView.removeCurSticker();
        }
        uiHandler.post(() -> endTouch());
        System.gc();
    }

    /**
     * Clears every layer's selection flag and the canvas selection. Touch handling is turned off
     * only 200 ms later, so a gesture that is already under way can finish.
     */
    @Override
    public void onStickerDeselected() {
        List<StickerItem> list = stickerView.getStickers();
        for (StickerItem si : list) {
            if (si.getSticker() instanceof BitmapLayer) {
                ((BitmapLayer) si.getSticker()).setSelected(false);
            }
        }
        stickerView.clearSelection();
        uiHandler.postDelayed(() -> resetTouchResult(), 200);
    }

    /**
     * Only a BitmapLayer is affected. It enters editing mode, and its center is recomputed from
     * the picture's display matrix on the next main-loop turn.
     */
    @Override
    public void onStickerFocused(Sticker sticker) {
        if (sticker instanceof BitmapLayer) {
            selectedSticker = (BitmapLayer) sticker;
            selectedSticker.setEditing(true);
            uiHandler.post(() -> refreshStickerMatrix());
        }
    }

    /**
     * Same panel-mode choice as onStickerSelected, but selection flags and touch state are left
     * unchanged.
     */
    @Override
    public void onStickerTouched(Sticker sticker) {
        transformPanel = stickerView.getImageTransformPanel();
        if (sticker instanceof BitmapLayer) {
            selectedSticker = (BitmapLayer) sticker;
            transformPanel.setBitmapMode(true);
        } else if (sticker instanceof ImageItem) {
            transformPanel.setBitmapMode(false);
        }
    }

    /**
     * Adds a fresh copy of the selected layer's bitmap as a new sticker of the same type, placed
     * by addSticker's rules. transformPanel is assigned only in the select, touch and sync paths,
     * so one of those must have run first.
     */
    @Override
    public void onStickerReset() {
        if (transformPanel.enabled && selectedSticker != null) {
            addSticker(selectedSticker.getBitmap(), selectedSticker.getType());
        }
    }

    /**
     * Posted after addSticker, so the canvas redraws and takes touches on the sticker it has just
     * focused.
     */
    private void focusSticker() {
        stickerView.invalidate();
        stickerView.findFocus();
        stickerView.setSelected(true);
        stickerView.setTouchResult(true);
    }

    /**
     * Posted after addBrushSticker for the same reason as focusSticker.
     */
    private void focusNewSticker() {
        stickerView.invalidate();
        stickerView.findFocus();
        stickerView.setSelected(true);
        stickerView.setTouchResult(true);
    }

    private void disableTouchResult() {
        stickerView.setTouchResult(false);
    }

    private void enableTouchResult() {
        stickerView.setTouchResult(true);
    }

    private void allowTouchResult() {
        stickerView.setTouchResult(true);
    }

    /**
     * Callback of applyBgBlur: keeps the blurred result for the next preview and starts the
     * activity's save-and-share step. activity must therefore be set before applyBgBlur is called.
     */
    private void onBitmapReady(Bitmap bmp) {
        sourceBitmap = bmp;
        activity.saveAndShare();
    }

    /**
     * Turns off sticker touch handling and redraws this whole view, not only the canvas.
     */
    private void endTouch() {
        stickerView.setTouchResult(false);
        invalidate();
    }

    public void resetSnapView() {
        snapView.invalidate();
    }

    public void removeSnap() {
        snapView.removeSnapView();
    }

    public void resetTouchResult() {
        stickerView.setTouchResult(false);
    }

    /**
     * Each active BitmapLayer's skew matrix is post-rotated by the delta around the origin,
     * because postRotate is given no pivot. Inactive layers and other sticker types stay as they
     * are.
     */
    public void rotateStickers(float deltaDegree) {
        List<StickerItem> list = stickerView.getStickers();
        for (StickerItem key : list) {
            Sticker sticker = key.getSticker();
            if (sticker instanceof BitmapLayer) {
                BitmapLayer diy = (BitmapLayer) sticker;
                if (diy.isActive()) {
                    Matrix matrix = key.getSkewMatrix();
                    matrix.postRotate(deltaDegree);
                }
            }
        }
        stickerView.invalidate();
    }

    /**
     * Each active BitmapLayer's center matrix is post-scaled by the same factor on both axes,
     * around the origin.
     */
    public void scaleStickers(float scale) {
        List<StickerItem> list = stickerView.getStickers();
        for (StickerItem key : list) {
            Sticker sticker = key.getSticker();
            if (sticker instanceof BitmapLayer) {
                BitmapLayer diy = (BitmapLayer) sticker;
                if (diy.isActive()) {
                    Matrix matrix = key.getCenterMatrix();
                    matrix.postScale(scale, scale);
                }

            }
            // The canvas is redrawn once for each list item, so an empty list causes no redraw.
            stickerView.invalidate();
        }
    }

    /**
     * Posted from onStickerFocused so that the recomputation uses the selected layer as it stands
     * after the callback.
     */
    private void refreshStickerMatrix() {
        updateStickerTransform(selectedSticker);
    }

    /**
     * Callback of setMosaicOffset. A bgBitmap that differs from the result is dropped first. Only
     * a non-null, non-recycled result becomes the new background and is shown. A null or recycled
     * one leaves bgBitmap null while the view keeps its old image.
     */
    private void applyMosaicBitmap(Bitmap mosaicBmp) {
        if (bgImageView != null) {
            if (bgBitmap != mosaicBmp && bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap = null;
            }
            if (mosaicBmp != null && !mosaicBmp.isRecycled()) {
                bgBitmap = mosaicBmp;
                bgImageView.setImageBitmap(bgBitmap);
            }
        }
    }

    public TemplateSquareActivity getActivity() {
        return activity;
    }

    public View getBaseImageView() {
        return picView;
    }

    /**
     * Prefers the bitmap that bgImageView actually shows over the field. The cast assumes its
     * drawable is a BitmapDrawable.
     */
    public Bitmap getBgBitmap() {
        Bitmap result = bgBitmap;
        BitmapDrawable drawable = (BitmapDrawable) bgImageView.getDrawable();
        if (drawable != null) {
            result = drawable.getBitmap();
        }
        return result;
    }

    /**
     * The cast and the call assume picView holds a PorterBitmapDrawable.
     */
    public Bitmap getBitmap() {
        if (picView != null) {
            PorterBitmapDrawable pb = (PorterBitmapDrawable) picView.getDrawable();
            return pb.getBitmap();
        }
        return null;
    }

    public int getPicTouchVisible() {
        return picView.getVisibility();
    }

    public int getStickerCount() {
        if (stickerView != null) {
            return stickerView.getStickersCount();
        }
        return 0;
    }

    public StickerCanvasView getSurfaceView() {
        return stickerView;
    }

    /**
     * Posted from setRatio, so getHeight already reflects the new layout size when the snaps are
     * centered and the picture is refitted.
     */
    private void centerSnap() {
        setSnapCenter(getHeight());
        fitPicToScreen();
    }

    /**
     * Dividing by the current scale makes factor * scaleTimes the ratio from the present zoom to
     * the requested one. For example, a current scale of 2 and a target of 1.5 give 0.75. The
     * picture and the active layers receive this same ratio.
     */
    private void applyScreenScale(float scaleTimes) {
        float factor = 1.0F / picView.getScale();
        updateStickerTransform(null);
        picView.applyZoom(factor * scaleTimes);
        scaleStickers(factor * scaleTimes);
    }

    /**
     * Posted from toggleLayoutMode, so the picture's bounds and matrix are measured after the
     * RATIO layout params have been applied.
     */
    private void resizeAndCenter() {
        resizeToImage();
        setSnapCenter(getHeight());
    }

    /**
     * Builds the first eleven Fibonacci numbers, 0, 1, 1, 2, 3, 5, 8, 13, 21, 34, 55. Slots 0 to 2
     * are seeded and slot i is the sum of the two before it.
     */
    private int[] getFibonacci() {
        int[] result = new int[11];
        result[0] = 0;
        result[2] = 1;
        result[1] = 1;
        for (int i = 3; i < 11; i++) {
            result[i] = result[i - 1] + result[i - 2];
        }
        return result;
    }

    /**
     * Returns src itself for null, recycled or non-positive border input, so callers cannot assume
     * they get a new bitmap. Otherwise a same-size bitmap is filled with a diagonal gradient,
     * mirrored past the corners, and src is drawn scaled into the inset rectangle. For example,
     * 300x200 with a 9 px border puts src into 282x182 at (9, 9). LinearGradient needs at least
     * two colours.
     */
    private Bitmap applyGradientMask(Bitmap src, int[] colors, int borderWidth) {
        if (src == null) {
            return src;
        }
        if (src.isRecycled()) {
            return src;
        }
        if (borderWidth <= 0) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = null;
        try {
            // If ARGB_8888 runs out of memory, ARGB_4444 is tried. A second OutOfMemoryError is
            // not caught.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(result);
        LinearGradient linearGradient = new LinearGradient(0, 0, width, height, colors, null, Shader.TileMode.MIRROR);
        Paint paint = new Paint();
        paint.setShader(linearGradient);
        canvas.drawRect(new Rect(0, 0, width, height), paint);
        paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        canvas.drawBitmap(src, null, rect, paint);
        return result;
    }

    /**
     * Same flow as applyGradientMask but with a solid fill. The same paint is reused to draw src,
     * so the alpha of paintColor also fades the picture.
     */
    private Bitmap applyColorBorder(Bitmap src, int paintColor, int borderWidth) {
        if (src == null) {
            return src;
        }
        if (src.isRecycled()) {
            return src;
        }
        if (borderWidth <= 0) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        Rect rect = new Rect(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        canvas.drawRect(new Rect(0, 0, width, height), paint);
        canvas.drawBitmap(src, null, rect, paint);
        return result;
    }

    /**
     * Inflates the layout into this view and wires the gesture relay to the sticker transforms.
     * Field initializers have already run, so borderWidth is still 5 here when it is converted
     * from dp to pixels.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_size, this, true);
        maskView = (MaskView) findViewById(R.id.mask_view);
        picView = (PicViewTouch) findViewById(R.id.pic_view);
        picView.setRotateEnabled(true);
        bgImageView = (BgImageView) findViewById(R.id.bg_image_view);
        stickerView = (MyStickerCanvasView) findViewById(R.id.surface_view);
        snapView = (DragSnapView) findViewById(R.id.drag_snap_view);
        // At touch start the layer points are mapped to the display, during the gesture deltas are
        // applied to the sticker matrices, and at touch end the accumulated movement is added as a
        // translation.
        picView.setTranslateSapceListener(new PicViewTouch.TranslateSpaceListener() {

            @Override
            public void onTouchStart() {
                mapStickersToDisplay();
            }

            @Override
            public void onScale(float delta) {
                scaleStickers(delta);
            }

            @Override
            public void onRotate(float deltaDegrees) {
                rotateStickers(deltaDegrees);
            }

            @Override
            public void onTouchEnd() {
                translateStickers();
            }
        });
        stickerView.invalidate();
        stickerView.setupCanvas();
        stickerView.setStickerCallBack(this);
        stickerView.setVisibility(VISIBLE);
        borderWidth = ScreenUtils.dpToPx(getContext(), borderWidth);
        fitPicToScreen();
    }

    /**
     * Last chosen social format. toggleLayoutMode reapplies it when leaving RATIO mode.
     */
    private ShareItem.SocialFormat ratio = ShareItem.SocialFormat.INS_11;

    private void resizeToContent() {
        resizeToImage();
    }

    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Adds a brush layer that is sized to the bitmap and left unselected, after every other layer
     * has been deselected. The bitmap is copied into a new ARGB_8888 bitmap, and the layer's flip
     * matrix moves it to (cx, cy) with no scaling. It is added with the same final flag as brush
     * stickers in addSticker, then its center is computed and it is focused.
     */
    public void addBrushSticker(Bitmap bitmap, float cx, float cy) {
        for (StickerItem si : stickerView.getStickers()) {
            Sticker st = si.getSticker();
            if (st instanceof BitmapLayer) {
                ((BitmapLayer) st).setSelected(false);
            }
        }
        BitmapLayer bmpSticker = new BitmapLayer(bitmap.getWidth(), bitmap.getHeight());
        bmpSticker.setSelected(false);
        String type = "brush";
        bmpSticker.setType(type);
        Bitmap targetBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.isRecycled();
        bmpSticker.setBitmap(targetBmp);
        selectedSticker = bmpSticker;
        Matrix moveMatrix = new Matrix();
        Matrix flipMatrix = new Matrix();
        Matrix scaleMatrix = new Matrix();
        flipMatrix.postTranslate(cx, cy);
        stickerView.addSticker(bmpSticker, moveMatrix, flipMatrix, scaleMatrix, true);
        if (stickerView.getVisibility() != View.VISIBLE) {
            stickerView.setVisibility(View.VISIBLE);
        }
        updateStickerTransform(selectedSticker);
        stickerView.focusLastSticker();
        stickerView.refreshFocus();
        uiHandler.post(() -> focusNewSticker());

    }

    /**
     * Given in dp here and converted to pixels in initViews. The border helpers below are passed
     * their own 3 dp width instead.
     */
    private int borderWidth = 5;

    /**
     * Adds a 3 dp solid border, shows the result in the picture view and returns it. When no
     * border applies, the returned bitmap is src itself.
     */
    public Bitmap setColorBorder(Bitmap src, int paintColor) {
        Bitmap result = applyColorBorder(src, paintColor, ScreenUtils.dpToPx(getContext(), 3F));
        if (src != null) {
            if (!src.isRecycled()) {
            }
        }
        setImageBitmap(result);
        return result;
    }

    /**
     * Gradient version of setColorBorder, with the same 3 dp width and the same return rules.
     */
    public Bitmap setGradientBorder(Bitmap src, int[] gradientColors) {
        Bitmap result = applyGradientMask(src, gradientColors, ScreenUtils.dpToPx(getContext(), 3F));
        if (src != null) {
            if (!src.isRecycled()) {
            }
        }
        setImageBitmap(result);
        return result;
    }

    /**
     * Centers this view in its parent at the given size. Only FrameLayout params are created.
     */
    public void setLayoutSize(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    /**
     * Only the height is kept; w is ignored.
     */
    public void setContainerHeight(int w, int h) {
        containerHeight = h;
    }

    /**
     * Starts from a square of screen width. In RATIO mode that is replaced by wrap-content width
     * and full height, and the size is then fitted to the picture after the next layout pass.
     */
    public void resetLayout() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        setLayoutSize(screenWidth, screenWidth);
        if (layoutMode == LayoutMode.RATIO) {
            setLayoutSize(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            post(() -> resizeToContent());
        }
    }

    public void setSnapText(CharSequence text) {
        snapView.addSnap(text);
    }

    private LayoutMode layoutMode = LayoutMode.NORMAL;

    /**
     * NORMAL to RATIO hides the background, locks touch on the picture and, after layout, shrinks
     * this view to the scaled picture and centers the snaps. RATIO to NORMAL goes through setRatio
     * with the stored format. The picture is refitted to the screen first in both directions.
     * Returns the new mode.
     */
    public LayoutMode toggleLayoutMode() {
        fitPicToScreen();
        if (layoutMode == LayoutMode.NORMAL) {
            layoutMode = LayoutMode.RATIO;
            bgImageView.setVisibility(GONE);
            picView.setLockTouch(true);
            setLayoutSize(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            post(() -> resizeAndCenter());
        } else {
            setRatio(ratio);
        }
        return layoutMode;
    }

    /**
     * The type decides the layer constructor and the starting scale. Any exception, including the
     * NullPointerException from a null type, is only printed, and the panel is synced in finally
     * either way.
     */
    public void addSticker(Bitmap bitmap, String type) {
        try {
            for (StickerItem si : stickerView.getStickers()) {
                Sticker st = si.getSticker();
                if (st instanceof BitmapLayer) {
                    ((BitmapLayer) st).setSelected(false);
                }
            }
            BitmapLayer bmpSticker;
            if (type.equals("brush")){
                bmpSticker = new BitmapLayer(bitmap.getWidth(), bitmap.getHeight());
            }else {
                bmpSticker = new BitmapLayer(getWidth()); }
            bmpSticker.setSelected(true);
            bmpSticker.setType(type);
            Bitmap bmp;
            float scale;
            // copy the bitmap onto a new ARGB_8888 bitmap
            Bitmap btmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(btmp);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Starting scale by type: "diy" doubles, "brush" shrinks to 0.75, and any other type
            // keeps 1.
            if (type.equals("diy")) {
                scale = 2F;
            } else if (type.equals("brush")) {
                scale = 0.75F;
            } else {
                scale = 1F;
            }
            bitmap.isRecycled();
            bitmap = null;
            bmp = btmp;
            bmpSticker.setBitmap(bmp);
            selectedSticker = bmpSticker;// 将新建的贴纸层置为选中的层
            // 在canvasView中设置当前选中图层的各种Matrix
            Matrix moveMatrix = new Matrix();
            Matrix flipMatrix = new Matrix();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scale, scale);
            float cx, cy;
            // The placement offset is a fraction of the view size. On a 1080x1080 view it is (360,
            // 360), or (216, 216) on a small screen.
            if (CacheConfig.isSmallScreen()) {
                cx = getWidth() / 5F;
                cy = getHeight() / 5F;
            } else {
                cx = getWidth() / 3F;
                cy = getHeight() / 3F;
            }
            flipMatrix.postTranslate(cx, cy);
            // Only brush stickers pass true as the last argument.
            if (type.equals("brush")) {
                stickerView.addSticker(bmpSticker, moveMatrix, flipMatrix, scaleMatrix, true);
            } else {
                stickerView.addSticker(bmpSticker, moveMatrix, flipMatrix, scaleMatrix, false);
            }

            if (stickerView.getVisibility() != View.VISIBLE) {
                stickerView.setVisibility(View.VISIBLE);
            }
            // The center is computed before the new layer is focused, so the canvas focuses it
            // with a current center.
            updateStickerTransform(selectedSticker);
            stickerView.focusLastSticker();
            stickerView.refreshFocus();
            uiHandler.post(() -> focusSticker());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            syncStickerPanel();
        }
    }

    /**
     * Each BitmapLayer or ImageItem in the list overwrites the panel mode, so the last such
     * sticker wins. For example, [BitmapLayer, ImageItem] ends with bitmap mode off. An empty list
     * or a null panel leaves the mode unchanged.
     */
    public void syncStickerPanel() {
        transformPanel = stickerView.getImageTransformPanel();
        List<StickerItem> list = stickerView.getStickers();
        if (transformPanel != null) {
            for (StickerItem si : list) {
                Sticker st = si.getSticker();
                if (st instanceof BitmapLayer) {
                    transformPanel.setBitmapMode(true);
                } else if (st instanceof ImageItem) {
                    transformPanel.setBitmapMode(false);
                }
            }
        }
    }

    /**
     * Moves every sticker vertically by getHeight()/2 - offset, using integer division. It then
     * clamps using the mapped origin: a top above 0 is pushed down to 0, and a sticker whose own
     * height overruns the bottom is pulled up to fit. For example, with a height of 1000, a top at
     * 900 and a sticker height of 250, the room is 100, so it moves up 150. getHeight() * 2 / 2
     * equals getHeight().
     */
    public void shiftStickers(int offset) {
        if (stickerView.getStickersCount() > 0) {
            List<StickerItem> list = stickerView.getStickers();
            for (StickerItem value : list) {
                Sticker sticker = value.getSticker();
                float[] position = new float[]{0, 0};
                value.getTranslationMatrix().postTranslate(0, getHeight() / 2 - offset);
                value.getTranslationMatrix().mapPoints(position);
                if (position[1] < 0) {
                    value.getTranslationMatrix().postTranslate(0, Math.abs(position[1]));
                } else {
                    if (getHeight() * 2 / 2 - position[1] < sticker.getHeight()) {
                        value.getTranslationMatrix().postTranslate(0, -(sticker.getHeight() - (getHeight() * 2 / 2 - position[1])));
                    }
                }
            }
            stickerView.invalidate();
        }
    }

    public void showMaskView() {
        if (maskView != null) {
            maskView.setVisibility(VISIBLE);
        }
    }

    public void showSnapView() {
        snapView.setVisibility(VISIBLE);
    }

    /**
     * Maps each active layer's points through the picture's display matrix and stores them back.
     * This is called at touch start so that later steps start from display coordinates.
     */
    public void mapStickersToDisplay() {
        List<StickerItem> list = stickerView.getStickers();
        for (StickerItem item : list) {
            Sticker sticker = item.getSticker();
            if (sticker instanceof BitmapLayer) {
                BitmapLayer diy = (BitmapLayer) sticker;
                if (diy.isActive()) {
                    float[] drawPoints = diy.getPoints();
                    picView.getDisplayMatrix().mapPoints(drawPoints);
                    diy.setPoints(drawPoints);
                }
            }
        }
    }

    /**
     * Blurs bgBitmap with a radius equal to the current blurAmount and hands the result to
     * onBitmapReady.
     */
    public void applyBgBlur() {
        BlurOptions blurOptions = new BlurOptions();
        if (blurAmount == 0) {
            blurOptions.setRadius(0);
        } else {
            blurOptions.setRadius(blurAmount);
        }
        blurOptions.setColorMatrix(identityMatrix);
        blurOptions.setScale(1F);
        BlurHelper.applyFilterCallback(bgBitmap, blurOptions, bmp -> onBitmapReady(bmp));
    }

    /**
     * Sizes this view to the picture's drawable bounds times the image matrix scale factors. The
     * compound multiplications truncate to int, so bounds of 800x600 at a scale of 1.35 give
     * 1080x810. Without a drawable, picView's own size is used.
     */
    public void resizeToImage() {
        int width = picView.getWidth();
        int height = picView.getHeight();
        if (picView != null && picView.getDrawable() != null) {
            width = picView.getDrawable().getBounds().width();
            height = picView.getDrawable().getBounds().height();
            float[] matrixValues = new float[10];
            picView.getImageMatrix().getValues(matrixValues);
            width *= matrixValues[Matrix.MSCALE_X];
            height *= matrixValues[Matrix.MSCALE_Y];
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    /**
     * Returns to NORMAL mode with the background shown and picture touch unlocked, then sizes the
     * view by format. On a 1080 px wide screen: TWITTER 1080x540, COVER 1080x399, YOUTUBE
     * 1080x607, INS_11 1080x1080. PINTEREST and INS_45 use containerHeight with integer division,
     * so 1600 gives 1066 and 1280 respectively. Formats not listed keep the current size.
     */
    public void setRatio(ShareItem.SocialFormat ratio) {
        this.ratio = ratio;
        layoutMode = LayoutMode.NORMAL;
        bgImageView.setVisibility(VISIBLE);
        picView.setLockTouch(false);
        switch (ratio) {
            case TWITTER:
                int width = ScreenUtils.getScreenWidth(getContext());
                int height = ScreenUtils.getScreenWidth(getContext()) / 2;
                setLayoutSize(width, height);
                break;
            case COVER:
                width = ScreenUtils.getScreenWidth(getContext());
                height = ScreenUtils.getScreenWidth(getContext()) * 315 / 851;
                setLayoutSize(width, height);
                break;
            case PINTEREST:
                width = containerHeight / 3 * 2;
                height = containerHeight;
                setLayoutSize(width, height);
                break;
            case YOUTUBE:
                width = ScreenUtils.getScreenWidth(getContext());
                height = ScreenUtils.getScreenWidth(getContext()) * 9 / 16;
                setLayoutSize(width, height);
                break;
            case INS_11:
                width = ScreenUtils.getScreenWidth(getContext());
                height = ScreenUtils.getScreenWidth(getContext());
                setLayoutSize(width, height);
                break;
            case INS_45:
                width = containerHeight / 5 * 4;
                height = containerHeight;
                setLayoutSize(width, height);
                break;
        }
        // Posted so the snaps are centered on the height that the new layout params produce.
        post(() -> centerSnap());
    }

    /**
     * Recomputes the center of the layer identical to diy; null matches no layer. The picture
     * rotation comes from atan2 of the skew and scale entries: for a rotation of θ these are
     * -s·sinθ and s·cosθ, so the negated angle is θ. The zoom is the mapped length of the view's
     * left edge over its height, so a display scale of 2 gives 2.
     */
    public void updateStickerTransform(Sticker diy) {
        // 以控件宽高的平分线为x，y轴，画面中心为圆点
        int width = getWidth();
        int height = getHeight();
        float[] matrixValues = new float[9];
        picView.getDisplayMatrix().getValues(matrixValues);
        // swipe rotation
        float degree = (float) (-(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * 180 / Math.PI));
        // 矩阵坐标, 不是View坐标
        float[] upleft = new float[]{0, 0};// ImageView[0,0]
        float[] downleft = new float[]{0, height};// ImageView[0,height]
        // matrix map to upleft & downleft
        picView.getDisplayMatrix().mapPoints(upleft);  // 将Image[0,0]矩阵坐标 映射到屏幕ImageView坐标
        picView.getDisplayMatrix().mapPoints(downleft);// 将Image[0,height]矩阵坐标 映射到屏幕ImageView坐标
        float stickerAbsHeight = (float) Math.sqrt(Math.pow(upleft[0] - downleft[0], 2) + Math.pow(upleft[1] - downleft[1], 2));// ImageView放缩后高
        float zoomRatio = stickerAbsHeight / height;// ImageView放缩比
        // update current sticker
        float[] targetPoint = new float[]{0, 0};
        for (StickerItem item : stickerView.getStickers()) {// 遍历所有图层
            Sticker sticker = item.getSticker();
            if (diy == sticker && sticker instanceof BitmapLayer) {
                BitmapLayer diyView = (BitmapLayer) sticker;
                // 缩放并移动到viewport后的中心点坐标
                float[] oldPoint = new float[]{0, 0, item.width, item.height};// 图层左上、右下坐标
                // mix with current translation matrix
                item.getTranslationMatrix().mapPoints(oldPoint);
                // Midpoint of the layer's bounds after its translation matrix is applied.
                targetPoint[0] = (oldPoint[0] + oldPoint[2]) / 2;
                targetPoint[1] = (oldPoint[1] + oldPoint[3]) / 2;
                // 得到旋转点
                float[] centerPoint = new float[]{width / 2, height / 2};// 矩阵（屏幕）中心——会随放缩平移变化
                picView.getDisplayMatrix().mapPoints(centerPoint);// get center point Image[center_x,center_y]
                centerPoint[0] -= width / 2F;// to adjust view-coordinate
                centerPoint[1] -= height / 2F;
                // 旋转、移动、缩放
                Matrix newCenterMatrix = new Matrix();// 临时矩阵
                // Removes that shift, rotates by 360 - degree (the same as -degree) and scales by
                // 1/zoom, both about the view center, before the point becomes the layer's center.
                newCenterMatrix.postTranslate(-centerPoint[0], -centerPoint[1]);
                newCenterMatrix.postRotate(360 - degree, width / 2F, height / 2F);
                newCenterMatrix.postScale(1F / zoomRatio, 1F / zoomRatio, width / 2F, height / 2F);
                newCenterMatrix.mapPoints(targetPoint);// scale & rotate
                diyView.setCenter(targetPoint);
            }
        }
    }

    public void setActivity(TemplateSquareActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the background, resets blurAmount to 0 and clears the mosaic source, so the mosaic
     * has to be set again with setMosaicBg.
     */
    public void setBgImageBitmap(Bitmap bmp) {
        if (bgImageView != null) {
            if (bgBitmap != bmp && bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap = null;
            }
            bgBitmap = bmp;
            bgImageView.setImageBitmap(bgBitmap);
            blurAmount = 0;
            if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
                mosaicBitmap = null;
            }
            mosaicBitmap = null;
        }
    }

    /**
     * A null bitmap is ignored. The picture is first cleared with null and then given the new
     * bitmap.
     */
    public void setImageBitmap(Bitmap bmp) {
        if (picView != null && bmp != null) {
            picView.setImageBitmapWithStatKeep(null);
            if (imageBitmap != null && !imageBitmap.isRecycled() && imageBitmap != bmp) {
                imageBitmap = null;
            }
            picView.setImageBitmapWithStatKeep(bmp);
            imageBitmap = bmp;
        }
    }

    public void setImageCenterBitmap(Bitmap bmp) {
        if (picView != null && bmp != null) {
            Matrix matrix = new Matrix();
            picView.setBitmap(bmp, matrix, 0.3F, 4F);
        }
    }

    /**
     * A null or recycled bitmap is ignored. Otherwise it becomes the mosaic source and is blurred
     * at once with an offset of 28.
     */
    public void setMosaicBg(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            if (mosaicBitmap != null && !mosaicBitmap.isRecycled() && mosaicBitmap != bmp) {
                mosaicBitmap = null;
            }
            mosaicBitmap = bmp;
            setMosaicOffset(28);
        }
    }

    private float blurAmount = 0;

    /**
     * The offset is divided by 1000 to give the radius, so 28 becomes 0.028. The result replaces
     * the background through applyMosaicBitmap.
     */
    public void setMosaicOffset(float offset) {
        blurAmount = offset / 1000F;
        BlurOptions blurOptions = new BlurOptions();
        blurOptions.setRadius(blurAmount);
        blurOptions.setColorMatrix(identityMatrix);
        blurOptions.setScale(1F);
        BlurHelper.applyFilterCallback(mosaicBitmap, blurOptions, bmp -> applyMosaicBitmap(bmp));
    }

    public void setOnCenterListener(PicViewTouch.CenterListener listener) {
        if (picView != null) {
            picView.setOnCenterListener(listener);
        }
    }

    public void setPicTouchVisible(int visibility) {
        picView.setVisibility(visibility);
    }

    /**
     * Posted so the zoom is applied on the main looper after any pending layout work.
     */
    public void setScreenScale(float scaleTimes) {
        uiHandler.post(() -> applyScreenScale(scaleTimes));
    }

    public void setSnapAlpha(int alpha) {
        snapView.setSnapAlpha(alpha);
    }

    public void setSnapCenter(int height) {
        if (snapView != null) {
            snapView.setCenter(height);
        }
    }

    public void setSnapListener(DragSnapView.SnapListener listener) {
        snapView.setSnapListener(listener);
    }

    /**
     * Only the reference changes. initViews registered this view as the callback of the inflated
     * canvas alone.
     */
    public void setSurfaceView(MyStickerCanvasView stickerCanvasView) {
        stickerView = stickerCanvasView;
    }

    /**
     * Switches the picture back to fit-to-screen and resets its display matrix.
     */
    public void fitPicToScreen() {
        picView.setDisplayType(TouchImageView.DisplayType.FIT_TO_SCREEN);
        picView.resetDisplay();
    }

    /**
     * Closes the editor of an existing text sticker: re-renders it and shows the sticker canvas
     * again, which was hidden while editing.
     */
    public void removeEditText() {
        updateCurrentSticker();
        stickerView.setVisibility(VISIBLE);
    }

    /**
     * Clears every selection frame and the mask, so a snapshot for the brush shows none.
     */
    public void prepareBrush() {
        for (StickerItem si : stickerView.getStickers()) {
            if (si.getSticker() instanceof BitmapLayer) {
                ((BitmapLayer) si.getSticker()).setSelected(false);
            }
        }
        stickerView.clearSelection();
        stickerView.setTouchResult(false);
        hideMaskView();
    }

    public void setNavigationOffsets(int top, int bottom) {
    }

    /**
     * Re-renders the remembered text sticker and resizes the canvas's current sticker to the new
     * size, so the text sticker is expected to be the current one. Failures are only printed.
     */
    public void updateCurrentSticker() {
        try {
            if (imageSticker != null) {
                imageSticker.renderToBitmap();
                stickerView.updateCurStickerSize(imageSticker.getWidth(), imageSticker.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NORMAL sizes the view by social format and shows the background. RATIO wraps the view around
     * the picture with the background hidden.
     */
    public enum LayoutMode {
        NORMAL, RATIO
    }

    /**
     * Adds to each active layer's flip matrix the difference between its first mapped point and
     * its origin point. Only the first x and y pair is used.
     */
    public void translateStickers() {
        List<StickerItem> list = stickerView.getStickers();
        for (StickerItem value : list) {
            Sticker sticker = value.getSticker();
            if (sticker instanceof BitmapLayer) {
                BitmapLayer diy = (BitmapLayer) sticker;
                if (diy.isActive()) {
                    float[] drawPoints = diy.getPoints();
                    float[] lastPoints = diy.getOriginPoints();
                    picView.getDisplayMatrix().mapPoints(drawPoints);
                    float deltaX = drawPoints[0] - lastPoints[0];
                    float deltaY = drawPoints[1] - lastPoints[1];
                    value.getFlipMatrix().postTranslate(deltaX, deltaY);
                }
            }
        }
        stickerView.invalidate();
    }

    /**
     * Drops the bitmap references, recycles the picture view, releases ImageItem stickers and
     * detaches the activity.
     */
    public void release() {
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap = null;
        }
        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            mosaicBitmap = null;
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap = null;
        }
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap = null;
        }
        if (picView != null) {
            picView.recycle();
        }
        if (activity != null) {
            activity = null;
        }
        if (stickerView != null) {
            if (getStickerCount() > 0) {
                List<StickerItem> list = stickerView.getStickers();
                if (list != null) {
                    for (StickerItem si : list) {
                        Sticker st = si.getSticker();
                        if (st instanceof ImageItem) {
                            ImageItem ii = (ImageItem) st;
                            ii.release();
                        } else {
                            Bitmap bmp = st.getBitmap();
                            if (bmp != null) {
                                if (bmp.isRecycled()) {
                                }
                            }
                        }
                    }
                }
            }
        }
        // Removes pending redraws and posted actions, including a delayed resetTouchResult.
        // uiHandler is null after this, so nothing that posts through it may run afterwards.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
    }

    /**
     * INVISIBLE keeps the mask's layout space, while hideSnapView uses GONE.
     */
    public void hideMaskView() {
        if (maskView != null) {
            maskView.setVisibility(INVISIBLE);
        }
    }

    public void hideSnapView() {
        snapView.setVisibility(View.GONE);
    }

    /**
     * Output width is w and height follows the view's aspect, so a 1080x1350 view with w of 540
     * gives 675. With no picture drawable, a blank w by w ARGB_4444 bitmap is returned at once.
     */
    public Bitmap createPreviewBitmap(int w) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        // mask&bitmap
        PorterBitmapDrawable pb = (PorterBitmapDrawable) picView.getDrawable();
        Bitmap bitmap;
        if (pb == null) {
            bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444);
            return bitmap;
        } else {
            bitmap = pb.getBitmap();
        }
        int h = (int) (w * ((float) getHeight() / getWidth()));
        Bitmap createBmp = null;
        // Each OutOfMemoryError halves w and tries a smaller config, ending with a width of 50. h
        // keeps its first value, and if every attempt fails null is returned.
        try {
            createBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            try {
                w /= 2;
                createBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError err2) {
                err2.printStackTrace();
                try {
                    w /= 2;
                    createBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError err3) {
                    err3.printStackTrace();
                    try {
                        w = 50;
                        createBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    } catch (OutOfMemoryError err4) {
                        err4.printStackTrace();
                    }
                }
            }
        }
        if (createBmp == null || createBmp.isRecycled()) {
            return createBmp;
        }
        Canvas canvas = new Canvas(createBmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        // The background is drawn only in NORMAL mode, preferring the blurred sourceBitmap.
        // sourceBitmap is cleared afterwards in either mode.
        if (layoutMode == LayoutMode.NORMAL) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, w, h), null);
            } else if (bgBitmap != null && !bgBitmap.isRecycled()) {
                canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, w, h), null);
            }
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap = null;
        }
        if (bitmap != null) {
            Matrix canvasMatrix = picView.getImageViewMatrix();
            Matrix imageMatrix = new Matrix();
            imageMatrix.set(canvasMatrix);
            // Scales the picture's on-screen matrix to the output width. A picView width of 1080
            // with w of 540 gives 0.5.
            float scaleTime = (float) w / picView.getWidth();
            imageMatrix.postScale(scaleTime, scaleTime);
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
        if (getStickerCount() != 0) {
            // The canvas result is stretched to the whole output and then recycled on a later
            // main-loop turn.
            Bitmap resultBitmap = stickerView.getResultBitmap();
            canvas.drawBitmap(resultBitmap, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), new Rect(0, 0, w, h), null);
            uiHandler.post(() -> {
                if (!resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }
            });
        }
        snapView.drawSnaps(canvas);
        return createBmp;
    }

    /**
     * Builds a blurred alpha mask of src at alpha 155, then draws the mask and src, both shifted
     * by the negated offsets from extractAlpha, into a bitmap sized from the mask. The result is
     * shown and returned. A null or recycled src yields a blank 10x10 bitmap instead.
     */
    public Bitmap createShadowBitmap(Bitmap src) {
        if (src != null) {
            if (!src.isRecycled()) {
                Paint paint = new Paint();
                paint.setAlpha(155);
                BlurMaskFilter maskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
                paint.setMaskFilter(maskFilter);
                int[] offsetXY = new int[2];
                Bitmap newSrc = src.extractAlpha(paint, offsetXY);
                // 创建一个和原图一样大小的图片
                Bitmap result = Bitmap.createBitmap(newSrc.getWidth() - offsetXY[0] * 2, newSrc.getHeight() - offsetXY[1] * 2, Bitmap.Config.ARGB_8888);
                // 产生一个同样大小的画布
                Canvas canvas = new Canvas();
                canvas.setBitmap(result);
                // 首先绘制模糊效果
                canvas.drawBitmap(newSrc, -offsetXY[0], -offsetXY[1], paint);
                // 再把原来的bitmap画到现在的bitmap
                canvas.drawBitmap(src, -offsetXY[0], -offsetXY[1], null);
                setImageBitmap(result);
                return result;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        setImageBitmap(bitmap);
        return bitmap;
    }

}
