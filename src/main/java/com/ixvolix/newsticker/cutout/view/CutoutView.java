/*
 * Lets the user pick a region of an image by tracing a freehand outline or by positioning a shape
 * mask, then cuts that region out of a bitmap. setDraw switches between the two modes. In tracing
 * mode, onTouchEvent feeds beginStroke and moveStroke, which build maskPath and touchPoints, and
 * ACTION_UP closes the outline. In shape mode, the same handlers move, scale and rotate
 * transformMatrix, which places maskBitmap and its bounding box with a zoom handle. cutout later
 * fills the traced points or the shape asset named by shapeIndex, keeps only source pixels inside,
 * crops to the outline's bounds and stores the shifted outline for getPath;
 * setOnPointerMoveListener and setHostActivity must be called before touches, since both are used
 * without null checks.
 */
package com.ixvolix.newsticker.cutout.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixvolix.newsticker.collagelib.PathParser;
import com.ixvolix.photomaker.R;

import app.util.prefs.ScreenUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CutoutView extends AppCompatImageView {
    /**
     * Half the side of the start-handle square and the outward padding of the bounding box, in
     * pixels.
     */
    private final int handlePadding;
    private final float strokeWidth;
    /**
     * Subtracted from handlePadding for the bounding box's left and top edges, so there the box
     * extends boundsInset - handlePadding past the mask, 20.5 px at density 2.
     */
    private final float boundsInset;
    /**
     * Two-finger spacing and angle from the previous event, seeded on ACTION_POINTER_DOWN; each
     * move scales and rotates by the change since then.
     */
    protected float prevPointerDistance;
    protected float prevPointerAngle;
    /**
     * Canvas size captured in onDraw; chooseThumbRect uses the width to place the right-hand
     * magnifier square.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Window source for the magnifier and this view's offset within it, set through
     * setHostActivity.
     */
    private Activity hostActivity;
    private int[] anchorLocation;

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each dp value is multiplied by density and 0.5 is added before the cast; only
        // handlePadding is truncated to int, so at density 3 it becomes 30 while handleRadius is
        // 45.5, strokeWidth 3.5 and boundsInset 60.5.
        handlePadding = (int) ((10 * getContext().getResources().getDisplayMetrics().density) + 0.5);
        handleRadius = (float) ((15 * getContext().getResources().getDisplayMetrics().density) + 0.5);
        strokeWidth = (float) ((1 * getContext().getResources().getDisplayMetrics().density) + 0.5);
        boundsInset = (float) ((20 * getContext().getResources().getDisplayMetrics().density) + 0.5);

        lastPoint = new PointF();
        scaleFactor = 1;

        distance = ScreenUtils.dpToPx(getContext(), 50);

        offsetX = 0;
        offsetY = 0;

        // initStrokePaint must run before setLayerType below, which receives strokePaint.
        initStrokePaint();
        resetPaths();
        touchPoints = new ArrayList();

        // The magnifier square is a third of the screen width, e.g. 360 px on a 1080-px-wide
        // screen.
        thumbSize = ScreenUtils.screenWidth(getContext()) / 3;

        zoomDrawable = getResources().getDrawable(R.drawable.sticker_zoom);
        startHandle = getResources().getDrawable(R.drawable.shape_oval_red);
        idleHandle = getResources().getDrawable(R.drawable.shape_oval_green);

        // A software layer gives the view its own bitmap, so the DST_OUT drawing in onDraw erases
        // this view's pixels, such as its dim background, rather than blending straight into the
        // window.
        setLayerType(LAYER_TYPE_SOFTWARE, strokePaint);
    }

    /**
     * Starts a new outline at the down position: maskPath restarts there, touchDown anchors the
     * start handle and the closing curve on ACTION_UP, and the first point goes into touchPoints.
     */
    private void beginStroke(MotionEvent event) {
        maskPath.reset();
        touchDown = new PointF(event.getX(), event.getY());

        touchPoints.clear();

        lastX = event.getX();
        lastY = event.getY();

        addPoint(lastX, lastY);

        maskPath.moveTo(lastX, lastY);
    }

    /**
     * Handles one move event in whichever mode is active. Moves under 2 px on both axes are
     * ignored and lastX/lastY stay put, so small steps accumulate until one crosses the threshold.
     * Each accepted step stores the midpoint of the previous and new positions and curves to it
     * with the previous position as control point, which smooths the outline.
     */
    private void moveStroke(MotionEvent event) {
        float nextX = event.getX();
        float nextY = event.getY();

        float previousX = lastX;
        float previousY = lastY;

        float dx = Math.abs(nextX - previousX);
        float dy = Math.abs(nextY - previousY);

        if (dx >= 2 || dy >= 2) {
            midX = (nextX + previousX) / 2;
            midY = (nextY + previousY) / 2;

            addPoint(midX, midY);

            if (drawing) {
                finished = false;
            } else if (scaling) {
                // Dragging the zoom handle scales and rotates the mask around its center.
                float currentDistance = distanceBetween(startCenter, new PointF(event.getX(), event.getY()));

                // The ratio is against the distance at the last accepted event, so each step
                // applies only its own increment; moving from 200 px to 220 px from the center
                // scales by 1.1.
                scaleFactor = currentDistance / prevDistance;

                // Limit a minimum size which can be scaled.
                if (maskBitmap != null) {
                    // At density 2 this is (int) 100.5 = 100 px; the squared diagonal between the
                    // mapped origin and (width, height) corners is compared with 10000, and while
                    // it is smaller only growing steps (scaleFactor above 1) go through.
                    int maskMinSize = (int) ((50 * getContext().getResources().getDisplayMetrics().density) + 0.5);

                    float[] updateConnerPts = getUpdateConnerPts();

                    float updatedWidth = updateConnerPts[0] - updateConnerPts[2];
                    float updatedHeight = updateConnerPts[1] - updateConnerPts[3];
                    float updateViewSize_P2 = (updatedWidth * updatedWidth) + (updatedHeight * updatedHeight);

                    if (updateViewSize_P2 < maskMinSize * maskMinSize && scaleFactor <= 1) {
                        // Returning here also skips the rotation, the path segment and the
                        // lastX/lastY update for this event.
                        return;
                    }
                }

                scaleMatrix(scaleFactor);

                prevDistance = currentDistance;

                float currentAngle = touchAngle(event);

                // Rotates by the angle swept since the last accepted event, around startCenter
                // captured on ACTION_DOWN.
                rotateMatrix(currentAngle - startAngle);

                startAngle = currentAngle;
            } else {
                // lastX still holds the previous position here, so (midX - lastX) * 2 is the full
                // finger delta: moving from 100 to 110 gives mid 105 and a 10 px shift.
                transformMatrix.postTranslate((midX - lastX) * 2, (midY - lastY) * 2);

                if (event.getPointerCount() >= 2) {
                    float currentPointerDistance = pointerDistance(event);

                    // prevPointerDistance is 0 until a second pointer has been recorded; skipping
                    // then avoids dividing by zero.
                    if (prevPointerDistance != 0) {
                        scaleMatrix(currentPointerDistance / prevPointerDistance);
                    }

                    prevPointerDistance = currentPointerDistance;

                    float currentPointerAngle = pointerAngle(event);

                    rotateMatrix(currentPointerAngle - prevPointerAngle);

                    prevPointerAngle = currentPointerAngle;
                }
            }

            maskPath.quadTo(previousX, previousY, midX, midY);

            lastX = nextX;
            lastY = nextY;
        }
    }

    /**
     * Stores the point after mapping it through the ImageView's current image matrix, so
     * touchPoints equal raw view coordinates only when that matrix is identity.
     */
    private void addPoint(float pointX, float pointY) {
        float[] pointArray = new float[2];

        pointArray[0] = pointX;
        pointArray[1] = pointY;

        getImageMatrix().mapPoints(pointArray);

        PointF point = new PointF();
        point.set(pointArray[0], pointArray[1]);

        touchPoints.add(point);
    }

    /**
     * Reads pointer indices 0 and 1, so it is only called while at least two pointers are down.
     */
    private float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);

        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Returns the middle of the box drawn by drawBoundingBox, mapped into view coordinates by
     * transformMatrix, or null when no mask is loaded; it becomes the pivot for scaling and
     * rotation.
     */
    private PointF getMaskCenter() {
        if (maskBitmap == null) return null;

        float[] sampleArray = new float[2];

        // At density 2 (padding 20, inset 40.5), a 200-px-wide mask gives ((20 - 40.5) + 220) / 2 =
        // 99.75 before mapping, the middle of the bounding box.
        sampleArray[0] = (float) (((handlePadding - boundsInset) + maskBitmap.getWidth() + handlePadding) / 2);
        sampleArray[1] = (float) (((handlePadding - boundsInset) + maskBitmap.getHeight() + handlePadding) / 2);

        transformMatrix.mapPoints(sampleArray);

        return new PointF(sampleArray[0], sampleArray[1]);
    }

    /**
     * Sorts both lists in place and pairs the largest x with the largest y, so the result need not
     * be a recorded point; null when either list is empty.
     */
    private Point getMaxPoint() {
        if (yCoords.size() > 0 && xCoords.size() > 0) {
            Collections.sort(xCoords);
            Collections.sort(yCoords);

            return new Point(xCoords.get(xCoords.size() - 1), yCoords.get(yCoords.size() - 1));
        }

        return null;
    }

    /**
     * Pairs the smallest x with the smallest y the same way, e.g. x [5, 3] and y [1, 9] give (3,
     * 1).
     */
    private Point getMinPoint() {
        if (yCoords.size() <= 0 || xCoords.size() <= 0) return null;

        Collections.sort(xCoords);
        Collections.sort(yCoords);

        return new Point(xCoords.get(0), yCoords.get(0));
    }

    /**
     * Maps the mask's (width, height) corner and its origin through transformMatrix, returning [x,
     * y, x0, y0]; moveStroke uses their difference as the current diagonal, so maskBitmap must be
     * non-null.
     */
    private float[] getUpdateConnerPts() {
        float[] pointsCharArray = new float[4];

        pointsCharArray[0] = maskBitmap.getWidth();
        pointsCharArray[1] = maskBitmap.getHeight();

        pointsCharArray[2] = 0.0f;
        pointsCharArray[3] = 0.0f;

        transformMatrix.mapPoints(pointsCharArray);

        return pointsCharArray;
    }

    /**
     * Cuts the traced outline out of sourceBitmap. The closed outline from touchPoints is filled
     * in an offscreen layer, the source is drawn over it with SRC_IN so only pixels inside
     * survive, and the result is cropped to the outline's bounding box. sourceBitmap is recycled,
     * and the shifted outline is stored through setPath.
     */
    private Bitmap clipBitmapByPath(Bitmap sourceBitmap, Matrix copyMatrix, int width, int height) {
        Bitmap newBitmap, sourceBitmapTemp;

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        // Falls back to the lower-memory ARGB_4444 config when an ARGB_8888 bitmap of this size
        // cannot be allocated; a second OutOfMemoryError is not caught.
        try {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(newBitmap);

        int flag = Canvas.ALL_SAVE_FLAG;
        // The layer isolates the filled outline so the SRC_IN draw below composites against it
        // alone; restoreToCount later merges it into newBitmap.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, flag);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));

        if (touchPoints.size() > 0) {
            // Appends the first point again so the curve ends where it began; this changes
            // touchPoints itself, so every call adds another copy.
            touchPoints.add(touchPoints.size(), touchPoints.get(0));

            maskPath.reset();
            cutPath.reset();

            maskPath.moveTo(touchPoints.get(0).x, touchPoints.get(0).y);

            // minX and minY are the smallest point coordinates; cutPath is built as the same curve
            // shifted by them so those minima become 0.
            float minX = touchPoints.get(0).x;

            for (int i = 1; i < touchPoints.size(); i++) {
                if (touchPoints.get(i).x < minX) {
                    minX = touchPoints.get(i).x;
                }
            }

            float minY = touchPoints.get(0).y;

            for (int i = 1; i < touchPoints.size(); i++) {
                if (touchPoints.get(i).y < minY) {
                    minY = touchPoints.get(i).y;
                }
            }

            cutPath.moveTo(touchPoints.get(0).x - minX, touchPoints.get(0).y - minY);

            for (int i = 1; i < touchPoints.size(); i++) {
                maskPath.quadTo(touchPoints.get(i - 1).x, touchPoints.get(i - 1).y, touchPoints.get(i).x, touchPoints.get(i).y);
                cutPath.quadTo(touchPoints.get(i - 1).x - minX, touchPoints.get(i - 1).y - minY, touchPoints.get(i).x - minX, touchPoints.get(i).y - minY);
            }

            // The fill color does not matter, because SRC_IN keeps the source's colors and uses
            // only this fill's coverage. With no touchPoints nothing is filled here, so the layer
            // stays transparent.
            canvas.drawPath(maskPath, paint);
        }

        // Path.op needs API 19; on older versions the outline is not limited to the
        // width-by-height area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Path viewPath = new Path();

            viewPath.addRect(0, 0, width, height, Path.Direction.CCW);

            Path resultPath = new Path();

            resultPath.op(viewPath, maskPath, Path.Op.INTERSECT);

            maskPath = resultPath;
        }

        float[] pos = new float[2];

        // forceClosed true measures the outline including the segment back to its start. An empty
        // path has length 0, so the bounds stay at the first position (0, 0) and no crop happens.
        PathMeasure pm = new PathMeasure(maskPath, true);
        pm.getPosTan(0.0f, pos, null);

        float right = pos[0];
        float left = pos[0];
        float top = pos[1];
        float bottom = pos[1];

        float length = 0.0f;

        // Sample the outline to find its bounding box.
        while (length < pm.getLength()) {
            pm.getPosTan(length, pos, null);

            if (pos[0] < left) {
                left = pos[0];
            }

            if (pos[0] > right) {
                right = pos[0];
            }

            if (pos[1] < top) {
                top = pos[1];
            }

            if (pos[1] > bottom) {
                bottom = pos[1];
            }

            // Samples every 1 px of arc length, so a 600-px outline costs 600 getPosTan calls.
            length = 1.0f + length;
        }

        if (left < 0.0f) left = 0.0f;
        if (right > getWidth()) right = getWidth();
        if (top < 0.0f) top = 0.0f;
        if (bottom > getHeight()) bottom = getHeight();

        Matrix matrix = new Matrix();

        // Shifts the outline so the crop's top-left corner becomes the origin, lining the stored
        // path up with the cropped bitmap.
        matrix.postTranslate(-left, -top);

        maskPath.transform(matrix);
        setPath(maskPath);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // SRC_IN keeps source pixels only where the layer already holds the filled outline;
        // copyMatrix places the source in the outline's coordinates.
        canvas.drawBitmap(sourceBitmap, copyMatrix, paint);
        canvas.restoreToCount(saveCount);

        // cropWidth and cropHeight are the crop size; if either is 0 the uncropped bitmap is
        // returned.
        int cropWidth = (int) (right - left);
        int cropHeight = (int) (bottom - top);

        if (cropWidth > 0 && cropHeight > 0) {
            // Coordinates truncate toward zero: left 12.7 and right 200.2 give x 12 and width 187.
            sourceBitmapTemp = Bitmap.createBitmap(newBitmap, (int) left, (int) top, cropWidth, cropHeight);
        } else {
            sourceBitmapTemp = null;
        }

        // The caller's bitmap is recycled here in every case, whether or not a crop was made.
        sourceBitmap.recycle();

        if (sourceBitmapTemp != null) {
            return sourceBitmapTemp;
        }

        return newBitmap;
    }

    /**
     * Cuts the current shape mask out of sourceBitmap. The outline comes from the asset numbered
     * by shapeIndex and is placed with transformMatrix. It is then filled and used with SRC_IN as
     * in clipBitmapByPath, cropped to its sampled bounds and stored through setPath, and
     * sourceBitmap is recycled.
     */
    private Bitmap clipBitmapByShape(Bitmap sourceBitmap, Matrix canvasMatrix, int width, int height) {
        Bitmap newBitmap, sourceBitmapTemp;

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        try {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(newBitmap);
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));

        InputStream is = null;

        String pathData = null;

        // Read the "d" attribute of the first <path> in the shape asset.
        try {
            is = getContext().getAssets().open("shape/path/" + shapeIndex + ".xml");
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            Element element = doc.getDocumentElement();
            NodeList elementsByTagName = element.getElementsByTagName("path");
            Node item = elementsByTagName.item(0);
            NamedNodeMap attrs = item.getAttributes();
            Node d = attrs.getNamedItem("d");
            pathData = d.getNodeValue();

            is.close();
        } catch (Exception e) {
            // If the asset cannot be opened or lacks a <path> with a "d" attribute, the exception
            // is only printed and pathData stays null.
            e.printStackTrace();
        }

        PathParser parser = new PathParser();

        // The data is parsed twice so cutPath, used for bounds and setPath, and viewPath2, used
        // for the fill, are separate Path objects; both get transformMatrix so they match the
        // on-screen mask. An exception in the first parse leaves cutPath unchanged.
        try {
            cutPath = parser.parse(pathData);

            cutPath.transform(transformMatrix);

            Path viewPath2 = parser.parse(pathData);

            viewPath2.transform(transformMatrix);

            Paint paint2 = new Paint();

            paint2.setStyle(Paint.Style.FILL);
            // Blue is only coverage; SRC_IN takes the colors from the source bitmap.
            paint2.setColor(Color.BLUE);

            canvas.drawPath(viewPath2, paint2);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // Limits the outline to the width-by-height area on API 19 and up, as in clipBitmapByPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Path viewPath = new Path();

            viewPath.addRect(0, 0, width, height, Path.Direction.CCW);

            Path resultPath = new Path();

            resultPath.op(viewPath, cutPath, Path.Op.INTERSECT);

            cutPath = resultPath;
        }

        float[] pos = new float[2];

        // If the outline is empty, the bounds stay at (0, 0) and the uncropped newBitmap is
        // returned.
        PathMeasure pm = new PathMeasure(cutPath, true);
        pm.getPosTan(0.0f, pos, null);

        float left = pos[0];
        float right = pos[0];
        float top = pos[1];
        float bottom = pos[1];

        float length = 0.0f;

        // Here top tracks the smallest y and bottom the largest.
        while (length < pm.getLength()) {
            pm.getPosTan(length, pos, null);

            if (pos[0] < left) {
                left = pos[0];
            }

            if (pos[0] > right) {
                right = pos[0];
            }

            if (pos[1] < top) {
                top = pos[1];
            }

            if (pos[1] > bottom) {
                bottom = pos[1];
            }

            length += 1.0f;
        }

        if (left < 0) {
            left = 0;
        }

        if (right > getWidth()) {
            right = getWidth();
        }

        if (top < 0) {
            top = 0;
        }

        if (bottom > getHeight()) {
            bottom = getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(-left, -top);
        // Moves the outline so it starts at the crop's top-left, matching the bitmap returned
        // below.
        cutPath.transform(matrix);

        setPath(cutPath);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // canvasMatrix positions the source in the outline's coordinates; SRC_IN keeps only its
        // pixels inside the filled shape.
        canvas.drawBitmap(sourceBitmap, canvasMatrix, paint);
        canvas.restoreToCount(saveCount);

        // bottom - top is the crop height.
        if (right - left > 0 && bottom - top > 0) {
            sourceBitmapTemp = Bitmap.createBitmap(newBitmap, (int) left, (int) top, (int) (right - left), (int) (bottom - top));
        } else {
            sourceBitmapTemp = null;
        }

        // As in clipBitmapByPath, the caller's bitmap is recycled before returning.
        sourceBitmap.recycle();

        if (sourceBitmapTemp != null) {
            return sourceBitmapTemp;
        }

        return newBitmap;
    }

    /**
     * Angle in degrees from startCenter to the touch, from atan2 in the range -180 to 180; a touch
     * straight below the center gives 90. moveStroke uses only differences between successive
     * values.
     */
    private float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - startCenter.y, event.getX() - startCenter.x));
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees; needs two pointers.
     */
    private float pointerAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    private float distanceBetween(PointF p1, PointF p2) {
        return (float) Math.sqrt(((p2.x - p1.x) * (p2.x - p1.x)) + ((p2.y - p1.y) * (p2.y - p1.y)));
    }

    /**
     * Once the outline is closed, fills it with DST_OUT, clearing everything this view has drawn
     * inside it, background and image alike, on the software layer.
     */
    private void drawOutside(Canvas canvas) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        if (finished) {
            canvas.drawPath(maskPath, paint);
        }

        paint.setXfermode(null);
    }

    /**
     * Centers the start-handle drawable on touchDown as a square of side 2 * handlePadding;
     * nothing is drawn before the first touch or after setDraw clears touchDown.
     */
    private void drawStartHandle(Canvas canvas) {
        if (touchDown != null) {
            startHandle.setBounds((int) (touchDown.x - handlePadding), (int) (touchDown.y - handlePadding), (int) (touchDown.x + handlePadding), (int) (touchDown.y + handlePadding));
            startHandle.draw(canvas);
        }
    }

    // Places the magnifier in the corner opposite to the one being touched.
    private void chooseThumbRect(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        Rect rectL = new Rect(0, 0, thumbSize, thumbSize);
        Rect rectR = new Rect(canvasWidth - thumbSize, 0, canvasWidth, thumbSize);

        // Only the two top corner squares are tested: with thumbSize 360 and canvasWidth 1080, a
        // touch at (100, 100) is left and puts the magnifier at (720, 0)-(1080, 360); touches
        // elsewhere keep it top-left.
        Region region = rectL.contains(touchX, touchY) ? Region.left : rectR.contains(touchX, touchY) ? Region.right : Region.def;

        RectF thumbRect;

        switch (region) {
            case left:
                thumbRect = new RectF(rectR);
                break;
            case right:
                thumbRect = new RectF(rectL);
                break;
            case def:
                thumbRect = new RectF(0, 0, thumbSize, thumbSize);
                break;
            default:
                return;
        }

        this.thumbRect = thumbRect;
    }

    /**
     * Hit test against the zoom handle's last drawn bounds, set by drawBoundingBox, widened by 4
     * px on each side.
     */
    private boolean isOnZoomHandle(int x, int y) {
        Rect rect = zoomDrawable.getBounds();

        rect.inset(-4, -4);

        return rect.contains(x, y);
    }

    /**
     * Blue 5 dp round-capped stroke for the live outline and the magnifier frame; onDraw later
     * gives it DST_OUT in shape mode, and calling this again replaces it with a fresh Paint.
     */
    private void initStrokePaint() {
        strokePaint = new Paint();

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 5));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setColor(Color.parseColor("#4285f4"));
    }

    /**
     * Assigns new Path objects rather than resetting the old ones, so a Path handed out earlier by
     * getPath keeps its contents.
     */
    private void resetPaths() {
        maskPath = new Path();
        cutPath = new Path();
    }

    /**
     * Takes ownership of the mask: any previous unrecycled mask is recycled first. index selects
     * the shape asset read by clipBitmapByShape.
     */
    public void setCutoutBitmap(Bitmap bitmap, int index) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) maskBitmap.recycle();

        maskBitmap = bitmap;

        shapeIndex = index;

        invalidate();
    }

    /**
     * Returns the live matrix placing the mask, not a copy, so changes made by the caller move the
     * mask on the next draw.
     */
    public Matrix getBaseMatrix() {
        return transformMatrix;
    }

    /**
     * Returns the four bounding-box corners mapped to view coordinates, as top-left, bottom-right,
     * bottom-left and top-right pairs. At density 2 a 200 by 100 mask gives unmapped corners from
     * (-20.5, -20.5) to (220, 120). Requires a mask bitmap.
     */
    public float[] getBoundsPoints() {
        float[] boundsPointsTemp = new float[8];

        boundsPointsTemp[0] = handlePadding - boundsInset;
        boundsPointsTemp[1] = handlePadding - boundsInset;

        boundsPointsTemp[2] = maskBitmap.getWidth() + handlePadding;
        boundsPointsTemp[3] = maskBitmap.getHeight() + handlePadding;

        boundsPointsTemp[4] = handlePadding - boundsInset;
        boundsPointsTemp[5] = maskBitmap.getHeight() + handlePadding;

        boundsPointsTemp[6] = maskBitmap.getWidth() + handlePadding;
        boundsPointsTemp[7] = handlePadding - boundsInset;

        boundsPoints = boundsPointsTemp;

        transformMatrix.mapPoints(boundsPoints);

        return boundsPoints;
    }

    public float getDistance() {
        return distance;
    }

    public Path getPath() {
        return cutPath;
    }

    /**
     * In tracing mode draws the erased interior, the outline, the start handle and the magnifier,
     * then returns; otherwise punches the mask bitmap out with DST_OUT and draws its bounding box.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));

        if (drawing) {
            drawOutside(canvas);

            canvas.drawPath(maskPath, strokePaint);

            drawStartHandle(canvas);

            // thumbAnchor is set on each move and cleared on ACTION_UP in tracing mode, so the
            // magnifier shows only while a finger drags.
            if (thumbAnchor != null && thumbRect != null) {
                Bitmap thumbnailsBitmap = getThumbnailsBitmap();

                canvas.drawBitmap(thumbnailsBitmap, new Rect(0, 0, thumbnailsBitmap.getWidth(), thumbnailsBitmap.getHeight()), thumbRect, strokePaint);
                canvas.drawRect(thumbRect, strokePaint);
            }

            return;
        }

        // strokePaint keeps this DST_OUT mode until initStrokePaint replaces it; drawing the mask
        // with it clears the dim background wherever the mask is opaque.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        if (transformMatrix != null && maskBitmap != null && !maskBitmap.isRecycled()) {
            canvas.drawBitmap(maskBitmap, transformMatrix, strokePaint);
        }

        drawBoundingBox(canvas);
    }

    /**
     * Always returns true so the view receives the rest of each gesture, and invalidates after
     * every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The listener is called without a null check, so it must be set before the first
                // touch.
                pointerMoveListener.onPointerDown();

                resetPaths();
                xCoords.clear();
                yCoords.clear();

                beginStroke(event);

                scaling = false;
                // Null when no mask is loaded; otherwise the pivot for zoom-handle scaling and
                // rotation.
                startCenter = getMaskCenter();

                if (!drawing) {
                    // Pressing the zoom handle starts scale-and-rotate; any other press in shape
                    // mode drags the mask.
                    if (isOnZoomHandle((int) event.getX(), (int) event.getY())) {
                        lastPoint.set(event.getX(), event.getY());

                        prevDistance = distanceBetween(startCenter, lastPoint);
                        startAngle = touchAngle(event);
                        scaling = true;
                    } else {
                        scaling = false;
                    }
                } else {
                    // A new touch in tracing mode restarts the outline: red start handle,
                    // transparent background, and finished false so drawOutside stops erasing.
                    startHandle = getResources().getDrawable(R.drawable.shape_oval_red);

                    setBackgroundColor(Color.parseColor("#00000000"));

                    finished = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 1) {
                    prevPointerDistance = pointerDistance(event);
                    prevPointerAngle = pointerAngle(event);
                    // Two-finger scaling and rotation pivot on the midpoint between the first two
                    // pointers, replacing the mask-center pivot.
                    startCenter = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveStroke(event);

                // Updated in both modes, but onDraw shows the magnifier only while tracing.
                thumbAnchor =
                        new PointF(event.getX(), event.getY());

                chooseThumbRect(event);
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    lastTouch = new PointF(event.getX(), event.getY());

                    try {
                        // Closes the outline with a curve back to touchDown, using the lift
                        // position as control point.
                        maskPath.quadTo(lastTouch.x, lastTouch.y, touchDown.x, touchDown.y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    maskPath.close();

                    finished = true;

                    startHandle = getResources().getDrawable(R.drawable.shape_oval_green);

                    // Dims the view; with finished true, drawOutside clears the traced interior so
                    // it stands out against the dim.
                    setBackgroundColor(Color.parseColor("#bb000000"));

                    thumbAnchor = null;
                }
                break;
        }


        invalidate();

        return true;
    }

    public void setDistance(float distance) {
        this.distance = distance;

        invalidate();
    }

    /**
     * Switches mode and discards all gesture state and the transform. Entering tracing mode
     * recycles and drops the mask. Entering shape mode centers any existing mask with integer
     * halves, so a 400 by 300 mask in a 1080 by 1500 view is translated by (340, 600).
     */
    public void setDraw(boolean drawing) {
        this.drawing = drawing;

        initStrokePaint();
        resetPaths();

        yCoords.clear();
        xCoords.clear();
        touchPoints.clear();

        transformMatrix.reset();

        touchDown = null;
        lastTouch = null;

        midX = 0;
        midY = 0;

        if (this.drawing) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
        } else if (maskBitmap != null && !maskBitmap.isRecycled()) {
            transformMatrix.postTranslate(getWidth() / 2 - maskBitmap.getWidth() / 2, getHeight() / 2 - maskBitmap.getHeight() / 2);
        }

        setBackgroundColor(Color.parseColor(this.drawing ? "#00000000" : "#bb000000"));

        invalidate();
    }

    /**
     * Like setCutoutBitmap, but leaves shapeIndex unchanged.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) maskBitmap.recycle();

        maskBitmap = bitmap;

        invalidate();
    }

    public void setOnPointerMoveListener(PointerMoveListener listener) {
        pointerMoveListener = listener;
    }

    public void setPath(Path path) {
        cutPath = path;
    }

    /**
     * True when a shape mask is loaded or a traced outline has been closed by ACTION_UP.
     */
    public boolean hasCutout() {
        return maskBitmap != null || finished;
    }

    /**
     * Post-rotates around startCenter, which must be non-null; post-multiplying applies the
     * rotation after the existing transform, in view coordinates.
     */
    public void rotateMatrix(float degrees) {
        transformMatrix.postRotate(degrees, startCenter.x, startCenter.y);

        invalidate();
    }

    /**
     * Uses the same pivot as rotateMatrix; a ratio of 1.1 enlarges the mask by 10 percent around
     * startCenter.
     */
    public void scaleMatrix(float scaleRatio) {
        transformMatrix.postScale(scaleRatio, scaleRatio, startCenter.x, startCenter.y);

        invalidate();
    }

    public void setHandleConfig(boolean isLocked, float marginY, float marginX) {
        boundsMarginX = marginX;
        boundsMarginY = marginY;
        locked = isLocked;
    }

    /**
     * anchorLocation is added to touch coordinates in getThumbnailsBitmap to find them in the
     * decor view's drawing cache; index 0 is x and index 1 is y.
     */
    public void setHostActivity(Activity hostActivity, int[] anchorLocation) {
        this.hostActivity = hostActivity;
        this.anchorLocation = anchorLocation;
    }

    /**
     * Draws the mask's padded bounding box as four lines between its mapped corners and centers
     * the zoom handle on the bottom-right corner. Does nothing without a live mask.
     */
    public void drawBoundingBox(Canvas canvas) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#4285f4"));

        paint.setStrokeWidth(strokeWidth);

        if (maskBitmap == null || maskBitmap.isRecycled()) return;

        float[] updateConnerPts = new float[8];

        updateConnerPts[0] = handlePadding - boundsInset;
        updateConnerPts[1] = handlePadding - boundsInset;

        updateConnerPts[2] = maskBitmap.getWidth() + handlePadding;
        updateConnerPts[3] = maskBitmap.getHeight() + handlePadding;

        updateConnerPts[4] = handlePadding - boundsInset;
        updateConnerPts[5] = maskBitmap.getHeight() + handlePadding;

        updateConnerPts[6] = maskBitmap.getWidth() + handlePadding;
        updateConnerPts[7] = handlePadding - boundsInset;

        transformMatrix.mapPoints(updateConnerPts);

        canvas.drawLine(updateConnerPts[0], updateConnerPts[1], updateConnerPts[6], updateConnerPts[7], paint);
        canvas.drawLine(updateConnerPts[0], updateConnerPts[1], updateConnerPts[4], updateConnerPts[5], paint);
        canvas.drawLine(updateConnerPts[4], updateConnerPts[5], updateConnerPts[2], updateConnerPts[3], paint);
        canvas.drawLine(updateConnerPts[6], updateConnerPts[7], updateConnerPts[2], updateConnerPts[3], paint);

        // The handle is a square of side 2 * handleRadius, about 61 px at density 2, and these
        // bounds are what isOnZoomHandle tests.
        zoomDrawable.setBounds((int) (updateConnerPts[2] - handleRadius), (int) (updateConnerPts[3] - handleRadius), (int) (updateConnerPts[2] + handleRadius), (int) (updateConnerPts[3] + handleRadius));
        zoomDrawable.draw(canvas);
    }

    /**
     * Notified on every ACTION_DOWN, before the view handles the touch.
     */
    public interface PointerMoveListener {
        void onPointerDown();
    }

    /**
     * Which top corner square the touch lies in for chooseThumbRect; def means neither.
     */
    private enum Region {
        left,
        right,
        def
    }

    public Bitmap getThumbnailsBitmap() {
        // Crops a square around the current touch point from the window's drawing cache.
        View decorView = hostActivity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();

        // At density 2 the square is 160 px; with anchorLocation (0, 300) and a touch at (30, 50)
        // it starts at (-50, 270), clamped to (0, 270).
        int size = ScreenUtils.dpToPx(getContext(), 80);

        float thumbLeft = anchorLocation[0] + thumbAnchor.x - size / 2;
        float thumbTop = anchorLocation[1] + thumbAnchor.y - size / 2;

        if (thumbLeft < 0)
            thumbLeft = 0;
        if (thumbTop < 0) thumbTop = 0;

        // Right and bottom clamping needs the cache bitmap; when it is null no clamping happens
        // there.
        if (bitmap != null) {
            if (thumbLeft + size > bitmap.getWidth()) thumbLeft = bitmap.getWidth() - size;
            if (thumbTop + size > bitmap.getHeight()) thumbTop = bitmap.getHeight() - size;
        }

        Rect rectangle = new Rect();

        Window window = hostActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        Bitmap output = Bitmap.createBitmap(bitmap, (int) thumbLeft, (int) thumbTop, size, size);

        // The cache is disabled only after the crop has been copied out of it.
        decorView.setDrawingCacheEnabled(false);

        return output;
    }

    /**
     * Cuts with the traced outline in tracing mode and with the shape mask otherwise. In both
     * cases bitmap is recycled, and the result is a crop or, when the outline has no area, the
     * full-size result.
     */
    public Bitmap cutout(Bitmap bitmap, Matrix matrix, int width, int height) {
        if (drawing) {
            return clipBitmapByPath(bitmap, matrix, width, height);
        } else {
            return clipBitmapByShape(bitmap, matrix, width, height);
        }
    }

    /**
     * The view starts in tracing mode.
     */
    private boolean drawing = true;

    private Drawable startHandle;
    private int thumbSize;

    private Drawable idleHandle;
    private float handleRadius;

    private float[] boundsPoints;
    /**
     * Integer coordinate lists cleared on each down and by setDraw; getMinPoint and getMaxPoint
     * sort them in place.
     */
    private List<Integer> yCoords = new ArrayList<>();
    private List<Integer> xCoords = new ArrayList<>();
    private PointF touchDown;
    private PointF lastTouch;
    private float midX;
    private float midY;
    private float lastX;
    private boolean scaling;
    private float prevDistance;
    private float lastY;
    private float startAngle;
    /**
     * Set when ACTION_UP closes a traced outline and cleared on the next down; drives drawOutside
     * and hasCutout.
     */
    private boolean finished;
    /**
     * Mask image for shape mode, owned by the view: replaced masks are recycled.
     */
    private Bitmap maskBitmap;

    /**
     * Places maskBitmap and the shape outline in view coordinates; drags, pinches and handle
     * gestures post-multiply onto it.
     */
    private Matrix transformMatrix = new Matrix();
    /**
     * Outline of the last cutout, shifted to the cropped bitmap's origin and returned by getPath.
     */
    private Path cutPath;
    private Paint strokePaint;
    private PointF lastPoint;
    /**
     * Live traced outline while tracing; clipBitmapByPath replaces it with the clipped, shifted
     * outline.
     */
    private Path maskPath;
    private float scaleFactor;
    private float distance;
    private PointF thumbAnchor;
    private RectF thumbRect;
    private boolean locked;
    private PointerMoveListener pointerMoveListener;
    private PointF startCenter;
    /**
     * Smoothed outline points (midpoints of successive touches) mapped through the image matrix;
     * clipBitmapByPath rebuilds both paths from them.
     */
    private List<PointF> touchPoints;
    /**
     * Number of the shape asset under shape/path/ that clipBitmapByShape reads.
     */
    private int shapeIndex = 1;
    float offsetX;
    float offsetY;
    private float boundsMarginX;
    private float boundsMarginY;
    private Drawable zoomDrawable;
}
