/*
 * Stamps frames cut from a sprite-sheet asset onto a canvas. prepareFrames decodes the first added
 * path, slices it into rows × columns frames plus a one-frame scratch bitmap, and fixes the stamp
 * width from the screen width. drawFrame copies a chosen frame into the scratch, may tint and
 * rotate it, and draws it centred on a point. Rows, columns, size ratio and paths must be set
 * before prepareFrames.
 */
package com.ixvolix.brushcanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.util.prefs.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageBrush2 extends Brush {

    /**
     * Scratch bitmap reused by every drawFrame call. It is null until prepareFrames succeeds, and
     * while it is null drawFrame draws nothing.
     */
    private Bitmap frameBitmap;
    private Bitmap[] frames;
    private float frameWidth;
    private int alpha = 120;
    private Paint paint;
    private float sizeRatio = 0.15f;
    private float scaleRatio;
    private float targetWidth;
    private int screenWidth;
    private boolean rotating = false;
    private boolean loaded;
    private int columns = 1;
    private int rows = 1;
    private int tint = Color.WHITE;
    private List<String> paths = new ArrayList<String>();

    public void prepareFrames(Context context) {
        // Returns here even after a failed decode, so a new load needs releaseFrames first.
        if (loaded) {
            return;
        }
        releaseFrames();

        paint = new Paint();

        // Only these four sheets get a paint with alpha 120. The same names decide tinting in
        // drawFrame, so both lists must change together.
        if (paths.get(0).equals("brush/img_01.png") || paths.get(0).equals("brush/img_02.png") || paths.get(0).equals("brush/img_03.png") || paths.get(0).equals("brush/img_04.png")){
            paint.setAlpha(120);
        }

        frames = new Bitmap[rows * columns];

        Bitmap sheetImage = BitmapLoader.decodeAsset(context.getResources(), paths.get(0));
        // On a failed decode the brush still counts as loaded, with null frames, and drawFrame
        // returns early.
        if (sheetImage == null || sheetImage.isRecycled()) {
            loaded = true;
            return;
        }

        // Integer division, e.g. a 600 × 200 sheet with 1 row and 2 columns gives two 300 × 200
        // frames.
        int width = sheetImage.getWidth() / columns;
        int height = sheetImage.getHeight() / rows;

        frameBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        int index = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Frames are stored row by row, so index = row × columns + column.
                frames[index] = Bitmap.createBitmap(sheetImage, column * width,
                        row * height, width, height);
                index++;
            }
        }
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Stamp width on the screen, e.g. 1080 × 0.08 = 86.4 px.
        targetWidth = screenWidth * sizeRatio;
        scaleRatio = (width * height) / targetWidth;
        frameWidth = width;
        loaded = true;
    }

    public void releaseFrames() {
        if (frames != null) {
            for (Bitmap bitmap : frames) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        frames = null;
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        loaded = false;
    }


    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    /**
     * 绘制
     *
     * @param canvas     画布
     * @param x          坐标
     * @param y          坐标
     * @param color      颜色
     * @param frameIndex 帧索引
     * @param angle      角度
     * @param flip       为 0 时旋转角度再加 315
     */
    public void drawFrame(Canvas canvas, float x, float y, int color, int frameIndex, int angle, int flip) {
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            return;
        }
        Canvas tempCanvas = new Canvas(frameBitmap);
        // Clears the scratch to transparent; CLEAR ignores the colour.
        tempCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

        if (frames == null) {
            return;
        }
        if (frames.length <= frameIndex) {
            return;
        }

        if (frames[frameIndex] == null || frames[frameIndex].isRecycled()) {
            return;
        }
        //将笔画图片到画布上
        tempCanvas.drawBitmap(frames[frameIndex], 0, 0, null);
        if (paths.get(0).equals("brush/img_01.png") || paths.get(0).equals("brush/img_02.png") || paths.get(0).equals("brush/img_03.png") || paths.get(0).equals("brush/img_04.png")){
            // MULTIPLY keeps dark and transparent pixels and turns white ones into the given
            // colour.
            tempCanvas.drawColor(color, PorterDuff.Mode.MULTIPLY);
        }
        //构建矩阵
        Matrix matrix = new Matrix();
        if (rotating) {
            // Rotation is about the scratch's top-left corner and is applied before scaling.
            matrix.postRotate(flip == 0 ? 315 + angle : angle);
        }
        // Scales the screen-based stamp width to this canvas, e.g. 86.4 × (2160 / 1080) / 300 =
        // 0.576 for a 300 px frame.
        float scale = targetWidth * ((float) canvas.getWidth() / (float) screenWidth) / (frameWidth);
        matrix.postScale(scale, scale);
        // Shifts by half the scaled frame size so an unrotated stamp is centred on (x, y).
        matrix.postTranslate(x - frameBitmap.getWidth() * scale / 2f, y - frameBitmap.getHeight() * scale / 2f);

        canvas.drawBitmap(frameBitmap, matrix, paint);
    }

    public int getColumns() {
        return this.columns;
    }

    public int getRows() {
        return this.rows;
    }

    /**
     * Zero until prepareFrames runs. ShapeBrushPath spaces its stamps by 0.8 of this width.
     */
    public float getTargetWidth() {
        return this.targetWidth;
    }

}
