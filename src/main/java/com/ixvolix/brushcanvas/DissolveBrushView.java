/*
 * A drawing view built on two bitmaps sized from its layout params. srcBitmap is the background
 * given to setBitmap, scaled to the layout width. maskBitmap receives each committed stroke, and
 * onDraw shows it with the stroke in progress. A touch builds a BrushPath whose subclass follows
 * the selected Brush; lifting the finger draws it onto the mask and clears the redo list. Undo and
 * redo move the last stroke between the two lists, rebuild both bitmaps from a bitmap the caller
 * supplies and replay the remaining strokes, while renderStrokes and renderCropped redraw the
 * background and strokes at another width for export.
 */
package com.ixvolix.brushcanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DissolveBrushView extends View {

    private Paint paint;
    /**
     * Committed strokes in drawing order. They are replayed onto a fresh mask after undo and redo,
     * scaled in renderStrokes, and set to null by release().
     */
    public List<BrushPath> strokes;
    /**
     * Undone strokes used as a stack, with the most recently undone at the end; committing a new
     * stroke clears it.
     */
    public List<BrushPath> undoneStrokes;
    /**
     * This bitmap is replaced rather than erased whenever the source is rebuilt, so each rebuild
     * starts from a transparent mask.
     */
    private Bitmap maskBitmap; // 用于绘制所有笔画的Bitmap
    private Bitmap srcBitmap;
    private StrokeListener clickListener;
    private BrushPath currentStroke;
    /**
     * Stroke width in view pixels; ACTION_DOWN divides it by the view width, and shape paths
     * receive it on every move.
     */
    private float brushSize;
    /**
     * Height reserved below the drawing area, subtracted from the view height in fitToBitmap
     * before the top margin is chosen.
     */
    private int bottomHeight;
    private boolean centered;
    private Brush selectRes;
    /**
     * A value of -1 means not yet known; createSourceBitmap sets both from the layout params, and
     * prepareBitmap and renderStrokes test for -1.
     */
    private int srcWidth = -1;
    private int srcHeight = -1;

    FrameLayout.LayoutParams layoutParams;
    private float aspectRatio;
    /**
     * Only the first valid setBitmap call refits the layout to the bitmap's aspect ratio.
     */
    private boolean firstLoad = true;
    /**
     * renderStrokes fills these when getOriginPoint is true, with min/max in output-bitmap
     * coordinates and origin* in unscaled stroke coordinates; renderCropped then rewrites min/max
     * and sets the centre.
     */
    public float minX, minY, maxX, maxY, centerX, centerY, originMinX, originMinY, originMaxX, originMaxY;
    /**
     * Written by createSourceBitmap as layout width over bitmap width, and again by renderCropped;
     * renderStrokes uses a local variable of the same name instead.
     */
    public float scale = 1.0f;

    private float offsetX = 0, offsetY = 0;
    /**
     * Bound to the main looper so the delayed recycle in createSourceBitmap runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DissolveBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        if (strokes == null) {
            strokes = new ArrayList<BrushPath>();
        }
        if (undoneStrokes == null) {
            undoneStrokes = new ArrayList<>();
        }
        setSoftwareLayer(this);
    }

    /**
     * The tests run in this order and the first match wins. A null brush gives an EraserPath, and
     * a non-null brush that matches no test returns null.
     */
    private BrushPath createStroke(Brush res) {
        if (res instanceof ColorBrush) {
            return new PlainStrokeBrush(res);
        } else if (res instanceof ColorItem) {
            return new BlurBrushPath(res);
        } else if (res instanceof ImageBrush2) {
            return new ShapeBrushPath(res);
        } else if (res instanceof BitmapBrush) {
            return new ImageStampPath(res);
        } else if (res instanceof ImageBrush) {
            return new ShaderStroke(res);
        } else if (res == null) {
            return new EraserPath();
        }
        return null;
    }

    /**
     * Both bitmaps take their size from the layout params rather than from the bitmap, with 0
     * replaced by 360 for width or 600 for height. Nothing happens if the bitmap is unusable or
     * the params are null.
     */
    private void createSourceBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) getLayoutParams();

            if (layoutParam != null) {
                srcWidth = layoutParam.width;
                srcHeight = layoutParam.height;

                Matrix matrix = new Matrix();
                if (srcWidth == 0) { // 防止初始化的时候为0值
                    srcWidth = 360;
                }
                if (srcHeight == 0) {
                    srcHeight = 600;
                }
                Log.e("DissolveBrushView", "createSrcBitmap: srcWidth====" + srcWidth);
                Log.e("DissolveBrushView", "createSrcBitmap: srcHeight====" + srcHeight);
                // The scaling is uniform and based on width, so a 1080-pixel-wide bitmap in a
                // 360-wide layout gives scale 1/3, and the scaled height may exceed srcHeight or
                // fall short of it.
                scale = (float) srcWidth / width;
                matrix.postScale(scale, scale);

                srcBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
                maskBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(srcBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // 绘制背景图像
                canvas.drawBitmap(bitmap, matrix, null);

                // 延迟回收传入的Bitmap
                handler.postDelayed(() -> {
                    // Runs 800 ms after the draw, so the bitmap passed to setBitmap, undo or redo
                    // becomes unusable shortly after the call returns.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }, 800);
            }
        }
    }

    /**
     * Reads the view's current size, so before the first layout every size is 0 and
     * createSourceBitmap then falls back to 360x600. Example: a 1080x1920 view with bottomHeight
     * 200 and a 2000x1000 bitmap gives ratio 2 and rightHeight 540; since 1720 > 540, the top
     * margin is 590 and the layout is 1080x540.
     */
    private void fitToBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // 计算宽高比
            float ratio = (float) bitmapWidth / bitmapHeight;

            layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                final int tempHeight = getHeight() - bottomHeight;
                // 检测绘图区域高度是否大于“正确高度”（真实高度）
                int rightHeight = getHeight();
                // Only landscape and square bitmaps change rightHeight; for portrait it stays at
                // the view height, so tempHeight exceeds it only when bottomHeight is negative,
                // and portrait images normally take the centred branch.
                if (bitmapWidth >= bitmapHeight) {
                    // 保持宽高比
                    rightHeight = getWidth();
                    rightHeight = Math.round(rightHeight/ratio);
                }
                if (tempHeight > rightHeight) {
                    int dy = (int) ((tempHeight - rightHeight) / 2f);
                    layoutParams.topMargin = dy;
                    centered = false;
                } else {
                    centered = true;
                    layoutParams.gravity = Gravity.CENTER;
                }


                // 横图时宽度铺满视图
                if (bitmapWidth > bitmapHeight) {
                    layoutParams.height = rightHeight;
                    layoutParams.width = viewWidth;
                } else {
                    // Portrait or square case: for a 1000x2000 bitmap in a 1080x1920 view, widthx
                    // is 960, which fits, so the layout becomes 960x1920; if widthx were wider
                    // than the view, the width is capped and the height follows the ratio.
                    int widthx =  Math.round(viewHeight*ratio);
                    if ( widthx> viewWidth) {
                        layoutParams.width = viewWidth;
                        layoutParams.height = Math.round(viewWidth/ratio);
                    } else {
                        layoutParams.width = widthx;
                        layoutParams.height = viewHeight;
                    }
                }
                setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Only the new stroke is drawn onto the existing mask, with no full replay. If the mask is
     * missing or recycled, the stroke is dropped and the redo list is kept.
     */
    private void commitStroke(BrushPath stroke) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            strokes.add(stroke);
            undoneStrokes.clear();
            Canvas canvas = new Canvas(maskBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            stroke.draw(canvas);
        }

    }

    /**
     * While the source stands and srcWidth/srcHeight are known, only a blank mask is made and the
     * bitmap argument goes unused. Otherwise the full source build runs, which also recycles that
     * bitmap; undo and redo recycle the source first, so they rebuild it from the bitmap.
     */
    private void prepareBitmap(Bitmap bitmap) {
        if (srcBitmap != null && srcWidth != -1 && srcHeight != -1) {
            maskBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        } else {
            createSourceBitmap(bitmap);
        }
    }

    /**
     * The bitmap is required because srcBitmap is recycled first, so prepareBitmap always takes
     * the full rebuild path; the last undone stroke then rejoins strokes and all of them are
     * replayed onto the new blank mask.
     */
    public void redo(Bitmap bitmap) {
        if (undoneStrokes.size() == 0) {
            return;
        }
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }
        // 重建Bitmap
        prepareBitmap(bitmap);

        strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
        // 绘制所有笔画到Bitmap
        Canvas canvas = new Canvas(maskBitmap);
        for (BrushPath stroke : strokes) {
            stroke.draw(canvas);
        }
        invalidate();
    }

    /**
     * Gives the same result as hasNoUndoneStrokes, and is also true after release().
     */
    public boolean isUndoneEmpty() {
        return undoneStrokes == null || undoneStrokes.size() == 0;
    }

    /**
     * Erases the mask in place and leaves srcBitmap alone; with both lists emptied, undo and redo
     * return immediately until new strokes are committed.
     */
    public void clear() {
        if (undoneStrokes != null) {
            undoneStrokes.clear();
        }
        if (strokes != null) {
            strokes.clear();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();

    }

    public void setSoftwareLayer(View view) {
        // View.setLayerType exists only from API 11 (Honeycomb), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Leaves maskBitmap, so onDraw still shows the last strokes. Afterwards, the null-tolerant
     * calls are the emptiness queries, clear() and renderCropped, which returns null.
     */
    public void release() {
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        srcBitmap = null;
        strokes = null;
        undoneStrokes = null;
    }

    public List<BrushPath> getBrush() {
        return strokes;
    }

    public Brush getSelectRes() {
        return selectRes;
    }

    public Bitmap getSrcBitmap() {
        // srcBitmap must be non-null; the result has the same width and height as srcBitmap.
        return Bitmap.createScaledBitmap(srcBitmap, srcBitmap.getWidth(),srcBitmap.getHeight(),true);
    }

    // 渲染笔画
    public Bitmap renderStrokes(Bitmap backBitmap, int size, boolean getOriginPoint) {
        // The bounds start inverted, with min at the view size and max at 0, so the first point
        // replaces them; with no points they stay inverted.
        if (getOriginPoint) {
            minX = getWidth();
            maxX = 0;
            minY = getHeight();
            maxY = 0;
            originMinX = getWidth();
            originMaxX = 0;
            originMinY = getHeight();
            originMaxY = 0;
        }
        // The output keeps the view's aspect ratio; for example, a 1080x1620 view with size 720
        // gives a 720x1080 bitmap.
        aspectRatio = (float) getWidth() / getHeight();
        float widthx = size;
        float heighty = widthx / aspectRatio;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(size, Math.round(heighty), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Bitmap.createBitmap throws for a zero or negative dimension, for example when the
            // view has no height yet, and a 10x10 bitmap is used instead.
            bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        // 创建画布
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // 先绘制原图(背景图)
        int backBitmapWidth = backBitmap.getWidth();
        // Needs maskBitmap when no source has been built yet, since its width becomes srcWidth.
        if (this.srcWidth == -1) {  // 取得后台的宽度
            this.srcWidth = maskBitmap.getWidth();
        }
        Matrix scaleMatrix = new Matrix();
        // The background is scaled to the output width whatever its own resolution, while the
        // strokes below use output width over srcWidth, because their points are in view pixels.
        float scalex = widthx / backBitmapWidth;
        scaleMatrix.postScale(scalex, scalex);
        // Example: srcWidth 360 and size 1080 give scale 3, so a point at (100,50) is drawn at
        // (300,150).
        float scale = widthx / this.srcWidth; // 高度使用同一比率来处理，这样可以保持原有的比例渲染
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(backBitmap, scaleMatrix, paint);
        // 按比例绘制所有笔画，并记录边界
        for (BrushPath brush : strokes) {
            if (getOriginPoint) {
                // Shape paths keep their positions in ShapePoint posX/posY, and the other paths in
                // the points list, so each kind is scanned from its own source.
                if (brush instanceof ShapeBrushPath) {
                    for (ShapePoint point : ((ShapeBrushPath) brush).getShapePoints()) {
                        if (point.posX > originMaxX) {
                            originMaxX = point.posX;
                        }
                        if (point.posX < originMinX) {
                            originMinX = point.posX;
                        }
                        if (point.posY > originMaxY) {
                            originMaxY = point.posY;
                        }
                        if (point.posY < originMinY) {
                            originMinY = point.posY;
                        }
                    }
                } else {
                    for (PointF point : brush.points) {
                        if (point.x > originMaxX) {
                            originMaxX = point.x;
                        }
                        if (point.x < originMinX) {
                            originMinX = point.x;
                        }
                        if (point.y > originMaxY) {
                            originMaxY = point.y;
                        }
                        if (point.y < originMinY) {
                            originMinY = point.y;
                        }
                    }
                }
            }
            // The scaled copy, translated by 0, is drawn, and its points give the bounds in output
            // coordinates.
            BrushPath newBrush = brush.scaled(scale, 0, 0);
            newBrush.draw(canvas);
            if (getOriginPoint) {
                if (newBrush instanceof ShapeBrushPath) {
                    for (ShapePoint point : ((ShapeBrushPath) newBrush).getShapePoints()) {
                        if (point.posX > maxX) {
                            maxX =  point.posX;
                        }
                        if (point.posX < minX) {
                            minX =  point.posX;
                        }
                        if (point.posY > maxY) {
                            maxY =  point.posY;
                        }
                        if (point.posY < minY) {
                            minY =  point.posY;
                        }
                    }
                } else {
                    for (PointF point : newBrush.points) {
                        if (point.x > maxX) {
                            maxX =  point.x;
                        }
                        if (point.x < minX) {
                            minX =  point.x;
                        }
                        if (point.y > maxY) {
                            maxY =  point.y;
                        }
                        if (point.y < minY) {
                            minY =  point.y;
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    // 渲染笔画并按笔画边界（外扩50）裁剪
    public Bitmap renderCropped(Bitmap backBitmap, int size) {
        // With strokes present, backBitmap is recycled after rendering, so the caller must not use
        // it afterwards.
        if (strokes == null || strokes.size() == 0) {
            return null;
        }
        Bitmap bitmap = renderStrokes(backBitmap, size, true);
        if (backBitmap != null && !backBitmap.isRecycled() && backBitmap != bitmap) {
            backBitmap.recycle();
        }

        // The render width normally equals size, so scale is 1 and the divisions leave the bounds
        // unchanged; only the 10x10 fallback changes them.
        scale = (float) size / bitmap.getWidth();
        minX = minX / scale;
        maxX = maxX / scale;
        minY = minY / scale;
        maxY = maxY / scale;

        // 0 - size 之间
        // 左
        if (minX - 50 > 0) {
            minX -= 50;
        } else {
            minX = 0;
        }
        // 右
        if (maxX + 50 > bitmap.getWidth()) {
            maxX = bitmap.getWidth();
        } else {
            maxX += 50;
        }
        // 上
        if (minY - 50 > 0) {
            minY -= 50;
        } else {
            minY = 0;
        }
        // 下
        if (maxY + 50 > bitmap.getHeight()) {
            maxY = bitmap.getHeight();
        } else {
            maxY += 50;
        }
        // 设置中心点
        centerX = (maxX + minX) / 2;;
        centerY = (maxY + minY) / 2;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // With scale 1 the matrix is the identity, so the crop keeps the pixel size of the bounded
        // area.
        Bitmap crop = Bitmap.createBitmap(bitmap, (int) minX, (int) minY,
                (int) (maxX - minX), (int) (maxY -
                        minY), matrix, false);
        // Bitmap.createBitmap may return its source when the crop covers the whole bitmap with an
        // identity matrix, so the render is recycled only when it is a different object.
        if (!bitmap.isRecycled() && crop != bitmap) {
            bitmap.recycle();
        }
        return crop;
    }

    // 是否撤销完了
    public boolean hasNoUndoneStrokes() {
        // Gives the same result as isUndoneEmpty.
        return undoneStrokes == null || undoneStrokes.size() == 0;
    }

    // 是否居中模式
    public boolean isCentered() {
        return centered;
    }

    // 判断是否空笔画
    public boolean isStrokesEmpty() {
        return strokes == null || strokes.size() == 0;
    }

    // 无笔画
    public boolean hasNoStrokes() {
        // Gives the same result as isStrokesEmpty.
        return strokes == null || strokes.size() == 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until a source has been built, because the mask is created alongside
        // it; srcBitmap itself is not drawn by this method.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            // 绘制Bitmap
            canvas.drawBitmap(maskBitmap, 0, 0, paint);

            // 绘制正在进行的笔画
            if (currentStroke != null) {
                currentStroke.draw(canvas);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (currentStroke == null) {
                    currentStroke = createStroke(selectRes);
                    // Stores the width as a fraction of the view width; for example, brushSize 40
                    // on an 800-pixel view gives 0.05, so ShaderStroke draws 54 pixels wide on a
                    // 1080-wide export.
                    currentStroke.setStrokeScale(brushSize / getWidth());
                }
                currentStroke.moveTo(x, y);
                clickListener.onStrokeStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) {
                    break;
                }
                if (currentStroke instanceof ShapeBrushPath) {
                    // A shape path decides for itself whether to take the point; when it refuses,
                    // the redraw is skipped.
                    if (!currentStroke.accept(x, y, brushSize)) {
                        break;
                    }
                } else {
                    currentStroke.lineTo(x, y);
                }

                invalidate(); // 通知界面刷新
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    commitStroke(currentStroke);
                }
                currentStroke = null;
                invalidate(); // 抬起手指后刷新一次界面，尽管此刻currentStroke已经被设置为null
                clickListener.onStrokeEnd();
                break;
        }

        // Returning true keeps the whole gesture for this view, so move and up events keep
        // arriving.
        return true;
    }

    /**
     * Mirrors redo: the caller's bitmap becomes the new background and is recycled 800 ms later,
     * and the last stroke moves to the redo stack before the rest are replayed onto the blank
     * mask.
     */
    public void undo(Bitmap bitmap) {

        if (strokes.size() == 0) {
            return;
        }

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }
        // 重建Bitmap
        prepareBitmap(bitmap);

        undoneStrokes.add(strokes.remove(strokes.size() - 1));

        // 绘制所有笔画到Bitmap
        Canvas canvas = new Canvas(maskBitmap);
        for (BrushPath stroke : strokes) {
            stroke.draw(canvas);
        }
        invalidate();
    }

    /**
     * The new source also brings a new blank mask, and committed strokes are not replayed here, so
     * they stay hidden until an undo or redo replays them.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (firstLoad) {
                firstLoad = false;
                fitToBitmap(bitmap);
            }
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                srcBitmap.recycle();
                srcBitmap = null;
            }
            // 创建背景图
            createSourceBitmap(bitmap);
        }
        // Invalidates even when the bitmap was null or recycled.
        invalidate();
    }

    public void setBottomEmployHeight(int height) {
        this.bottomHeight = height;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public void setClickListener(StrokeListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * For these two types, frames or the stamp bitmap are loaded as soon as the brush is selected;
     * the change applies only to strokes started after this call, since a live stroke keeps its
     * brush.
     */
    public void setSelectBrushRes(Brush selectRes) {
        this.selectRes = selectRes;
        if (selectRes instanceof ImageBrush2) {
            (( ImageBrush2) selectRes).prepareFrames(getContext());
        }
        if (selectRes instanceof BitmapBrush) {
            (( BitmapBrush) selectRes).loadStampBitmap();
        }
    }

    /**
     * Both methods are called on every ACTION_DOWN and ACTION_UP, including touches that end
     * without committing a stroke.
     */
    public interface StrokeListener {
        void onStrokeStart();

        void onStrokeEnd();
    }
}
