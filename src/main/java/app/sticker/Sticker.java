/*
 * Draws one bitmap onto a canvas through a public matrix that StickerItem sets before each draw.
 * The mode follows from the fields. A live tile bitmap fills the bitmap's shape with a repeating
 * texture, a non-zero solid color fills it with that color, and otherwise the bitmap is drawn as
 * is. In outline mode a padded rectangle is filled with color and the bitmap is drawn on top.
 * setBitmap downscales large bitmaps to the constructor's size limits, and the reported width and
 * height come from that bitmap or from the fixed size.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

/**
 * 贴纸类
 *
 */
public class Sticker {
    public boolean visible = true;//贴纸是否可见
    protected Bitmap bitmap;
    public Matrix matrix = new Matrix();
    protected Paint paint;
    protected int alpha = 255;
    /**
     * These are the size limits for bitmaps given to setBitmap outside outline mode. The
     * one-argument constructor sets both to maxSize.
     */
    protected int maxWidth;
    protected int maxHeight;
    protected boolean fixedSize = false;
    public int fixedWidth;// 只有固定尺寸时有效
    public int fixedHeight;// 只有固定尺寸时有效
    /**
     * When set and not recycled, draw fills the bitmap's shape with this texture, and it takes
     * priority over solidColor.
     */
    private Bitmap tileBitmap;
    /**
     * 0 means no color fill; any other value paints the bitmap's shape in this color.
     */
    private int solidColor = 0;
    /**
     * Selects the rectangle-plus-bitmap branch of draw and skips the downscaling in setBitmap.
     */
    private boolean outlineOnly = false;
    private boolean outlineVisible = true;// 外轮廓是否可见
    /**
     * Fill color of the outline rectangle.
     */
    public int color;
    /**
     * Extra margins, in sticker space, added around the content box of the outline rectangle.
     */
    public float leftPadding, topPadding, rightPadding, bottomPadding;
    /**
     * Size of the content box, in sticker space, that the outline rectangle is built around.
     */
    public float contentWidth, height;

    public Sticker(int maxSize) {
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        this.maxWidth = maxSize;
        this.maxHeight = maxSize;
    }

    public Sticker(int width, int height) {
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        this.maxWidth = width;
        this.maxHeight = height;
    }

