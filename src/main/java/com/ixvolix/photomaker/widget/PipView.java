/*
 * Builds and shows a picture-in-picture composition: a background image (optionally blurred), a
 * photo placed in a template slot by PipTouchView, a frame overlay, a sticker canvas and, for
 * mirror templates, a flipped copy of the photo. Callers set the background, call layoutTemplate
 * and the frame bitmap, then renderPreview, whose filter callback stores the result in cutBitmap
 * and tells the activity. createPipBitmap then flattens cutBitmap (or the background), the masked
 * photo, the frame and the stickers into one square bitmap. Sticker selection state is kept in
 * curSticker and the sticker panel, and touch changes are posted to the main thread.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvolix.photomaker.utils.BitmapLoader;
import com.shared.lib.image.BitmapUtils;
import app.sticker.panel.ImageTransformPanel;
import app.sticker.panel.StickerCallBack;
import app.sticker.Sticker;
import app.sticker.StickerItem;
import app.photo.canvas.ImageItem;
import app.blur.BlurHelper;
import app.blur.stack.StackBlur;
import app.blur.task.filter.BlurOptions;
import app.editor.image.FilteredBitmapHolder;
import app.drawable.PorterBitmapDrawable;
import app.editor.providers.FrameRepository;

import com.flurry.android.FlurryAgent;
import com.ixvolix.lib.sticker.view.MyStickerCanvasView;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.CacheConfig;
import com.ixvolix.photomaker.activity.PIPActivity;
import com.ixvolix.photomaker.utils.frame.FrameGeometry;
import com.ixvolix.photomaker.utils.frame.FrameType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PipView extends FrameLayout implements StickerCallBack {
    public PIPActivity activity;
    private ImageView bgImageView;
    private PipTouchView pipTouchView;
    private Bitmap bgPipBitmap;
    private ImageView frameView;
    public MyStickerCanvasView stickerView;
    private Bitmap bgBitmap;
    private FrameLayout mirrorLayout;
    private PipTouchView mirrorPipView;
    private ImageTransformPanel imageTransformPanel;

    /**
     * Last BitmapLayer the user touched, clicked or added; onStickerCopy duplicates it.
     */
    private BitmapLayer curSticker;

    /**
     * A 4x4 identity matrix (16 values), passed to the filter in renderPreview so colours are left
     * unchanged.
     */
    float[] colorMatrix = {
            1f, 0, 0, 0,
            0, 1f, 0, 0,
            0, 0, 1f, 0,
            0, 0, 0, 1f
    };
    /**
     * Only receives hue and leak alpha when it is set; the apply methods skip it while it is null.
     */
    private BlurOptions adjustPanel;
    private float hue;
    private FilteredBitmapHolder blendSource;
    private String templateName;
    private String bgName;
    private float leakAlpha = 1.0f;
    private Bitmap tmpBitmap = null;
    /**
     * Bound to the main looper, so every posted sticker-touch change and bitmap recycle runs on
     * the UI thread after the current callback returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int rotation;
    private FrameType templateType;
    /**
     * Filtered background delivered by renderPreview; createPipBitmap draws it and then recycles
     * it, so each export needs a fresh renderPreview.
     */
    public Bitmap cutBitmap;

    public PipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void disableStickerTouch() {
        stickerView.setTouchResult(false);
    }

    private void enableStickerTouch() {
        stickerView.setTouchResult(true);
    }

    /**
     * The layout must be inflated before any findViewById call, and the sticker canvas is
     * initialised before this view registers as its callback.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_pip, this, true);

        pipTouchView = findViewById(R.id.pip_image_view);
        pipTouchView.setInteractive(true);
        bgImageView = findViewById(R.id.bg_image_view);
        frameView = findViewById(R.id.frame_view);
        stickerView = findViewById(R.id.sticker_view);
        mirrorLayout = findViewById(R.id.mirror_layout);
        stickerView.initCanvas();
        stickerView.setStickerCallBack(this);
        stickerView.setVisibility(VISIBLE);
    }

    /**
     * Makes the newly added sticker shown as selected and lets the sticker canvas take touches.
     */
    private void focusSticker() {
        stickerView.invalidate();
        stickerView.findFocus();
        stickerView.setSelected(true);
        stickerView.setTouchResult(true);
    }

    /**
     * Runs as the filter callback from renderPreview; activity must be set through setActivity
     * before then.
     */
    private void onBitmapReady(Bitmap bitmap) {
        this.cutBitmap = bitmap;
        activity.onPreviewReady();
    }

    private void resetStickerTouch() {
        stickerView.setTouchResult(false);
        this.invalidate();
    }

    private void clearStickerTouch() {
        stickerView.setTouchResult(false);
    }


    public void recycleBitmaps() {
        if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
            tmpBitmap.recycle();
            tmpBitmap = null;
        }
        if (cutBitmap != null && !cutBitmap.isRecycled()) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
    }

    /**
     * Type "1" blurs a 400x400 scaled copy (200x200 if that fails) with StackBlur at blurradius;
     * on an exception it falls back to a half-width downscale with no blur. Any other type uses
     * the given bitmap as is, which this view then owns and will recycle on the next call or in
     * release.
     */
    public Bitmap applyBackground(Bitmap bitmap, String type, int blurradius) {
        // The previous background was also stored in bgBitmap, so recycling it here leaves
        // setBgPipViewBitmap nothing more to recycle.
        if (bgPipBitmap != null && !bgPipBitmap.isRecycled()) {
            bgPipBitmap.recycle();
            bgPipBitmap = null;
        }
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if ("1".equals(type)) {
            try {
                Bitmap blurBitmap = BitmapUtils.scale(bitmap, 400, 400);
                if (blurBitmap == null || blurBitmap.isRecycled()) {
                    blurBitmap = BitmapUtils.scale(bitmap, 200, 200);
                }
                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                    bgPipBitmap = StackBlur.stackBlur(blurBitmap, blurradius, true);
                }
            } catch (Exception e) {
                try {
                    bgPipBitmap = BitmapLoader.downscale(bitmap, bitmap.getWidth() / 2);
                } catch (Exception e2) {
                    try {
                        bgPipBitmap = BitmapLoader.downscale(bitmap, bitmap.getWidth() / 2);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }
        } else {
            bgPipBitmap = bitmap;
        }

        setBgPipViewBitmap(bgPipBitmap);
        return bgPipBitmap;
    }

    /**
     * Scaling y by -1 and then rotating by 180 degrees (which scales both axes by -1) gives a net
     * scale of (-1, 1), so the returned copy is a left-right mirror of the input.
     */
    public Bitmap mirrorBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Alternates between 0 and 180 on each call.
        rotation += 180;
        if (rotation == 360) {
            rotation = 0;
        }
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Sizes and places the photo slot using the FrameGeometry values for frameType at frameSize,
     * and lets the photo be scaled between 1x and 4x. Any old mirror view is removed first, so
     * only a MIRRORFRAME gets a second, flipped photo view.
     */
    public void layoutTemplate(Bitmap bitmap, int frameSize, FrameType frameType) {
        this.templateType = frameType;
        pipTouchView.setViewSize(frameSize);
        if (bitmap != null && !bitmap.isRecycled()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) FrameGeometry.forType(frameType).getPhotoRight(frameSize), (int) FrameGeometry.forType(frameType).getPhotoLeft(frameSize));
            params.topMargin = (int) FrameGeometry.forType(frameType).getPhotoBottom(frameSize);
            params.leftMargin = (int) FrameGeometry.forType(frameType).getPhotoTop(frameSize);
            pipTouchView.setLayoutParams(params);
            pipTouchView.setTempalteType(frameType);
            pipTouchView.setBitmap(
                    bitmap,
                    pipTouchView.getDisplayMatrix(),
                    1f,
                    4f);
            if (mirrorPipView != null) {
                mirrorLayout.removeView(mirrorPipView);
                mirrorPipView = null;
            }
            if (frameType == FrameType.MIRRORFRAME) {
                if (mirrorPipView == null) {
                    mirrorPipView = new PipTouchView(getContext());
                }
                FrameLayout.LayoutParams mirrorParams = new FrameLayout.LayoutParams((int) FrameGeometry.forType(frameType).getPhotoRight(frameSize), (int) FrameGeometry.forType(frameType).getPhotoLeft(frameSize));
                mirrorParams.topMargin = (int) FrameGeometry.forType(frameType).getRightMargin(frameSize);
                mirrorParams.leftMargin = (int) FrameGeometry.forType(frameType).getLeftMargin(frameSize);
                // The mirror view starts from the main view's display matrix, so both photos begin
                // with the same transform.
                mirrorPipView.setBitmap(mirrorBitmap(bitmap), pipTouchView.getDisplayMatrix(),
                        1f,
                        4f);
                mirrorLayout.addView(mirrorPipView, mirrorParams);

            }

        }
    }

    /**
     * Puts the transform panel into bitmap-layer mode if at least one sticker is a BitmapLayer; it
     * never switches the mode off.
     */
    public void updateMirrorStickers() {
        imageTransformPanel = stickerView.getImageTransformPanel();
        List<StickerItem> allStickerItems = stickerView.getStickers();
        if (imageTransformPanel != null) {
            for (StickerItem item : allStickerItems) {
                if (item.getSticker() instanceof BitmapLayer) {
                    imageTransformPanel.setBitmapLayerMode(true);
                }
            }
        }
    }

    /**
     * Clamps leak alpha to 0..1 before forwarding, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.
     */
    public void applyLeakAlpha() {
        if (leakAlpha < 0) {
            leakAlpha = 0;
        }

        if (leakAlpha > 1.0f) {
            leakAlpha = 1.0f;
        }
        if (adjustPanel != null) {
            adjustPanel.setLeakAlpha(leakAlpha);
        }
    }

    /**
     * Clamps hue to 0..360 before forwarding, e.g. 400 becomes 360.
     */
    public void applyHue() {
        if (hue < 0) {
            hue = 0;
        }

        if (hue > 360.0f) {
            hue = 360.0f;
        }
        if (adjustPanel != null) {
            adjustPanel.setHue(hue);
        }
    }

    @Override
    public void onStickerUpdated() {
    }

    /**
     * Clicking a BitmapLayer toggles it: all layers are deselected first, then a layer that was
     * selected stays deselected and sticker touch is turned off, while an unselected one is
     * selected and touch is turned on.
     */
    @Override
    public void onStickerClicked(Sticker sticker) {
        imageTransformPanel = stickerView.getImageTransformPanel();
        if (sticker instanceof BitmapLayer) {
            imageTransformPanel.setBitmapLayerMode(true);
        } else if (sticker instanceof ImageItem) {
            imageTransformPanel.setBitmapLayerMode(false);
        }

        stickerView.refreshStickers();
        if (sticker instanceof BitmapLayer) {
            curSticker = (BitmapLayer) sticker;
            // The old state has to be read before the loop below clears every layer's selection.
            boolean status = curSticker.isSelected();
            List<StickerItem> items = stickerView.getStickers();
            for (StickerItem stickerItem : items) {
                Sticker temp = stickerItem.getSticker();
                if (temp instanceof BitmapLayer) {
                    ((BitmapLayer) temp).setSelected(false);
                }
            }
            if (status) {
                stickerView.cancelSelected();
                handler.post(() -> {
                    disableStickerTouch();
                });

            } else {
                curSticker.setSelected(true);
                handler.post(() -> {
                    enableStickerTouch();
                });
            }
        }
    }

    /**
     * Remembers a touched BitmapLayer for copying and sets the panel mode to match the sticker
     * kind.
     */
    @Override
    public void onStickerTouched(Sticker sticker) {
        imageTransformPanel = stickerView.getImageTransformPanel();
        if (sticker instanceof BitmapLayer) {
            curSticker = (BitmapLayer) sticker;
            imageTransformPanel.setBitmapLayerMode(true);
        } else if (sticker instanceof ImageItem) {
            imageTransformPanel.setBitmapLayerMode(false);
        }
    }

    /**
     * The touch is released after a 200 ms delay, not at once, so the current gesture can finish
     * before the canvas stops taking touches.
     */
    @Override
    public void onBlankTouched() {
        List<StickerItem> items = stickerView.getStickers();
        for (StickerItem stickerItem : items) {
            if (stickerItem.getSticker() instanceof BitmapLayer) {
                ((BitmapLayer) stickerItem.getSticker()).setSelected(false);
            }
        }
        stickerView.cancelSelected();
        handler.postDelayed(() -> {
            clearStickerTouch();
        }, 200);
    }

    public int getStickerCount() {
        if (stickerView != null) {
            return stickerView.getStickersCount();
        }
        return 0;
    }

    public FrameType getTempalteType() {
        return templateType;
    }

    /**
     * Relies on imageTransformPanel having been set by an earlier touch or click callback; the
     * copy is added through addTemplateSticker, so it is re-scaled and placed like a new sticker.
     */
    @Override
    public void onStickerCopy() {
        if (imageTransformPanel.bitmapLayerMode) {
            if (curSticker instanceof BitmapLayer) {
                this.addTemplateSticker(curSticker.getBitmap(), curSticker.getName());
            }
        }
    }

    /**
     * Only a BitmapLayer is removed here, and every other layer is deselected afterwards; the
     * touch reset is posted in all cases.
     */
    @Override
    public void onStickerRemove() {
        Sticker curSticker = stickerView.getCurRemoveSticker();
        if (curSticker instanceof BitmapLayer) {
            this.curSticker = (BitmapLayer) curSticker;
            stickerView.removeCurSticker();
            this.curSticker = null;
            List<StickerItem> items = stickerView.getStickers();
            for (StickerItem stickerItem : items) {
                Sticker temp = stickerItem.getSticker();
                if (temp instanceof BitmapLayer) {
                    ((BitmapLayer) temp).setSelected(false);
                }
            }
        }
        handler.post(() -> {
            resetStickerTouch();
        });
        System.gc();
    }

    @Override
    public void onStickerEdited(Sticker sticker) {
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap, wraps it in a BitmapLayer sized to the view
     * width, and adds it selected with its scale and start offset. Any exception is printed and
     * the sticker is skipped, but updateMirrorStickers still runs from finally.
     */
    public void addTemplateSticker(Bitmap bitmap, String name) {
        boolean diy = false;
        float scale = 1;
        try {
            List<StickerItem> items = stickerView.getStickers();
            // Only the new sticker should show as selected.
            for (StickerItem stickerItem : items) {
                Sticker temp = stickerItem.getSticker();
                if (temp instanceof BitmapLayer) {
                    ((BitmapLayer) temp).setSelected(false);
                }
            }
            BitmapLayer sticker = new BitmapLayer(getWidth());
            sticker.setSelected(true);
            sticker.setName(name);
            Bitmap stickerBmd = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(stickerBmd);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            c.drawBitmap(bitmap, 0, 0, null);
            if (bitmap.isRecycled()) {
                bitmap.recycle();
            }
            sticker.setBitmap(stickerBmd);
            if (name.equals("diy")) {
                diy = true;
            }
            // Example with view height 1000 and layer height 100: the scale is 400/100 = 4 when
            // on a small screen, otherwise 250/100 = 2.5.
            if (!diy) {
                if (CacheConfig.isSmallScreen()) {
                    scale = (getHeight() / 2.5f) / sticker.getHeight();
                } else {
                    scale = (getHeight() / 4f) / sticker.getHeight();
                }
            } else {
                // Stickers named "diy" ignore the view height and always get a fixed 2x scale.
                scale = 2f;
            }
            curSticker = sticker;
            Matrix m_ori = new Matrix();
            Matrix m_trans = new Matrix();
            Matrix m_scale = new Matrix();
            m_scale.postScale(scale, scale);
            // The start offset is a fifth (small screen) or a third of the view width and height, e.g.
            // 216,384 or 360,640 for a 1080x1920 view.
            if (CacheConfig.isSmallScreen()) {
                m_trans.postTranslate(getWidth() / 5f, getHeight() / 5f);

            } else {
                m_trans.postTranslate(getWidth() / 3f, getHeight() / 3f);

            }
            stickerView.addSticker(sticker, m_ori, m_trans, m_scale, false);
            if (stickerView.getVisibility() != VISIBLE) {
                stickerView.setVisibility(VISIBLE);
            }
            stickerView.updateStickers();
            stickerView.refreshStickers();

            // Focus is posted so it runs after the sticker canvas has handled the add and refresh.
            handler.post(() -> {
                focusSticker();
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            updateMirrorStickers();
        }
    }

    /**
     * Applies the filter to bgBitmap with full intensity, the identity colour matrix, the current
     * hue and an optional blend bitmap; the result comes back asynchronously through
     * onBitmapReady.
     */
    public void renderPreview() {
        BlurOptions params = new BlurOptions();
        if (blendSource != null) {
            // The blend bitmap is fetched once from blendSource and reused until it is recycled.
            if (tmpBitmap == null || tmpBitmap.isRecycled()) {
                tmpBitmap = blendSource.getBitmap();
            }
        }
        params.setIntensity(1.0f);
        params.setColorMatrix(colorMatrix);
        if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
            params.setBlendBitmap(tmpBitmap);
        }
        params.setLeakAlpha(1.0f);
        params.setHue(hue);
        BlurHelper.applyFilterCallback(bgBitmap, params, bitmap -> onBitmapReady(bitmap));
    }

    /**
     * Recycles every bitmap this view owns, including each sticker's bitmap, and drops the
     * activity reference; the view should not be drawn or exported afterwards.
     */
    public void release() {
        recycleBitmaps();
        pipTouchView.recycleSource();
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (stickerView != null && getStickerCount() > 0) {
            List<StickerItem> stickers = stickerView.getStickers();
            if (stickers != null) {
                for (StickerItem drawableSticker : stickers) {
                    Bitmap temp = drawableSticker.getSticker().getBitmap();
                    if (temp != null && !temp.isRecycled()) {
                        temp.recycle();
                    }
                }
            }

        }
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * If the bitmap cannot be allocated, the size is halved twice in ARGB_4444 and then falls to
     * 50; e.g. 1080 tries 1080, then 540, 270 and 50.
     */
    public Bitmap createPipBitmap(int outSize) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);

        Bitmap outBitmap = null;
        try {
            outBitmap = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                outSize = outSize / 2;
                outBitmap = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                try {
                    outSize = outSize / 2;
                    outBitmap = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    try {
                        outSize = 50;
                        outBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(outBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);

        if (cutBitmap != null && !cutBitmap.isRecycled()) {
            canvas.drawBitmap(cutBitmap, null, new Rect(0, 0, outSize, outSize), null);
        } else if (bgBitmap != null && !bgBitmap.isRecycled()) {
            canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, outSize, outSize), null);
        }

        // cutBitmap is used up by this export.
        if (cutBitmap != null && !cutBitmap.isRecycled()) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        // Drawing the photo and mask in their own layer makes the DST_IN mask cut only the photo,
        // not the background already drawn below.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, saveFlags);
        RectF rectFrame = new RectF(FrameGeometry.forType(getTempalteType()).getPhotoWidth(outSize), FrameGeometry.forType(getTempalteType()).getPhotoHeight(outSize),
                FrameGeometry.forType(getTempalteType()).getFrameHeight(outSize), FrameGeometry.forType(getTempalteType()).getFrameWidth(outSize));


        canvas.clipRect(rectFrame);
        // The photo drawable is cast to PorterBitmapDrawable; with no drawable, nothing after the
        // background is drawn, including the frame and stickers.
        PorterBitmapDrawable porterBitmapDrawable = (PorterBitmapDrawable) pipTouchView.getDrawable();
        if (porterBitmapDrawable != null) {
            Bitmap bitmapdraw = porterBitmapDrawable.getBitmap();
            if (bitmapdraw != null) {
                Matrix matrix = pipTouchView.getImageViewMatrix();
                Matrix m = new Matrix();
                m.set(matrix);
                // Maps on-screen photo coordinates to output pixels. For example, outSize 1080 and
                // a 540 px wide view give 2 before getCornerRadius.
                float scale = (float) outSize / (float) pipTouchView.getWidth();
                m.postScale(FrameGeometry.forType(getTempalteType()).getCornerRadius(scale), FrameGeometry.forType(getTempalteType()).getCornerRadius(scale));
                // After scaling, the photo is moved by the template's offset at outSize so it
                // lands where the slot sits in the output.
                m.postTranslate(FrameGeometry.forType(getTempalteType()).getPhotoTop(outSize), FrameGeometry.forType(getTempalteType()).getPhotoBottom(outSize));
                canvas.drawBitmap(bitmapdraw, m, paint);
                // keep only the photo pixels covered by the template mask
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Bitmap maskBitmap = pipTouchView.getMaskbitmap();
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    Rect srcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                    RectF dstRect = new RectF(FrameGeometry.forType(getTempalteType()).getLeftMargin(outSize), FrameGeometry.forType(getTempalteType()).getRightMargin(outSize), FrameGeometry.forType(getTempalteType()).getBottomMargin(outSize), FrameGeometry.forType(getTempalteType()).getTopMargin(outSize));
                    canvas.drawBitmap(maskBitmap, srcRect, dstRect, paint);
                }
                paint.setXfermode(null);
            }
            // Merging the layer back here puts the masked photo over the background before the
            // frame is drawn on top.
            canvas.restoreToCount(saveCount);
            BitmapDrawable frame = (BitmapDrawable) frameView.getDrawable();
            if (frame != null) {
                Bitmap frameBitmap = frame.getBitmap();
                if (frameBitmap != null) {
                    canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, outSize, outSize), null);
                }
                // The sticker canvas result is stretched to outSize and recycled on a later
                // main-thread turn, after it has been drawn.
                if (getStickerCount() != 0) {
                    Bitmap temp = stickerView.getResultBitmap();
                    canvas.drawBitmap(temp, new Rect(0, 0, temp.getWidth(), temp.getHeight()), new Rect(0, 0, outSize, outSize), null);
                    handler.post(() -> {
                        if (!temp.isRecycled()) {
                            temp.recycle();
                        }
                    });
                }
                // Records the template and background names with Flurry for each export that
                // reaches this point.
                Map<String, String> info = new HashMap<>();
                info.put("templateName", templateName);

                Map<String, String> bgInfo = new HashMap<>();
                bgInfo.put("bgName", bgName);
                FlurryAgent.logEvent("Moban", info);
                FlurryAgent.logEvent("Bg", bgInfo);
            }
        }
        return outBitmap;
    }

    public void setActivity(PIPActivity activity) {
        this.activity = activity;
    }

    /**
     * Recycles the previous background before replacing it, so a caller must not keep using a
     * bitmap it passed in earlier.
     */
    public void setBgPipViewBitmap(Bitmap bitmap) {
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        bgBitmap = bitmap;
        bgImageView.setImageBitmap(bitmap);
    }

    public void setBlendBitmap(FilteredBitmapHolder bitmap) {
    }

    public void setFrameViewBitmap(Bitmap bitmap) {
        frameView.setImageBitmap(bitmap);
    }

    public void setHue(float value) {
        hue = value;
        applyHue();
    }

    public void setLeakAlpha(float leakAlpha) {
        this.leakAlpha = leakAlpha;
        applyLeakAlpha();
    }

    /**
     * The label is kept unless the type value is 9 to 12, which map to fixed names; e.g. value 10
     * gives "PHONEFRAME", while value 3 keeps the label.
     */
    public void setTemplateName(FrameRepository.FrameItem item) {
        templateName = item.getLabel();
        String name = null;
        switch (item.getType().getValue()) {
            case 9:
                name = "INSFRAME";
                break;
            case 10:
                name = "PHONEFRAME";
                break;
            case 11:
                name = "SELFIEFRAME";
                break;
            case 12:
                name = "HEARTFRAME";
                break;
            default:
                return;
        }
        templateName = name;
    }
}
