/*
 * Draws an image cell's bitmap clipped to a polygon or curved path. drawMask works in view
 * coordinates: it fills maskPath inside a saved layer, paints the bitmap with SRC_IN so it shows
 * only inside that fill, and then adds the cell's shading and mask color. drawContent rebuilds the
 * shape for an output canvas of a different size. It uses the vertex or rounded-corner points of a
 * LineGroup, or the draw path of a BezierLayoutItem, and draws the bitmap into that shape with the
 * image matrix scaled by the output-to-view width ratio.
 */
package com.ixvolix.newsticker.collagelib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import app.drawable.PorterBitmapDrawable;

import com.ixvolix.newsticker.collagelib.item.BezierLayoutItem;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.item.LineGroup;

import java.util.List;

public class PathMaskRenderer implements LayoutDraw {
    private Path maskPath;
    private ImageLayoutView view;

    public PathMaskRenderer(ImageLayoutView view, Path path) {
        this.view = view;
        this.maskPath = path;
    }

    public void setMaskPath(Path path) {
        this.maskPath = path;
    }

    @Override // com.ixvolix.newsticker.collagelib.LayoutDraw
    public void drawMask(Canvas canvas) {
        // The layer is bounded by the view's size rather than the canvas's, so only that area
        // receives the clipped image.
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, this.view.getWidth(), this.view.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(100.0f);
        paint.setAntiAlias(true);
        Path path = this.maskPath;
        // With a null maskPath no fill is drawn, so the SRC_IN bitmap below leaves the layer
        // empty.
        if (path != null) {
            canvas.drawPath(path, paint);
        }
        // SRC_IN keeps bitmap pixels only where the path fill is already present.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = this.view.getmBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, this.view.getImageMatrix(), paint);
        }
        paint.setXfermode(null);
        canvas.restoreToCount(saveLayer);
        if (this.view.isAvoid()) {
            ImageLayoutView imageLayoutView = this.view;
            // LineGroup and BezierLayoutItem cells that have a path are shaded only inside it. All
            // other cells get the whole canvas shaded.
            if (((imageLayoutView instanceof LineGroup) || (imageLayoutView instanceof BezierLayoutItem)) && this.maskPath != null) {
                Paint paint2 = new Paint();
                paint2.setStyle(Paint.Style.FILL);
                paint2.setColor(Color.parseColor("#99000000"));
                canvas.drawPath(this.maskPath, paint2);
            } else {
                canvas.drawColor(Color.parseColor("#99000000"));
            }
        }
        if (this.view.isMaskEnabled()) {
            canvas.drawColor(this.view.getMaskColor());
        }
    }

    @Override // com.ixvolix.newsticker.collagelib.LayoutDraw
    public void drawContent(Canvas canvas, int outWidth, int outHeight, int viewWidth, int viewHeight) {
        ImageLayoutView imageLayoutView = this.view;
        // saveLayer is assigned in both branches before any drawing, and every early return comes
        // before that point, so the restore at the end always matches a saved layer.
        int saveLayer;
        if (imageLayoutView instanceof LineGroup) {
            LineGroup lineGroup = (LineGroup) imageLayoutView;
            RectF rectF = new RectF();
            lineGroup.getPaddedRect(rectF);
            DisplayScale.getInstance();
            PorterBitmapDrawable porterDuffBitmapDrawable = (PorterBitmapDrawable) lineGroup.getDrawable();
            if (porterDuffBitmapDrawable == null) {
                return;
            }
            Bitmap bitmap = porterDuffBitmapDrawable.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            Matrix imageViewMatrix = lineGroup.getImageViewMatrix();
            Matrix matrix = new Matrix();
            matrix.set(imageViewMatrix);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);
            saveLayer = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            Path path = new Path();
            float layoutRound = lineGroup.getLayoutRound();
            boolean isFirstPoint = true;
            // A non-zero round value switches from straight vertices to rounded corners built from
            // the bezier point list.
            if (layoutRound != 0.0f) {
                // Points come in groups of three: a corner, then the control and end point of a quadratic curve
                List<PointF> bezierPointList = lineGroup.getBezierPointList();
                // The list length must be a multiple of three, or the control or end lookup runs
                // past the end. With twelve points the loop visits indices 0, 3, 6 and 9,
                // producing four corners.
                for (int index = 0; index < bezierPointList.size(); index += 3) {
                    float x = DisplayScale.scaleCoordinate(bezierPointList.get(index).x, outWidth, viewWidth);
                    // y is also scaled with the width pair, so both axes use the same ratio as the
                    // image matrix below.
                    float y = DisplayScale.scaleCoordinate(bezierPointList.get(index).y, outWidth, viewWidth);
                    // The first corner starts the path, and the lineTo right after it adds a
                    // zero-length segment to that same point.
                    if (isFirstPoint) {
                        path.moveTo(x, y);
                        isFirstPoint = false;
                    }
                    path.lineTo(x, y);
                    int controlIndex = index + 1;
                    float controlX = DisplayScale.scaleCoordinate(bezierPointList.get(controlIndex).x, outWidth, viewWidth);
                    float controlY = DisplayScale.scaleCoordinate(bezierPointList.get(controlIndex).y, outWidth, viewWidth);
                    int endIndex = index + 2;
                    // Each corner ends with a quadratic curve through its control point to its end
                    // point. The next corner's lineTo continues from there.
                    path.quadTo(controlX, controlY, DisplayScale.scaleCoordinate(bezierPointList.get(endIndex).x, outWidth, viewWidth),
                            DisplayScale.scaleCoordinate(bezierPointList.get(endIndex).y, outWidth, viewWidth));
                }
            } else {
                // With round 0, the polygon is built from the plain vertex points, each scaled on
                // both axes by the width ratio.
                for (PointF pointF : lineGroup.getVertexPointList()) {
                    float x = DisplayScale.scaleCoordinate(pointF.x, outWidth, viewWidth);
                    float y = DisplayScale.scaleCoordinate(pointF.y, outWidth, viewWidth);
                    if (isFirstPoint) {
                        path.moveTo(x, y);
                        isFirstPoint = false;
                    }
                    Log.i("MyData", "name " + lineGroup.getName() + " x " + x + " y " + y);
                    path.lineTo(x, y);
                }
            }
            // Closing joins the last point back to the first before the fill.
            path.close();
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            float scale = (float) outWidth / viewWidth;
            // The image matrix is offset by the cell's padded top-left in view units and then
            // scaled, so a left of 20 at scale 3 becomes 60.
            matrix.postTranslate(rectF.left, rectF.top);
            matrix.postScale(scale, scale);
            canvas.drawBitmap(bitmap, matrix, paint);
        } else {
            // Any cell that is neither a LineGroup nor a BezierLayoutItem returns here without
            // drawing.
            if (!(imageLayoutView instanceof BezierLayoutItem)) {
                return;
            }
            BezierLayoutItem bezierLayoutItem = (BezierLayoutItem) imageLayoutView;
            RectF rectF = new RectF();
            bezierLayoutItem.getPaddedRect(rectF);
            DisplayScale.getInstance();
            PorterBitmapDrawable porterDuffBitmapDrawable = (PorterBitmapDrawable) bezierLayoutItem.getDrawable();
            if (porterDuffBitmapDrawable == null) {
                return;
            }
            Bitmap bitmap = porterDuffBitmapDrawable.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            Matrix imageViewMatrix = bezierLayoutItem.getImageViewMatrix();
            Matrix matrix = new Matrix();
            matrix.set(imageViewMatrix);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);
            saveLayer = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            // The Bezier draw path is copied, so transforming it leaves the cell's own path
            // unchanged.
            Path path = new Path(bezierLayoutItem.getDrawPath());
            float scale = (float) outWidth / viewWidth;
            Matrix pathMatrix = new Matrix();
            pathMatrix.setScale(scale, scale);
            RectF rectF2 = new RectF();
            bezierLayoutItem.getPaddedRect(rectF2);
            // After scaling, the path is moved to the padded rect's top-left. Unlike the LineGroup
            // branch, top is converted with the height pair.
            pathMatrix.postTranslate(DisplayScale.scaleCoordinate(rectF2.left, outWidth, viewWidth), DisplayScale.scaleCoordinate(rectF2.top, outHeight, viewHeight));
            path.transform(pathMatrix);
            path.close();
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            matrix.postTranslate(rectF.left, rectF.top);
            matrix.postScale(scale, scale);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.restoreToCount(saveLayer);
    }
}