    /**
     * Both fill modes read the bitmap's size, so bitmap must be set for them; in plain mode a
     * missing bitmap simply draws nothing. In the fill modes a new ARGB_8888 bitmap the size of
     * the source is created on each call.
     */
    public void draw(Canvas canvas) {
        Log.e("Sticker", "drawInCanvas: ");
        if (!outlineOnly) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Bitmap newBitmap = null;
            if (tileBitmap == null || tileBitmap.isRecycled()) {
                if (solidColor != 0) {
                    //纯色填充模式
                    newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // The result keeps the source's alpha shape. drawPaint makes the new bitmap
                    // fully opaque, SRC_IN then copies the source into it, and the color rectangle
                    // drawn with SRC_IN takes the source's alpha per pixel. For example, a pixel
                    // with alpha 128 ends up as an opaque solidColor at about half coverage.
                    try {
                        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        Canvas newCanvas = new Canvas(newBitmap);
                        newCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        newCanvas.drawPaint(paint);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        newCanvas.drawBitmap(bitmap, rect, rect, paint);
                        paint.setColor(solidColor);
                        newCanvas.translate(0, 0);
                        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        newCanvas.drawRect(rectF, paint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    newBitmap = bitmap;
                }
            } else {
                //平铺纹理模式
                newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // Same shape-keeping steps as the solid color branch, but the last rectangle is
                // painted with a repeating BitmapShader, so the texture tiles from the top-left
                // corner.
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Canvas newCanvas = new Canvas(newBitmap);
                newCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                newCanvas.drawPaint(paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                newCanvas.drawBitmap(bitmap, rect, rect, paint);
                if (this.tileBitmap != null) {
                    try {
                        paint.setShader(new BitmapShader(this.tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                        newCanvas.translate(0, 0);
                        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        newCanvas.drawRect(rectF, paint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 没有位图时不绘制
            if (newBitmap != null) {
                // The local paints above are out of scope here, so this uses the member paint,
                // whose alpha carries the fade-in.
                canvas.drawBitmap(newBitmap, matrix, paint);
            }
        } else {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Path outlinePath = new Path();
            // The box runs from (-leftPadding, -topPadding) to (contentWidth + rightPadding,
            // height + bottomPadding) and is then mapped by matrix. For example, contentWidth 100,
            // height 40 and all paddings 5 give a 110 by 50 box starting at (-5, -5).
            outlinePath.moveTo(0 - leftPadding, 0 - topPadding);
            outlinePath.lineTo(contentWidth + rightPadding, 0 - topPadding);
            outlinePath.lineTo(contentWidth + rightPadding, height + bottomPadding);
            outlinePath.lineTo(0 - leftPadding, height + bottomPadding);
            outlinePath.close();
            outlinePath.transform(matrix);
            Paint outlinePaint = new Paint();
            outlinePaint.setAntiAlias(true);
            outlinePaint.setFilterBitmap(true);
            outlinePaint.setStyle(Paint.Style.FILL);
            outlinePaint.setColor(color);
            if (outlineVisible) {
                canvas.drawPath(outlinePath, outlinePaint);
            }
            // The field is read once into a local that serves as the lock, then re-checked inside,
            // so a bitmap recycled in the meantime is not drawn.
            Bitmap lock = bitmap;
            if (lock != null) {
                synchronized (lock) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, matrix, paint);
                    }
                }
            }
        }
        // For example, starting from alpha 155 it takes ten draws to reach 255.
        if (paint.getAlpha() < 255) {
            // 逐步恢复透明度，实现淡入效果
            paint.setAlpha(paint.getAlpha() + 10);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * With fixedSize the fixed values win even when a bitmap exists; with no bitmap and no
     * fixedSize the result is 0.
     */
    public int getHeight() {
        int bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
        return fixedSize ? fixedHeight : bitmapHeight;
    }

    public boolean isOutlineOnly() {
        return outlineOnly;
    }

    public int getWidth() {
        int width = bitmap != null ? bitmap.getWidth() : 0;
        return fixedSize ? fixedWidth : width;
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    public void setBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is ignored and the current one is kept.
        if (bitmap == null || bitmap.isRecycled()) return;
        // The bitmap is scaled by the larger of the two ratios so that both sides fit. For
        // example, maxSize 500 and a 2000 by 1000 bitmap give ratios 4 and 2, so it shrinks by 4
        // to 500 by 250. Because the test uses >=, a bitmap exactly at the limit also passes
        // through here, at ratio 1.
        if (!outlineOnly && (bitmap.getWidth() >= maxWidth || bitmap.getHeight() >= maxHeight)) {
            float per = ((float) bitmap.getWidth()) / maxWidth;// 初始化缩放比例
            float per2 = ((float) bitmap.getHeight()) / maxHeight;
            if (per > per2) {
                per2 = per;
            }
            int initScaleWidth = (int) (bitmap.getWidth() / per2);// 初始化缩放宽
            int initScaleHeight = (int) (bitmap.getHeight() / per2);
            // If a very thin bitmap rounds one side to 0, nothing is stored and the previous
            // bitmap stays.
            if (initScaleHeight > 0 && initScaleWidth > 0) {
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, initScaleWidth, initScaleHeight, false);
                // Once a scaled copy replaces the caller's bitmap, that bitmap is recycled and
                // must not be used after this call. If createScaledBitmap returns the same object,
                // it is kept rather than recycled.
                if (bitmap != newBitmap) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
                this.bitmap = bitmap;
            }
        } else {
            this.bitmap = bitmap;
        }
    }
}
