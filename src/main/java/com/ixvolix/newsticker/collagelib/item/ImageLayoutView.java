/*
 * One image cell of a collage layout, built on a pannable and zoomable image view. setLocationRect
 * stores the cell rect and derives an inner rect inset by the padding, which becomes
 * RelativeLayout margins and size. It then passes the unpadded rect to an optional linked
 * LayoutItem, which also receives every top and bottom item change. Touches reach the superclass
 * only inside the cell or its overlay shape, and the shared PuzzleLayout is told when a drag
 * starts and ends and when the cell is long-pressed. Drawing is handed to a LayoutDraw when one is
 * set.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvolix.newsticker.collagelib.ImageConfig;
import com.ixvolix.newsticker.collagelib.LayoutDraw;
import com.ixvolix.newsticker.collagelib.LayoutDrawOverlay;
import com.ixvolix.newsticker.collagelib.MovableImageView;
import com.ixvolix.newsticker.collagelib.OutlinedMaskRenderer;
import com.ixvolix.newsticker.collagelib.layout.PuzzleLayout;

import app.blur.task.FilterType;
import app.resources2.touch.TouchImageView;

public class ImageLayoutView extends TouchImageView implements TouchImageView.OnSingleTapListener, LayoutItem {

    /**
     * The cell rect inset by paddingLayout on every side; it stays null until the first
     * setLocationRect, which setPaddingLayout relies on.
     */
    protected RectF paddedRect;
    public PuzzleLayout puzzleLayout;
    /**
     * The unpadded cell rect in the parent's coordinates, reported by getLocationRect and used to
     * turn local touch points into parent points.
     */
    protected RectF contentRect;
    private Uri originalImageUri;
    private float paddingLayout;
    private int maskColor;
    private MotionEvent lastEvent;
    private LayoutItem layoutListener;
    private SelectedLayoutListener selectedListener;
    private FilterType gpuFilterType;
    private LayoutDraw layoutDraw;
    private boolean maskEnabled;
    private boolean freeMove;
    private String name;
    private ImageConfig imageExtras;
    private Bitmap bitmap;
    private RectF originalRect;
    /**
     * Counter read by the long-click handler: a value above 1 makes the next long click only reset
     * it to 0.
     */
    public int point;
    private int imageSize;
    private boolean avoid;

    public ImageLayoutView(Context context) {
        this(context, null);
    }

    public ImageLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        point = 0;
        gpuFilterType = FilterType.NOFILTER;
        avoid = false;
        freeMove = false;
        name = null;
        initListeners();
    }

    /**
     * Edits the existing layout params in place, and only when the padded rect is not inverted,
     * which it would be if the padding exceeded half the width or height. Adding 0.5 before the
     * int cast rounds non-negative values to the nearest pixel, so 10.6 becomes 11 and 10.4
     * becomes 10.
     */
    private void syncLayoutParams() {
        RectF rectF = paddedRect;
        if (rectF.left <= rectF.right) {
            if (rectF.top <= rectF.bottom) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                RectF padded = paddedRect;
                layoutParams.leftMargin = (int) (padded.left + 0.5f);
                layoutParams.topMargin = (int) (padded.top + 0.5f);
                layoutParams.width = (int) (padded.width() + 0.5f);
                layoutParams.height = (int) (paddedRect.height() + 0.5f);
            }
        }
    }

    /**
     * Always builds and sets a fresh RelativeLayout.LayoutParams, which the cast in
     * MovableImageView's move methods depends on; the size given to the constructor is truncated
     * and then overwritten with the rounded one.
     */
    private void applyLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) paddedRect.width(), (int) paddedRect.height());
        RectF rectF = paddedRect;
        layoutParams.leftMargin = (int) (rectF.left + 0.5f);
        layoutParams.topMargin = (int) (rectF.top + 0.5f);
        layoutParams.width = (int) (rectF.width() + 0.5f);
        layoutParams.height = (int) (paddedRect.height() + 0.5f);
        setLayoutParams(layoutParams);
    }

    private void initListeners() {
        setOnLongClickListener(view -> this.handleLongClick(view));
        setSingleTapListener(this);
    }

    /**
     * Always returns false, so the long click is never reported as consumed. Example: with point 2
     * the click only sets point to 0 and the layout is not told; with point 0 or 1 the layout goes
     * idle and gets onItemLongClick.
     */
    private boolean handleLongClick(View view) {
        if (this.point > 1) {
            this.point = 0;
            return false;
        } else if (this.puzzleLayout == null) {
            return false;
        } else {
            this.puzzleLayout.setIdle(true);
            this.puzzleLayout.onItemLongClick(this);
            return false;
        }
    }

    @Override
    public void panBy(double dx, double dy) {
        // In free-move mode the offset goes through scrollRect to postTranslate, and the superclass
        // never sees it.
        if (this.freeMove) {
            this.scrollRect.set((float) dx, (float) dy, 0.0f, 0.0f);
            postTranslate(this.scrollRect.left, this.scrollRect.top);
            return;
        }
        super.panBy(dx, dy);
    }

    /**
     * The bitmap is kept here as well, so getmBitmap and createMovableView can hand it on; the
     * display type is set before the superclass takes the bitmap.
     */
    @Override
    public void setBitmap(Bitmap bitmap, Matrix matrix, float minScale, float maxScale) {
        this.bitmap = bitmap;
        setDisplayType(DisplayType.NONE);
        super.setBitmap(bitmap, matrix, minScale, maxScale);
    }

    @Override
    public void onSingleTapConfirmed() {
        if (this.selectedListener != null) {
            this.selectedListener.onLayoutSelected(this);
        }
    }

    /**
     * setLocationRect runs first, so the copy gets RelativeLayout params over the full cell rect
     * while its padding is still 0. It then takes this cell's bitmap with the current display
     * matrix and a scale range of 1 to 4.
     */
    public MovableImageView createMovableView() {
        MovableImageView movableImageView = new MovableImageView(getContext());
        RectF rectF = new RectF();
        getLocationRect(rectF);
        movableImageView.setLocationRect(rectF);
        movableImageView.setName(getName());
        movableImageView.setBitmap(bitmap, getDisplayMatrix(), 1.0f, 4.0f);
        movableImageView.setImageLayout(this);
        movableImageView.setIsMaskColor(maskEnabled);
        movableImageView.setMaskColor(maskColor);
        movableImageView.setOriImageUri(originalImageUri);
        movableImageView.setImageSize(imageSize);
        movableImageView.setGpuFilterType(gpuFilterType);
        return movableImageView;
    }

    /**
     * x and y are in the parent's coordinates. Without an overlay the plain cell rect decides;
     * with one the point is made relative first, so with contentRect at (100, 50) the point (130,
     * 70) is tested as (30, 20).
     */
    public boolean containsPoint(float x, float y) {
        if (!(this.getLayoutDraw() instanceof LayoutDrawOverlay)) {
            RectF newRect = new RectF();
            this.getLocationRect(newRect);
            return newRect.contains(x, y);
        }
        LayoutDrawOverlay overlayCalculator = (LayoutDrawOverlay) this.getLayoutDraw();
        // The overlay works in coordinates relative to this item's rect
        if (overlayCalculator.contains(x - this.contentRect.left, y - this.contentRect.top)) {
            return true;
        }
        return false;
    }

    @Override
    public void addBottomItem(LayoutItem layoutItem) {
        if (this.layoutListener != null) {
            this.layoutListener.addBottomItem(layoutItem);
        }
    }

    public void flipVertical() {
        postScaleXY(1.0f, -1.0f);
        zoomTo(getScale());
        invalidate();
    }

    public void flipHorizontal() {
        postScaleXY(-1.0f, 1.0f);
        zoomTo(getScale());
        invalidate();
    }

    @Override
    public void removeBottomItem(LayoutItem layoutItem) {
        if (this.layoutListener != null) {
            this.layoutListener.removeBottomItem(layoutItem);
        }
    }

    /**
     * Matches the same instance, or any LayoutItem with an equal non-null name; with a null name
     * only identity matches. hashCode uses the same name, so equal items hash alike.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof LayoutItem) {
            return this.name != null && this.name.equals(((LayoutItem) object).getName());
        }
        return this == object;
    }

    @Override
    public int hashCode() {
        return this.name != null ? this.name.hashCode() : super.hashCode();
    }

    @Override
    public void addTopItem(LayoutItem layoutItem) {
        if (this.layoutListener != null) {
            this.layoutListener.addTopItem(layoutItem);
        }
    }

    public void getPaddedRect(RectF rectF) {
        rectF.set(this.paddedRect);
    }

    @Override
    public void removeTopItem(LayoutItem layoutItem) {
        if (this.layoutListener != null) {
            this.layoutListener.removeTopItem(layoutItem);
        }
    }

    public FilterType getGpuFilterType() {
        return this.gpuFilterType;
    }

    public ImageConfig getImageExtras() {
        return this.imageExtras;
    }

    public int getImageSize() {
        return this.imageSize;
    }

    public LayoutDraw getLayoutDraw() {
        return this.layoutDraw;
    }

    public int getMaskColor() {
        return this.maskColor;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public Uri getOriImageUri() {
        return this.originalImageUri;
    }

    public float getPaddingLayout() {
        return this.paddingLayout;
    }

    public int getPoint() {
        return this.point;
    }

    public Bitmap getmBitmap() {
        return this.bitmap;
    }

    @Override
    public void getLocationRect(RectF rectF) {
        rectF.set(this.contentRect);
    }

    public boolean isAvoid() {
        return this.avoid;
    }

    public boolean isMaskEnabled() {
        return this.maskEnabled;
    }

    /**
     * Free-move cells may zoom out to 0.1 while others stop at 1.0; both may zoom in to 4.
     */
    public void setBitmapWithMatrix(Bitmap bitmap, Matrix matrix) {
        setBitmap(bitmap, matrix, this.freeMove ? 0.1f : 1.0f, 4.0f);
    }

    /**
     * A set LayoutDraw replaces the whole drawing, so the image and the avoid and mask layers are
     * then not drawn here. Otherwise the avoid shade goes on first and the mask colour over it, so
     * both can stack.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (this.layoutDraw != null) {
            this.layoutDraw.drawMask(canvas);
            return;
        }
        super.onDraw(canvas);
        if (this.avoid) {
            canvas.drawColor(Color.parseColor("#99000000"));
        }
        if (this.maskEnabled) {
            canvas.drawColor(this.maskColor);
        }
    }

    /**
     * puzzleLayout is read before any null check, so setLayoutPuzzle must come before touches
     * arrive.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.lastEvent = motionEvent;
        if (!puzzleLayout.isTouchEnabled()) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Event coordinates are local to the view; adding the cell's left and top gives the
            // parent coordinates that containsPoint expects. Returning false outside the cell
            // leaves the gesture for the views underneath.
            boolean containsPoint = containsPoint(motionEvent.getX() + contentRect.left, motionEvent.getY() + contentRect.top);
            if (!containsPoint) {
                return containsPoint;
            }
            super.onTouchEvent(motionEvent);
            return containsPoint;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            super.onTouchEvent(motionEvent);
            if (puzzleLayout == null) {
                return false;
            }
            puzzleLayout.setIdle(false);
            return false;
        } else if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return false;
        } else {
            if (puzzleLayout != null) {
                puzzleLayout.setIdle(true);
            }
            super.onTouchEvent(motionEvent);
            return false;
        }
    }

    public void setFreeMove(boolean freeMove) {
        this.freeMove = freeMove;
    }

    public void setGpuFilterType(FilterType filterType) {
        this.gpuFilterType = filterType;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap, null, this.freeMove ? 0.1f : 1.0f, 4.0f);
    }

    public void setImageExtras(ImageConfig imageConfig) {
        this.imageExtras = imageConfig;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setIsAvoid(boolean avoid) {
        this.avoid = avoid;
    }

    public void setIsMaskColor(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
    }

    public void setLayoutDraw(LayoutDraw layoutDraw) {
        this.layoutDraw = layoutDraw;
    }

    public void setLayoutListener(LayoutItem layoutItem) {
        this.layoutListener = layoutItem;
    }

    public void setLayoutPuzzle(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
    }

    /**
     * originalRect records only the first rect ever set. Example: rect (0, 0, 200, 100) with
     * padding 5 gives the padded rect (5, 5, 195, 95), so the view is laid out at margins 5, 5
     * with size 190 by 90, while the listener receives the unpadded rect.
     */
    @Override
    public void setLocationRect(RectF rectF) {
        if (this.originalRect == null) {
            this.originalRect = new RectF(rectF);
        }
        this.contentRect = new RectF(rectF);
        this.paddedRect = new RectF();
        RectF padded = this.paddedRect;
        padded.left = rectF.left + this.paddingLayout;
        padded.right = rectF.right - this.paddingLayout;
        padded.top = rectF.top + this.paddingLayout;
        padded.bottom = rectF.bottom - this.paddingLayout;
        applyLayoutParams();
        if (this.layoutListener != null) {
            this.layoutListener.setLocationRect(rectF);
        }
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriImageUri(Uri uri) {
        this.originalImageUri = uri;
    }

    /**
     * With an OutlinedMaskRenderer the value becomes its stroke width and paddingLayout keeps its
     * old value, so the rect below is rebuilt with the old padding. setLocationRect must have run
     * first, since both rects are read here.
     */
    public void setPaddingLayout(float padding) {
        if (layoutDraw instanceof OutlinedMaskRenderer) {
            ((OutlinedMaskRenderer) layoutDraw).setStrokeWidth(padding);
        } else {
            paddingLayout = padding;
        }
        RectF rectF = paddedRect;
        rectF.left = contentRect.left + paddingLayout;
        rectF.right = contentRect.right - paddingLayout;
        rectF.top = contentRect.top + paddingLayout;
        rectF.bottom = contentRect.bottom - paddingLayout;
        syncLayoutParams();
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setSelectedLayoutListener(SelectedLayoutListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Recycles the previous bitmap unless it is null, the same object or already recycled; unlike
     * setBitmap, this does not pass the new bitmap to the superclass.
     */
    public void setmBitmap(Bitmap bitmap) {
        if (!(this.bitmap == null || this.bitmap == bitmap || this.bitmap.isRecycled())) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
    }

    /**
     * Told by onSingleTapConfirmed() which view was selected.
     */
    public interface SelectedLayoutListener {
        void onLayoutSelected(ImageLayoutView imageLayoutView);
    }
}
