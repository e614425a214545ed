/*
 * Hosts the image cells and bitmap overlays of a PuzzleLayout as child views and turns touch input
 * into collage edits: dragging row bars, column bars and borders resizes neighboring cells,
 * tapping a cell toggles a selection frame with hint controls, and dropping a dragged image view
 * onto a cell swaps the two images. dispatchTouchEvent routes each event, either to
 * handlePendingTouch while a dragged view is pending or to the bar and border movers, after which
 * updateLayoutBounds recomputes line geometry. Swaps exchange mask, filter and source URI, then
 * either trade bitmaps directly or reload both through chained BitmapLoader callbacks that reapply
 * the filter asynchronously. drawCollage renders every cell and overlay at an output size for
 * export and reports analytics flags. Many public methods dereference puzzle without a null check,
 * so setLayoutPuzzle is called with a layout first.
 */
package com.ixvolix.newsticker.collagelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.drawable.PorterBitmapDrawable;
import app.blur.BlurHelper;
import app.blur.task.FilterType;
import com.ixvolix.photomaker.utils.BitmapLoader;

import com.ixvolix.newsticker.collagelib.item.BezierLayoutItem;
import com.ixvolix.newsticker.collagelib.item.BitmapOverlay;
import com.ixvolix.newsticker.collagelib.item.Border;
import com.ixvolix.newsticker.collagelib.item.CompositeLayoutItem;
import com.ixvolix.newsticker.collagelib.item.CurvedLayoutItem;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.item.LayoutGroup;
import com.ixvolix.newsticker.collagelib.item.LayoutItem;
import com.ixvolix.newsticker.collagelib.item.LayoutLine;
import com.ixvolix.newsticker.collagelib.item.LineGroup;
import com.ixvolix.newsticker.collagelib.layout.PuzzleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollageView extends RelativeLayout implements ImageLayoutView.SelectedLayoutListener {

    /**
     * Receives the two events sent by drawCollage; while it is null no events are sent.
     */
    AnalyticsListener statsListener;
    /**
     * Refreshed from puzzle.isTouchEnabled() on every dispatched event; when puzzle is null it
     * keeps its previous value.
     */
    private boolean touchEnabled = true;
    /**
     * 待交换的拖动图片
     */
    public MovableImageView pendingLayout;
    /**
     * 布局配置
     */
    public PuzzleLayout puzzle;
    /**
     * 当前选中的布局
     */
    public LayoutFrameView selectedLayout;
    /**
     * 提示控制视图
     */
    public HintControlView hintControlView;
    /**
     * Row bar, column bar and border grabbed by the current gesture; all three are cleared on each
     * ACTION_DOWN, and a null one makes its mover do nothing.
     */
    private CompositeLayoutItem selectedRowBar;
    private LayoutGroup selectedColumnBar;
    private Border selectedBorder;
    /**
     * Set when a bar or border grab starts and checked by the delayed hide task in
     * setLayoutPuzzle; within this class only setLayoutPuzzle clears it.
     */
    public boolean touchActive = false;
    /**
     * Bound to the main looper, so the posted relayout, hide and attach tasks run on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Set by setAllpadding; drawCollage reports any nonzero value as isPadding YES.
     */
    private float paddingLayout;
    /**
     * Optional external container; if set before setLayoutPuzzle, the selection frame and hint
     * control are added there instead of to this view.
     */
    private RelativeLayout selectedLayoutCan;
    /**
     * Last round fraction applied to rounded renderers; setLayoutRoundScale only stores it.
     */
    private float layoutRoundScale = 0;

    /**
     * Size tracked by zoomWidth and zoomHeight; null after each setLayoutPuzzle, then seeded from
     * the current width and height on the first zoom so later zooms build on the scaled value
     * instead of the measured size.
     */
    private PointF layoutSize;
    /**
     * Scratch rect shared by several methods; the bar movers copy it before storing, since each
     * iteration overwrites it.
     */
    private RectF tempRect = new RectF();
    private Paint borderPaint;
    private PointF lastTouch = new PointF();
    /**
     * Scratch item on which each cell's new edges are tried before anything is committed.
     */
    private RectItem touchHelper;
    private OnMoveListener onMoveListener;

    private OnEditVisibilityListener selectedEditListener;
    /**
     * Told after each select or deselect whether the selection frame ended up visible.
     */
    public interface OnEditVisibilityListener {
        void onEditVisibilityChanged(boolean isVisible);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性集
     */
    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Main-thread handler so work posted from any thread touches views on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStrokeWidth(5);
        touchHelper = new RectItem();
    }

    /**
     * 重新布局
     */
    private void relayout() {
        // updateLayoutBounds iterates getLines() without a null check, so it only runs when the
        // puzzle has lines.
        if (puzzle.getLines() != null) {
            updateLayoutBounds();
            requestLayout();
        }
    }

    /**
     * 应用滤镜然后交换图片
     *
     * @param srcLayout   源布局
     * @param dstLoader   目标加载器
     * @param srcBitmap   源位图
     */
    private void applyFilterThenSwap(ImageLayoutView srcLayout, BitmapLoader dstLoader, Bitmap srcBitmap) {
        // Callback of the first reload in swapLayouts: srcBitmap holds the image for the dragged
        // view's image layout, placed with srcLayout's display matrix. With a filter, the
        // unfiltered bitmap is recycled once the filtered result arrives. If pendingLayout is
        // already null, nothing is placed and the second loader never starts.
        if (pendingLayout != null && pendingLayout.getImageLayout() != null) {
            FilterType filterType = pendingLayout.getImageLayout().getGpuFilterType();

            if (filterType == FilterType.NOFILTER) {
                pendingLayout.getImageLayout().setBitmapWithMatrix(srcBitmap, srcLayout.getDisplayMatrix());
            } else {
                ImageLayoutView pendingView = pendingLayout.getImageLayout();

                BlurHelper.blurByTypeCallback(getContext(), srcBitmap, filterType, result -> {
                    if (srcBitmap != null && !srcBitmap.isRecycled()) {
                        srcBitmap.recycle();
                    }
                    pendingView.setBitmapWithMatrix(result, srcLayout.getDisplayMatrix());
                });
            }

            // Starting the second loader here chains the two reloads, so the target cell's image
            // is only loaded after this result has been placed or handed to the filter.
            dstLoader.start();
        }
    }

    /**
     * 交换滤镜位图
     *
     * @param srcBitmap   源位图
     * @param srcLayout   源布局
     * @param dstMatrix   目标矩阵
     * @param result      结果位图
     */
    private void swapFilteredBitmap(Bitmap srcBitmap, ImageLayoutView srcLayout, Matrix dstMatrix, Bitmap result) {
        // Result callback of the filter started in applyFilterToLayout; it recycles the unfiltered
        // input, shows the result with the matrix captured before filtering, and clears
        // pendingLayout, which ends pending-drag handling in dispatchTouchEvent.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        srcLayout.setBitmapWithMatrix(result, dstMatrix);
        pendingLayout = null;
    }

    /**
     * 应用滤镜到布局
     *
     * @param layout     布局
     * @param bitmap     位图
     */
    private void applyFilterToLayout(ImageLayoutView layout, Bitmap bitmap) {
        // Callback of the second reload: bitmap is the target cell's new image, and the filter
        // applied is the one the dragged view still holds, which swapLayouts also gave to the
        // cell. Without a filter the cell is set at once and the drag ends; otherwise
        // swapFilteredBitmap finishes the job.
        ImageLayoutView targetLayout = pendingLayout;

        if (targetLayout != null) {
            FilterType filterType = targetLayout.getGpuFilterType();

            if (filterType == FilterType.NOFILTER) {
                layout.setBitmapWithMatrix(bitmap, pendingLayout.getDisplayMatrix());
                pendingLayout = null;
            } else {
                // The matrix is read before filtering starts, so the callback does not read
                // pendingLayout, which it clears itself.
                Matrix matrix = pendingLayout.getDisplayMatrix();

                BlurHelper.blurByTypeCallback(getContext(), bitmap, filterType,
                        result -> swapFilteredBitmap(bitmap, layout, matrix, result));
            }
        }
    }

    /**
     * 附加待处理布局
     *
     * @param pending 待处理布局
     */
    private void attachPendingLayout(MovableImageView pending) {
        // A second pending view is ignored while one is attached. Every cell is first put into the
        // avoid state; handlePendingTouch then lifts it only for the cell under the finger.
        if (pending != null && pendingLayout == null) {
            pendingLayout = pending;
            addView(pending);

            for (ImageLayoutView item : puzzle.getImageLayouts()) {
                item.setIsAvoid(true);
                item.invalidate();
            }
        }
    }

    /**
     * 上下左右移动的触摸处理
     *
     * @param event 触摸事件
     */
    private void onDragMove(MotionEvent event) {
        // Offsets are measured from lastTouch, which dispatchTouchEvent updates only after this
        // call, so each event applies just the delta since the previous one: down at y 100, moves
        // at 112 then 115 give offsets 12 then 3. All three movers run, and each does nothing when
        // its selection is null.
        float verticalOffset = event.getY() - lastTouch.y;
        moveVertically(verticalOffset);
        float horizontalOffset = event.getX() - lastTouch.x;
        moveHorizontally(horizontalOffset);
        moveSelectedBorder(horizontalOffset, verticalOffset);

        if (onMoveListener != null) {
            onMoveListener.onMove();
        }
    }

    /**
     * 交换布局，主要针对滤镜、遮罩等数据进行交换，图片交换操作由后继控制
     *
     * @param layout 目标布局
     */
    private void swapLayouts(ImageLayoutView layout) {
        // The dragged view's image layout takes the target's mask, URI and filter, while the
        // target takes those held by the dragged view itself. Example: image sizes 900 and 1000
        // give a ratio of 0.9, so bitmaps and matrices are traded directly; 800 and 1000 give
        // exactly 0.8, which fails the test, so both images are reloaded. If both sizes are zero
        // the ratio is NaN, the comparison is false, and the reload path runs.
        ImageLayoutView pendingImageLayout = pendingLayout.getImageLayout();
        pendingImageLayout.setIsMaskColor(layout.isMaskEnabled());
        pendingImageLayout.setMaskColor(layout.getMaskColor());
        pendingImageLayout.setOriImageUri(layout.getOriImageUri());
        pendingImageLayout.setGpuFilterType(layout.getGpuFilterType());

        layout.setIsMaskColor(pendingLayout.isMaskEnabled());
        layout.setMaskColor(pendingLayout.getMaskColor());
        layout.setOriImageUri(pendingLayout.getOriImageUri());
        layout.setGpuFilterType(pendingLayout.getGpuFilterType());


        float minpx = Math.min(layout.getImageSize(), pendingLayout.getImageSize());
        float maxpx = Math.max(layout.getImageSize(), pendingLayout.getImageSize());
        float res = minpx / maxpx;

        if (res > 0.8) { //尺寸相近时直接交换位图和矩阵
            // The image layout's setter runs before the target's, and the target receives the
            // bitmap of the dragged view itself, not of its image layout.
            pendingImageLayout.setBitmapWithMatrix(layout.getmBitmap(), layout.getDisplayMatrix());
            layout.setBitmapWithMatrix(pendingLayout.getmBitmap(), pendingLayout.getDisplayMatrix());
            layout.invalidate();
            pendingImageLayout.invalidate();
            // Removing the view and clearing pendingLayout ends pending-drag mode at once on this
            // branch.
            this.removeView(pendingLayout);
            pendingLayout = null;

        } else {
            Bitmap src = layout.getmBitmap();
            // Each view drops its bitmap before it is recycled, so neither can draw a recycled
            // bitmap.
            layout.setImageBitmap(null);
            if (src != null && !src.isRecycled()) {
                src.recycle();
            }

            Bitmap dst = pendingLayout.getmBitmap();
            pendingLayout.setImageBitmap(null);
            if (dst != null && !dst.isRecycled()) {
                dst.recycle();
            }

            // Each loader uses the URI its view received above and that view's own image size, so
            // each image is decoded for the cell that will show it.
            BitmapLoader loader1 = new BitmapLoader();
            loader1.load(getContext(),pendingImageLayout.getOriImageUri(), pendingImageLayout.getImageSize());

            BitmapLoader loader2 = new BitmapLoader();
            loader2.load(getContext(),layout.getOriImageUri(), layout.getImageSize());

            // The callbacks form a chain: loader1 finishes in applyFilterThenSwap, which starts
            // loader2, which finishes in applyFilterToLayout.
            loader1.setCallback(result -> applyFilterThenSwap(layout, loader2, result));

            loader2.setCallback(result -> applyFilterToLayout(layout, result));

            loader1.start();
            // pendingLayout stays set on this branch; with the view detached, handlePendingTouch
            // swallows every event until the callbacks clear it.
            this.removeView(pendingLayout);

        }
    }

    /**
     * 设置画布
     *
     * @param puzzleLayout 画布 包含图片布局和间隔线
     */
    public void setLayoutPuzzle(PuzzleLayout puzzleLayout) {
        // The old puzzle is torn down first: cells are hidden and their bitmaps detached and
        // recycled, overlays are released, and all child views and the selection state are
        // dropped. Passing null only tears down.
        if (puzzle != null) {
            for (ImageLayoutView item : puzzle.getImageLayouts()) {
                if (item != null) {
                    item.setVisibility(INVISIBLE);
                    Bitmap tap = item.getmBitmap();
                    item.setImageBitmap(null);
                    if (tap != null && !tap.isRecycled()) {
                        tap.recycle();
                    }
                }
            }
            for (BitmapOverlay item : puzzle.getOverlays()) {
                item.release();
            }

            this.removeAllViews();
            selectedLayout = null;
            pendingLayout = null;

            if (selectedLayoutCan != null) {
                selectedLayoutCan.removeAllViews();
            }

            hintControlView = null;
        }

        puzzle = puzzleLayout;
        if (puzzle != null) {
            touchActive = false;

            // Gives the puzzle a back reference to this view.
            puzzle.setCollageView(this);

            //添加拼图
            for (ImageLayoutView item : puzzle.getImageLayouts()) {
                // Cells are added before overlays, and the frame and hint control after both, so
                // later views draw on top.
                this.addView(item);
                item.setSelectedLayoutListener(this);
            }

            for (BitmapOverlay item : puzzle.getOverlays()) {
                item.prepare();
                this.addView(item);
            }

            //选中的布局
            selectedLayout = new LayoutFrameView(getContext());
            selectedLayout.setLayoutPuzzle(puzzle);
            selectedLayout.setVisibility(INVISIBLE);
            //控制视图
            hintControlView = new HintControlView(getContext(), puzzle);
            layoutSize = null;

            if (selectedLayoutCan != null) {
                selectedLayoutCan.addView(selectedLayout);
                selectedLayoutCan.addView(hintControlView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                this.addView(selectedLayout);
                this.addView(hintControlView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The posted task calls relayout on whatever puzzle is current when it runs, 500 ms
            // later.
            handler.postDelayed(CollageView.this::relayout, 500);
            handler.postDelayed(new Runnable() {
                // Captures the hint control built for this puzzle; if setLayoutPuzzle runs again
                // within three seconds, the field points to a newer control and the task leaves it
                // alone.
                private HintControlView initialControl = hintControlView;
                @Override
                public void run() {
                    //三秒后判断是否隐藏
                    if (!touchActive && hintControlView != null && selectedLayout != null) {
                        if (initialControl == hintControlView && selectedLayout.getVisibility() != View.VISIBLE) {//只有当引用一致的时隐藏
                            hintControlView.setVisibility(INVISIBLE);
                        }
                    }
                }
            }, 3000);

            this.invalidate();
        }
    }

    /**
     * 按垂直偏移量移动选中行条两侧的布局
     * @param offsetYPx 垂直偏移量
     */
    public void moveVertically(float offsetYPx) {
        // Each item's new rect is worked out on the helper rect first. If any of them would get
        // too small or leave the view, nothing moves; otherwise all items and the bar move.
        DisplayScale displayScale = DisplayScale.getInstance();

        if (selectedRowBar != null) {
            List<LayoutItem> movedItems = new ArrayList<>();
            List<RectF> movedRects = new ArrayList<>();
            for (LayoutItem item : selectedRowBar.getBottomItems()) {
                item.getLocationRect(tempRect);
                touchHelper.setLocationRect(tempRect);

                // Composite items above the bar shift both edges. Plain items only move their
                // bottom edge.
                if (item instanceof CompositeLayoutItem) {
                    touchHelper.adjustBottom(offsetYPx);
                    touchHelper.adjustTop(offsetYPx);
                } else {
                    touchHelper.adjustBottom(offsetYPx);
                }

                touchHelper.getLocationRect(tempRect);

                // Example: the bar's own move at the end is a RectF.offset, so a bar spanning 295
                // to 305 with an offset of 12 ends at 307 to 317 once every cell passes this
                // check.
                if (touchHelper.getHeight() <= displayScale.getMinSize()
                        || tempRect.top < 0
                        || tempRect.bottom > getHeight()) {
                    return;
                }
                movedItems.add(item);
                // Copied because tempRect is overwritten on the next iteration.
                movedRects.add(new RectF(tempRect));
            }

            // Cells whose top edge follows the bar; composite ones also shift their bottom edge,
            // so they translate instead of resizing.
            for (LayoutItem item : selectedRowBar.getTopItems()) {
                item.getLocationRect(tempRect);
                touchHelper.setLocationRect(tempRect);

                if (item instanceof CompositeLayoutItem) {
                    touchHelper.adjustBottom(offsetYPx);
                }

                touchHelper.adjustTop(offsetYPx);
                touchHelper.getLocationRect(tempRect);

                if (touchHelper.getHeight() <= displayScale.getMinSize()
                        || tempRect.top < 0
                        || tempRect.bottom > getHeight()) {
                    return;
                }
                movedItems.add(item);
                movedRects.add(new RectF(tempRect));
            }

            // Reached only when every cell on both sides passed its check, so the bar and its
            // cells always move together.
            for (int i = 0; i < movedItems.size(); i++) {
                movedItems.get(i).setLocationRect(movedRects.get(i));
            }
            selectedRowBar.getLocationRect(tempRect);
            tempRect.offset(0, offsetYPx);
            selectedRowBar.setLocationRect(tempRect);
        }
    }

    /**
     * 按水平偏移量移动选中列条两侧的布局
     * @param offsetXPx 水平偏移量
     */
    public void moveHorizontally(float offsetXPx) {
        // Horizontal counterpart of moveVertically: each cell's new rect is tried on touchHelper,
        // and any cell that would get too narrow or leave the view's width aborts the whole move.
        DisplayScale displayScale = DisplayScale.getInstance();
        if (selectedColumnBar != null) {
            List<LayoutItem> movedItems = new ArrayList<>();
            List<RectF> movedRects = new ArrayList<>();
            // Cells whose right edge follows the bar; LayoutGroup cells also shift their left edge
            // and so translate whole.
            for (LayoutItem item : selectedColumnBar.getLeftItems()) {
                item.getLocationRect(tempRect);
                touchHelper.setLocationRect(tempRect);

                if (item instanceof LayoutGroup) {
                    touchHelper.adjustLeft(offsetXPx);
                }

                touchHelper.adjustRight(offsetXPx);
                touchHelper.getLocationRect(tempRect);

                // Rejects a width at or below the minimum size, or a rect leaving 0 to getWidth();
                // the return comes before any setLocationRect, so no cell has moved yet.
                if (touchHelper.getWidth() <= displayScale.getMinSize()
                        || tempRect.left < 0
                        || tempRect.right > getWidth()) {
                    return;
                }
                movedItems.add(item);
                movedRects.add(new RectF(tempRect));
            }

            // Cells whose left edge follows the bar; LayoutGroup cells shift both edges.
            for (LayoutItem item : selectedColumnBar.getRightItems()) {
                item.getLocationRect(tempRect);
                touchHelper.setLocationRect(tempRect);

                if (item instanceof LayoutGroup) {
                    touchHelper.adjustLeft(offsetXPx);
                    touchHelper.adjustRight(offsetXPx);
                } else {
                    touchHelper.adjustLeft(offsetXPx);
                }

                touchHelper.getLocationRect(tempRect);
                if (touchHelper.getWidth() <= displayScale.getMinSize()
                        || tempRect.left < 0
                        || tempRect.right > getWidth()) {
                    return;
                }
                movedItems.add(item);
                movedRects.add(new RectF(tempRect));
            }

            // Commits all new rects only after both loops passed, then shifts the bar by exactly
            // offsetXPx.
            for (int i = 0; i < movedItems.size(); i++) {
                movedItems.get(i).setLocationRect(movedRects.get(i));
            }
            selectedColumnBar.getLocationRect(tempRect);
            tempRect.offset(offsetXPx, 0);
            selectedColumnBar.setLocationRect(tempRect);
        }
    }

    /**
     * 布局移动监听器
     */
    public interface OnMoveListener {
        void onMove();
    }

    /**
     * 选中布局时的回调
     *
     * @param pieceLayout 选中的布局
     */
    @Override
    public void onLayoutSelected(ImageLayoutView pieceLayout) {
        // Tapping the cell that already shows the frame deselects it: the controls return to the
        // ALL state and both frame and controls are hidden. Any other tap moves the frame to the
        // cell's padded rect and switches the controls to SINGLE.
        pieceLayout.invalidate();

        if (selectedLayout != null && hintControlView != null) {

            //再次选中同一布局时隐藏选中框
            if (selectedLayout.getVisibility() == View.VISIBLE && selectedLayout.getSelectedImageLayout() == pieceLayout) {
                hintControlView.setHintControlState(HintControlView.ZoomState.ALL);
                selectedLayout.setVisibility(INVISIBLE);
                hintControlView.setControlVisibility(INVISIBLE);
                if (selectedEditListener != null) {
                    selectedEditListener.onEditVisibilityChanged(selectedLayout.getVisibility() == VISIBLE);
                }
                return;
            }

            RectF rect = new RectF();
            pieceLayout.getPaddedRect(rect);
            selectedLayout.setLocationRect(rect);

            // The layout listener is moved from the previously linked cell to the new one, so only
            // the selected cell reports to the frame.
            ImageLayoutView linked = selectedLayout.getSelectedImageLayout();
            if (linked != null) {
                linked.setLayoutListener(null);
            }

            pieceLayout.setLayoutListener(selectedLayout);
            selectedLayout.setSelectedImageLayout(pieceLayout);

            hintControlView.setHintControlState(HintControlView.ZoomState.SINGLE);
            hintControlView.setImageLayout(pieceLayout);

            selectedLayout.setVisibility(VISIBLE);
            hintControlView.setControlVisibility(VISIBLE);
            hintControlView.invalidate();

            if (selectedEditListener != null) {
                selectedEditListener.onEditVisibilityChanged(selectedLayout.getVisibility() == VISIBLE);
            }
        }
    }

    /**
     * 绘制原布局
     *
     * @param oriImageLayout 图片布局
     * @param canvas         画布
     * @param outWidth       输出宽度
     * @param outHeight      输出高度
     */
    public void drawLayout(ImageLayoutView oriImageLayout, Canvas canvas, int outWidth, int outHeight) {
        // The save and restore pair limits the clip below to this one cell.
        canvas.save(); //保存canvas的状态

        RectF rectF = new RectF();
        oriImageLayout.getPaddedRect(rectF);

        DisplayScale displayScale = DisplayScale.getInstance();
        // Each edge is converted with its own axis, x with outWidth and the view width, y with
        // outHeight and the view height.
        final RectF rect = new RectF(
                DisplayScale.scaleCoordinate(rectF.left, outWidth, getWidth()),
                DisplayScale.scaleCoordinate(rectF.top, outHeight, getHeight()),
                DisplayScale.scaleCoordinate(rectF.right, outWidth, getWidth()),
                DisplayScale.scaleCoordinate(rectF.bottom, outHeight, getHeight())
        );

        canvas.clipRect(rect);

        // A cell with a custom drawer, such as a mask renderer, paints its own content given both
        // the output and view sizes.
        if (oriImageLayout.getLayoutDraw() != null) {
            oriImageLayout.getLayoutDraw().drawContent(canvas, outWidth, outHeight, getWidth(), getHeight());
        } else {
            //绘制单个图片
            PorterBitmapDrawable ordinaryBitmapDrawable = (PorterBitmapDrawable) oriImageLayout.getDrawable();
            if (ordinaryBitmapDrawable != null) {
                Bitmap bitmpa = ordinaryBitmapDrawable.getBitmap();
                if (bitmpa != null && !bitmpa.isRecycled()) {
                    Matrix matrix = oriImageLayout.getImageViewMatrix();

                    // The cell's matrix is copied so export does not change what the view shows.
                    Matrix tempMatrix = new Matrix();
                    tempMatrix.set(matrix);

                    //拉伸图片绘画
                    float scale = outWidth / (float) this.getWidth();
                    tempMatrix.postTranslate(rectF.left, rectF.top);
                    tempMatrix.postScale(scale, scale);
                    canvas.drawBitmap(bitmpa, tempMatrix, null);
                }
            }
        }
        //绘制遮罩颜色
        if (oriImageLayout.isMaskEnabled()) {
            // drawColor fills the current clip, so the mask covers only this cell.
            canvas.drawColor(oriImageLayout.getMaskColor());
        }

        canvas.restore(); //恢复canvas的初始状态

    }

    /**
     * 绘制布局集合，用于绘制拼图，给外部界面可绘制调用
     *
     * @param canvas    画布
     * @param outWidth  输出宽度
     * @param outHeight 输出高度
     */
    public void drawCollage(Canvas canvas, int outWidth, int outHeight) {
        // Draws every cell, then every overlay, then sends the share4 and template4 events. The
        // flags are set if any single cell has a filter, a masked or rounded renderer, or a path
        // mask.
        boolean haveFilter = false;
        boolean isRound = false;
        boolean isIrregular = false;
        for (ImageLayoutView layout : puzzle.getImageLayouts()) {
            FilterType filterType = layout.getGpuFilterType();
            if (filterType != FilterType.NOFILTER) {
                haveFilter = true;
            }
            if (layout.getLayoutDraw() instanceof MaskedViewRenderer || layout.getLayoutDraw() instanceof RoundedMaskRenderer) {
                isRound = true;
            }
            if(layout.getLayoutDraw() instanceof PathMaskRenderer){
                isIrregular = true;
            }

            drawLayout(layout, canvas, outWidth, outHeight);
        }

        for (BitmapOverlay overlay : puzzle.getOverlays()) {
            RectF rectF = new RectF();
            overlay.getLocationRect(rectF);

            DisplayScale displayScale = DisplayScale.getInstance();
            final RectF rect = new RectF(
                    DisplayScale.scaleCoordinate(rectF.left, outWidth, getWidth()),
                    DisplayScale.scaleCoordinate(rectF.top, outHeight, getHeight()),
                    DisplayScale.scaleCoordinate(rectF.right, outWidth, getWidth()),
                    DisplayScale.scaleCoordinate(rectF.bottom, outHeight, getHeight())
            );

            Bitmap srbitmpa = overlay.getBitmap();
            if (srbitmpa == null || srbitmpa.isRecycled()) {
                continue;
            }

            // The whole bitmap is the source and is stretched into the scaled rect, so its aspect
            // follows the overlay's rect.
            Rect src = new Rect(0, 0, srbitmpa.getWidth(), srbitmpa.getHeight());

            //拉伸图片绘画
            canvas.drawBitmap(srbitmpa, src, rect, null);

        }

        Map<String, String> params = new HashMap<>();
        if (haveFilter) {
            params.put("isFilter", "YES");
        } else {
            params.put("isFilter", "NO");
        }

        if (paddingLayout == 0) {
            params.put("isPadding", "NO");
        } else {
            params.put("isPadding", "YES");
        }

        if (isRound) {
            params.put("isRound", "YES");
        } else {
            params.put("isRound", "NO");
        }

        if (isIrregular) {
            params.put("isIrregular", "YES");
        } else {
            params.put("isIrregular", "NO");
        }

        //规模 1:1 5:4
        String scale;
        // Any output that is not square is reported as 5:4.
        if (outWidth == outHeight) {
            scale = "1:1";
        } else {
            scale = "5:4";
        }
        params.put("isScale", scale);
        if (statsListener != null) {
            statsListener.onEvent("share4", params);
        }

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("templateName", puzzle.getTemplateName());
        if (statsListener != null) {
            statsListener.onEvent("template4", params2);
        }

    }

    /**
     * Does nothing when no cell is linked to the selection frame.
     */
    public void flipSelectedHorizontal() {
        if (selectedLayout != null) {
            ImageLayoutView imageLayoutView = selectedLayout.getSelectedImageLayout();
            if (imageLayoutView != null) {
                imageLayoutView.flipHorizontal();
            }
        }
    }

    /**
     * Does nothing when no cell is linked to the selection frame.
     */
    public void flipSelectedVertical() {
        if (null != selectedLayout) {
            ImageLayoutView imageLayoutView = selectedLayout.getSelectedImageLayout();
            if (imageLayoutView != null) {
                imageLayoutView.flipVertical();
            }
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With two or more pointers down, every cell is told the pointer count before any other
        // routing.
        if (puzzle != null && ev.getPointerCount() >= 2) {
            for (ImageLayoutView item : puzzle.getImageLayouts()) {
                item.setPoint(ev.getPointerCount());
            }
        }

        boolean barOrBorderHit = false;
        if (pendingLayout != null) {//选择拖动的图片还没放下时做特殊监听处理，当放下图片后，才会真正监听
            return handlePendingTouch(ev);
        } else {
            // The puzzle's touch flag is read again on every event, so it can be switched
            // mid-gesture.
            touchEnabled = (puzzle != null) ? puzzle.isTouchEnabled() : touchEnabled;

            if (!touchEnabled || puzzle == null) {
                return super.dispatchTouchEvent(ev);
            }
            // Hit tests run over row bars, then column bars, then borders, each keeping its first
            // hit; a touch where a row and a column bar cross selects both, and later moves drive
            // both.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                selectedRowBar = null;
                selectedColumnBar = null;
                selectedBorder = null;

                lastTouch.set(ev.getX(), ev.getY());
                //选中行条
                for (CompositeLayoutItem rowBar : puzzle.getCompositeItems()) {
                    if (rowBar.hitTest(ev.getX(), ev.getY())) {
                        selectedRowBar = rowBar;
                        barOrBorderHit = true;
                        break;
                    }
                }
                //选中列条
                for (LayoutGroup column : puzzle.getLayoutGroups()) {
                    if (column.hitTest(ev.getX(), ev.getY())) {
                        selectedColumnBar = column;
                        barOrBorderHit = true;
                        break;
                    }
                }
                if (puzzle.getBorders() != null) {
                    // Line bounds are recomputed before the border hit test runs.
                    updateLayoutBounds();
                    //选中边框
                    for (Border border : puzzle.getBorders()) {
                        if (border.hitTest(ev.getX(), ev.getY())) {
                            selectedBorder = border;
                            barOrBorderHit = true;
                            break;
                        }
                    }
                }
                //命中任一条或边框时由本视图处理触摸
                if (barOrBorderHit) {
                    // Turning off dispatch to children keeps the rest of the gesture in this view;
                    // ACTION_UP turns it back on.
                    touchActive = true;
                    puzzle.setDispatchToChildren(false);
                    if (hintControlView != null) {
                        hintControlView.setVisibility(VISIBLE);
                    }
                }

            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Runs before lastTouch is updated so the offsets are relative to the previous
                // event.
                onDragMove(ev);
                lastTouch.x = ev.getX();
                lastTouch.y = ev.getY();

            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                puzzle.setDispatchToChildren(true);
                if (selectedLayout != null && hintControlView != null) {
                    if (selectedLayout.getVisibility() == INVISIBLE) {//不显示工具则不显示拉缩条
                        hintControlView.setVisibility(INVISIBLE);
                    }
                }
            }
            if (hintControlView != null) {
                hintControlView.invalidate();
            }
            // While children are cut off, each event is consumed and a layout pass is requested so
            // moved rects are laid out again.
            boolean ret = puzzle.isDispatchToChildren();

            if (ret) {
                return super.dispatchTouchEvent(ev);
            } else {
                requestLayout();
                return true;
            }


        }
    }


    /**
     * 处理触摸事件 包括图片交换
     *
     * @param event 触摸事件
     */
    public boolean handlePendingTouch(MotionEvent event) {
        // This method always returns true, so the pending drag consumes every event.
        // While the swap reloads run, the dragged view is already removed and events are ignored.
        if (pendingLayout != null && pendingLayout.getParent() != this) {
            return true;
        }
        // Only the start point is stored; the dragged view moves on the following move events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouch.set(event.getX(), event.getY());
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //拖动待交换的图片
            float offsetYPx = event.getY() - lastTouch.y;
            // The sign picks the direction. moveUp and moveLeft receive zero or negative offsets.
            if (offsetYPx > 0) {
                pendingLayout.moveDown(offsetYPx);
            } else {
                pendingLayout.moveUp(offsetYPx);
            }

            float offsetXPx = event.getX() - lastTouch.x;
            if (offsetXPx > 0) {
                pendingLayout.moveRight(offsetXPx);
            } else {
                pendingLayout.moveLeft(offsetXPx);
            }

            // Only cells containing the finger leave the avoid state, which marks the drop target.
            for (ImageLayoutView item : puzzle.getImageLayouts()) {//交换提示
                if (item.containsPoint(event.getX(), event.getY())) {
                    item.setIsAvoid(false);
                } else {
                    item.setIsAvoid(true);
                }
                item.invalidate();
            }

            lastTouch.x = event.getX();
            lastTouch.y = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every cell is reset first. A direct swap clears pendingLayout, which stops the loop
            // from swapping again with another cell that also contains the point.
            boolean swapIgnore = true;
            for (ImageLayoutView item : puzzle.getImageLayouts()) {
                item.setIsAvoid(false);
                item.invalidate();

                if (pendingLayout != null) {
                    if (item.containsPoint(event.getX(), event.getY())) {
                        swapLayouts(item);
                        swapIgnore = false;
                    }
                }
            }
            // When the drop hit no cell, the dragged view is swapped with its own image layout,
            // returning its image to its source cell and removing the view.
            if (swapIgnore && pendingLayout != null) {//没交换，也要移除
                swapLayouts(pendingLayout.getImageLayout());
            }

        } else {
            // Other actions, such as cancel or extra pointers, are consumed without invalidating.
            return true;
        }
        invalidate();
        return true;
    }

    /**
     * 移动选中的边框
     *
     * @param offsetXPx 水平偏移量
     * @param offsetYPx 垂直偏移量
     */

    public void moveSelectedBorder(float offsetXPx, float offsetYPx) {
        // The sign picks the direction, and a zero offset goes to moveLeft or moveUp. Line bounds
        // are refreshed after both axes move.
        if (selectedBorder != null) {
            if (offsetXPx > 0) {
                selectedBorder.moveRight(offsetXPx);
            } else {
                selectedBorder.moveLeft(offsetXPx);
            }

            if (offsetYPx > 0) {
                selectedBorder.moveDown(offsetYPx);
            } else {
                selectedBorder.moveUp(offsetYPx);
            }

            updateLayoutBounds();
        }
    }

    /**
     * 更新布局边界信息
     */
    public void updateLayoutBounds() {
        // Every line begins its update, then every LineGroup cell recomputes its line bounds and
        // path, then every line ends, so each line's update spans all cell changes. getLines()
        // must not be null here.
        for (LayoutLine line : puzzle.getLines()) {
            line.beginUpdate();
        }

        for (ImageLayoutView layout : puzzle.getImageLayouts()) {
            if (layout instanceof LineGroup) {
                ((LineGroup) layout).updateLineBounds();
                ((LineGroup) layout).updateLinePath();
            }
        }

        for (LayoutLine line : puzzle.getLines()) {
            line.endUpdate();
        }
    }

    /**
     * 获取布局的圆角比例
     *
     * @return 布局的圆角比例
     */
    public float getLayoutRoundScale() {
        return layoutRoundScale;
    }

    /**
     * 获取拼图中图片之间的间隔
     */
    public float getPaddingLayout() {
        return paddingLayout;
    }

    /**
     * 获取当前选中的布局
     *
     * @return 当前选中的布局
     */
    public LayoutFrameView getSelectedLayout() {
        return selectedLayout;
    }

    /**
     * 获取当前选中的布局画布
     */

    public RelativeLayout getSelectedLayoutCan() {
        return selectedLayoutCan;
    }

    /**
     * 旋转图片
     */
    public void rotateSelectedImage() {
        // Replaces the selected cell's bitmap with a copy rotated 90 degrees about its center
        // while keeping the cell's display matrix; without a selection or a usable bitmap nothing
        // happens.
        if (null != selectedLayout) {
            ImageLayoutView imageLayoutView = selectedLayout.getSelectedImageLayout();
            if (imageLayoutView != null) {
                Bitmap src = imageLayoutView.getmBitmap();

                if (src != null && !src.isRecycled()) {
                    Matrix matrix = new Matrix();
                    // 顺时针旋转的角度
                    matrix.postRotate(90, src.getWidth() / 2, src.getHeight() / 2);

                    Bitmap target = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                    // The source is recycled only if createBitmap returned a new bitmap, and only
                    // after the view has dropped it.
                    if (src != target
                            && !src.isRecycled()) {
                        imageLayoutView.setImageBitmap(null);
                        src.recycle();
                    }

                    imageLayoutView.setBitmap(target, imageLayoutView.getDisplayMatrix(), 1, 4);
                }
            }
        }

    }

    /**
     * 设置裁剪的图片之间的间隔
     */
    public void setAllpadding(float padding) {
        paddingLayout = DisplayScale.getInstance().scaleDp(padding);
        paddingLayout = padding;

        // The padding is pushed to every cell and, when borders exist, to every border.
        for (ImageLayoutView item : puzzle.getImageLayouts()) {
            item.setPaddingLayout(padding);
        }

        if (puzzle.getBorders() != null) {
            for (Border border : puzzle.getBorders()) {
                border.setPaddingLayout(padding);
            }

        }
    }

    /**
     * Sets the listener that receives drawCollage's analytics events.
     */
    public void setFlurryAgentListener(AnalyticsListener statsListener) {
        this.statsListener = statsListener;
    }

    /**
     * 设置圆角比例
     */

    public void setLayoutRound(float round) {
        // Zero removes only rounded renderers and leaves other drawers in place. A nonzero value
        // gives cells without a drawer a rounded renderer using the puzzle's radius scale, then
        // sets the fraction on every rounded renderer; cells with other drawers are not changed by
        // it.
        layoutRoundScale = round;
        if (round == 0) {
            for (ImageLayoutView item : puzzle.getImageLayouts()) {
                LayoutDraw drawable = item.getLayoutDraw();

                if (drawable instanceof RoundedMaskRenderer) { //去除加载的圆角
                    item.setLayoutDraw(null);
                    item.invalidate();
                }
            }
        } else {
            for (ImageLayoutView item : puzzle.getImageLayouts()) {
                LayoutDraw drawable = item.getLayoutDraw();

                if (drawable == null) {

                    RoundedMaskRenderer imageMaskDrawable = new RoundedMaskRenderer(item);
                    imageMaskDrawable.setRadiusScale(puzzle.getRadiusScale());
                    item.setLayoutDraw(imageMaskDrawable);
                }
            }

            for (ImageLayoutView item : puzzle.getImageLayouts()) {
                LayoutDraw drawable = item.getLayoutDraw();

                if (drawable instanceof RoundedMaskRenderer) {
                    ((RoundedMaskRenderer) drawable).setRadiusFraction(layoutRoundScale);
                    item.invalidate();
                }
            }
        }


        // Shaped cells receive the raw value too, and line bounds are refreshed when the puzzle
        // has lines.
        for (ImageLayoutView layout : puzzle.getImageLayouts()) {
            if (layout instanceof LineGroup)
                ((LineGroup) layout).setLayoutRound(round);

            if (layout instanceof BezierLayoutItem)
                ((BezierLayoutItem) layout).setLayoutRound(round);

            if (layout instanceof CurvedLayoutItem)
                ((CurvedLayoutItem) layout).setLayoutRound(round);
        }

        if (puzzle.getLines() != null) {
            updateLayoutBounds();
        }
    }

    /**
     * Stores the value only; no renderer or cell is updated.
     */
    public void setLayoutRoundScale(float value) {
        layoutRoundScale = value;
    }


    public void setOnMoveListener(OnMoveListener listener) {
        onMoveListener = listener;
    }

    public void setSelectedEditListener(OnEditVisibilityListener listener) {
        selectedEditListener = listener;
    }

    /**
     * Takes effect at the next setLayoutPuzzle, which decides where the frame and hint control go.
     */
    public void setSelectedLayoutCan(RelativeLayout layout) {
        selectedLayoutCan = layout;
    }

    /**
     * 设置选中的布局颜色，-1 表示取消遮罩
     */
    public void setSeletLayoutColor(int color) {
        // Acts only while the selection frame is visible; -1 switches the mask off and any other
        // value turns it on with that color.
        if (null != selectedLayout && selectedLayout.getVisibility() == View.VISIBLE) {
            ImageLayoutView pieceLayout = selectedLayout.getSelectedImageLayout();

            if (pieceLayout != null) {
                if (color == -1) {
                    pieceLayout.setIsMaskColor(false);
                } else {
                    pieceLayout.setIsMaskColor(true);
                    pieceLayout.setMaskColor(color);
                }
                pieceLayout.invalidate();
            }
        }
    }

    /**
     * 宽的缩放
     */
    public void zoomWidth(float scale) {
        // Cells and row bars are scaled horizontally, and column bars only have their centers
        // moved. The new tracked width is rounded into the layout params, for example 1087.6 + 0.5
        // gives 1088.
        DisplayScale displayScale = DisplayScale.getInstance();

        RectF mapped = new RectF();
        for (ImageLayoutView layout : puzzle.getImageLayouts()) {
            layout.getLocationRect(mapped);
            displayScale.scaleRect(mapped, scale, 1);

            RectF spaceRect = new RectF();
            spaceRect.left = mapped.left * scale;

            // LineGroup cells also scale their own line geometry after the rect is set.
            layout.setLocationRect(mapped);
            if (layout instanceof LineGroup)
            {
                ((LineGroup) layout).scaleWidth(scale);
            }

        }

        for (CompositeLayoutItem rowBar : puzzle.getCompositeItems()) {
            rowBar.getLocationRect(mapped);
            displayScale.scaleRect(mapped, scale, 1);
            rowBar.setLocationRect(mapped);
        }

        // 列条只平移中心，宽度不变
        for (LayoutGroup column : puzzle.getLayoutGroups()) {
            column.getLocationRect(mapped);
            float center = displayScale.scaleValue(mapped.left + mapped.width() / 2, scale);
            float halfWidth = mapped.width() / 2;
            mapped.left = center - halfWidth;
            mapped.right = center + halfWidth;
            column.setLocationRect(mapped);
        }

        if (layoutSize == null) {
            layoutSize = new PointF(getWidth(), getHeight());
        }

        layoutSize.x = displayScale.scaleValue(layoutSize.x, scale);

        // Only the width in the existing layout params is changed here; the hint control is scaled
        // by the same factor.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = (int) (layoutSize.x + 0.5f);
        if (hintControlView != null) {
            hintControlView.scaleWidth(scale);
        }

    }

    /**
     * 高的缩放
     */
    public void zoomHeight(float scale) {
        // Vertical counterpart of zoomWidth: cells and column bars are scaled vertically, row bars
        // only have their centers moved, and the rounded tracked height goes into the layout
        // params.
        DisplayScale displayScale = DisplayScale.getInstance();
        RectF mapped = new RectF();
        for (ImageLayoutView layout : puzzle.getImageLayouts()) {
            layout.getLocationRect(mapped);
            displayScale.scaleRect(mapped, 1, scale);
            layout.setLocationRect(mapped);
            if (layout instanceof LineGroup)
            {
                ((LineGroup) layout).scaleHeight(scale);
            }

        }

        // 行条只平移中心，高度不变
        for (CompositeLayoutItem rowBar : puzzle.getCompositeItems()) {

            rowBar.getLocationRect(mapped);
            float center = displayScale.scaleValue(mapped.top + mapped.height() / 2, scale);
            float halfHeight = mapped.height() / 2;
            mapped.top = center - halfHeight;
            mapped.bottom = center + halfHeight;
            rowBar.setLocationRect(mapped);
        }

        for (LayoutGroup column : puzzle.getLayoutGroups()) {
            column.getLocationRect(mapped);
            displayScale.scaleRect(mapped, 1, scale);
            column.setLocationRect(mapped);
        }

        if (layoutSize == null) {
            layoutSize = new PointF(getWidth(), getHeight());
        }

        // Builds on the height tracked by earlier zooms, seeded from the view height on the first
        // one.
        layoutSize.y = displayScale.scaleValue(layoutSize.y, scale);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.height = (int) (layoutSize.y + 0.5f);

        if (hintControlView != null) {
            hintControlView.scaleHeight(scale);
        }

    }

    /**
     *  异步附加待处理布局
     * @param pending 待处理布局
     */
    public void postAttachLayout(MovableImageView pending) {
        // Posts to the main thread, so the attach happens on a later loop pass and is ignored if a
        // drag is pending by then.
        handler.post(() -> attachPendingLayout(pending));
    }
}
