/*
 * Keeps an ordered list of StickerItems drawn bottom to top, with one selectedItem that the
 * ImageTransformPanel decorates with handles. onDown chooses a handle of the selection or the
 * topmost sticker under the finger and sets mode. onMove then translates, scales and rotates about
 * the sticker centre from the handle, or pinches with two fingers. onUp reports a tap or an edit
 * to the StickerCallBack. Removal takes two steps: a handle tap only records curRemoveSticker and
 * notifies the callback, and removeCurSticker later removes it.
 */
package com.ixvolix.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.photo.canvas.ImageItem;
import app.sticker.Sticker;
import app.sticker.StickerItem;
import app.sticker.panel.ImageTransformPanel;
import app.sticker.panel.StickerCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer that holds stickers over a photo. A sticker is dragged with one finger, zoomed
 * and rotated by its bottom-right handle or with two fingers, deleted by its top-left handle, and
 * copied (bitmap) or edited (text) by its top-right handle. Events go to the StickerCallBack.
 */
public class StickerCanvasView extends View {
    /**
     * DRAG moves the sticker, ZOOM_HANDLE scales and rotates it about its centre from the corner
     * handle, and PINCH does the same with two fingers.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_HANDLE = 2;
    private static final int MODE_PINCH = 3;

    /**
     * List order is drawing order: later entries are drawn on top and hit first.
     */
    protected final List<StickerItem> stickers = new ArrayList<>();
    protected StickerItem selectedItem;
    protected ImageTransformPanel transformPanel;
    protected StickerCallBack stickerCallBack;
    /**
     * The sticker marked by a delete or copy-or-edit handle tap, kept until removeCurSticker runs.
     */
    private Sticker curRemoveSticker;
    private boolean touchResult = true;

    private int mode = MODE_NONE;
    /**
     * Set once a drag passes the touch slop or any scale or rotate is applied. onUp uses it to
     * tell an edit from a tap.
     */
    private boolean transformed;
    /**
     * lastX and lastY hold the previous finger position for drag deltas; lastDistance and
     * lastAngle hold the previous span and angle for scale and rotate.
     */
    private float lastX, lastY;
    private float lastDistance, lastAngle;
    private float touchSlop;

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCanvas();
    }

    public void setupCanvas() {
        // Created only once, so repeated initCanvas calls keep the same panel.
        if (transformPanel == null) {
            transformPanel = new ImageTransformPanel(getContext());
        }
        // 3 dp in pixels. A drag shorter than this moves nothing and can still end as a tap.
        touchSlop = 3 * getResources().getDisplayMetrics().density;
    }

    public void initCanvas() {
        setupCanvas();
    }

    public void setStickerCallBack(StickerCallBack callBack) {
        this.stickerCallBack = callBack;
    }

    public ImageTransformPanel getImageTransformPanel() {
        return transformPanel;
    }

    /**
     * Adds a sticker placed by base (kept as its flip matrix, moved later by the editors),
     * translate and scale, and selects it.
     */
    public void addSticker(Sticker sticker, Matrix base, Matrix translate, Matrix scale, boolean brush) {
        StickerItem item = new StickerItem(sticker);
        // A copy of base is stored, so later changes to the caller's matrix do not affect the
        // sticker.
        item.setFlipMatrix(new Matrix(base));
        item.concatTranslation(translate);
        item.concatScale(scale);
        stickers.add(item);
        selectedItem = item;
        transformPanel.enabled = true;
        invalidate();
    }

    public void addLayer(Sticker sticker, Matrix base, Matrix translate, Matrix scale, boolean brush) {
        addSticker(sticker, base, translate, scale, brush);
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    public void focusLastSticker() {
        if (!stickers.isEmpty()) {
            selectedItem = stickers.get(stickers.size() - 1);
            transformPanel.enabled = true;
        }
        invalidate();
    }

    public void refreshFocus() {
        invalidate();
    }

    public void refreshStickers() {
        invalidate();
    }

    public void refreshLayers() {
        invalidate();
    }

    public void updateStickers() {
        invalidate();
    }

    public void updateCanvas() {
        invalidate();
    }

    public void redrawCanvas() {
        invalidate();
    }

    public void clearSelection() {
        selectedItem = null;
        transformPanel.enabled = false;
        invalidate();
    }

    public void clearSelected() {
        clearSelection();
    }

    public void cancelSelected() {
        clearSelection();
    }

    public Sticker getCurRemoveSticker() {
        return curRemoveSticker;
    }

    public void removeCurSticker() {
        // Searches from the top and removes at most one entry: the topmost one holding that same
        // Sticker object.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).getSticker() == curRemoveSticker) {
                stickers.remove(i);
                break;
            }
        }
        curRemoveSticker = null;
        // The selection is cleared even when no sticker was removed.
        clearSelection();
    }

    /** false: touches that hit no sticker fall through to the views below. */
    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    public void updateCurStickerSize(int width, int height) {
        if (selectedItem != null) {
            // Sets the local size that centerOf uses to find the sticker's centre.
            selectedItem.width = width;
            selectedItem.height = height;
        }
        invalidate();
    }

    /** Every visible sticker drawn on a transparent bitmap of the view's size; null before layout. */
    public Bitmap getResultBitmap() {
        // Bitmap.createBitmap throws for a zero width or height, hence this check.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (StickerItem item : stickers) {
            // Only the stickers are drawn here, without the panel's handles.
            item.drawSticker(canvas);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : stickers) {
            item.drawSticker(canvas);
        }
        // The contains check keeps handles off a selected sticker that has since been removed from
        // the list.
        if (selectedItem != null && transformPanel.enabled && stickers.contains(selectedItem)) {
            transformPanel.draw(canvas, selectedItem);
        }
    }

    private StickerItem findItemAt(float x, float y) {
        // Checks from the top, so overlapping stickers resolve to the one drawn last. Invisible
        // items are skipped.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerItem item = stickers.get(i);
            if (item.visible && item.containsPoint(x, y)) {
                return item;
            }
        }
        return null;
    }

    private float[] centerOf(StickerItem item) {
        // The local centre mapped through the sticker's full matrix gives its screen centre, the
        // pivot for handle zoom.
        float[] c = {item.width / 2f, item.height / 2f};
        item.buildMatrix().mapPoints(c);
        return c;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the second finger comes down while a sticker is
                // selected; a third finger does not restart it.
                if (selectedItem != null && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event, x, y);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch, and the remaining finger does not resume
                // dragging because mode becomes NONE.
                if (mode == MODE_PINCH) {
                    mode = MODE_NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                onUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private boolean onDown(float x, float y) {
        // Gesture state is reset on every new touch.
        mode = MODE_NONE;
        transformed = false;
        lastX = x;
        lastY = y;
        // Handles are tested before stickers, so a handle lying over another sticker takes the
        // touch.
        if (selectedItem != null && transformPanel.enabled) {
            int handle = transformPanel.findHandle(selectedItem, x, y);
            Sticker sticker = selectedItem.getSticker();
            if (handle == ImageTransformPanel.HANDLE_DELETE) {
                // Only marks the sticker; removing it is left to whoever calls removeCurSticker.
                curRemoveSticker = sticker;
                if (stickerCallBack != null) {
                    stickerCallBack.onStickerRemoved();
                    stickerCallBack.onStickerRemove();
                }
                invalidate();
                return true;
            } else if (handle == ImageTransformPanel.HANDLE_COPY_OR_EDIT) {
                // For an ImageItem this handle marks the sticker as a delete does and sends the
                // deleted and updated callbacks. Other stickers are not marked and get the reset
                // and copy callbacks.
                if (sticker instanceof ImageItem) {
                    curRemoveSticker = sticker;
                    if (stickerCallBack != null) {
                        stickerCallBack.onImageStickerDeleted();
                        stickerCallBack.onStickerUpdated();
                    }
                } else if (stickerCallBack != null) {
                    stickerCallBack.onStickerReset();
                    stickerCallBack.onStickerCopy();
                }
                invalidate();
                return true;
            } else if (handle == ImageTransformPanel.HANDLE_ZOOM) {
                mode = MODE_ZOOM_HANDLE;
                float[] c = centerOf(selectedItem);
                // The start span and angle from the sticker centre to the finger. For example, a
                // finger 100 px right of the centre gives distance 100 and angle 0.
                lastDistance = distance(c[0], c[1], x, y);
                lastAngle = angle(c[0], c[1], x, y);
                return true;
            }
        }
        // A touch away from the selection's handles can select another sticker and starts a drag
        // on it.
        StickerItem hit = findItemAt(x, y);
        if (hit != null) {
            selectedItem = hit;
            transformPanel.enabled = true;
            mode = MODE_DRAG;
            if (stickerCallBack != null) {
                stickerCallBack.onStickerTouched(hit.getSticker());
                stickerCallBack.onStickerChanged(hit.getSticker());
            }
            invalidate();
            return true;
        }
        // selectedItem is left unchanged here; only the callbacks hear about the blank touch.
        if (stickerCallBack != null) {
            stickerCallBack.onStickerDeselected();
            stickerCallBack.onStickersDeselected();
            stickerCallBack.onBlankTouched();
        }
        invalidate();
        // Returning false lets the touch fall through to views below, and no further events of
        // this gesture reach this view.
        return touchResult;
    }

    private void onMove(MotionEvent event, float x, float y) {
        if (selectedItem == null) {
            return;
        }
        if (mode == MODE_DRAG) {
            float dx = x - lastX;
            float dy = y - lastY;
            // Ignores small jitter until the finger is a slop away from the down point. After
            // that, every move applies.
            if (!transformed && Math.hypot(dx, dy) < touchSlop) {
                return;
            }
            Matrix m = new Matrix();
            m.postTranslate(dx, dy);
            // lastX and lastY advance only when a move is applied, so moves below the slop add up
            // until it is passed.
            selectedItem.concatTranslation(m);
            transformed = true;
            lastX = x;
            lastY = y;
        } else if (mode == MODE_ZOOM_HANDLE) {
            float[] c = centerOf(selectedItem);
            scaleAndRotate(distance(c[0], c[1], x, y), angle(c[0], c[1], x, y));
        } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
            scaleAndRotate(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                    angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
        }
        invalidate();
    }

    private void scaleAndRotate(float newDistance, float newAngle) {
        // Skipped when either span is zero, which avoids dividing by zero or collapsing to scale
        // 0. For example, a span going from 100 to 150 scales by 1.5, and an angle going from 0 to
        // 30 degrees rotates by 30.
        if (lastDistance > 0 && newDistance > 0) {
            float s = newDistance / lastDistance;
            Matrix scale = new Matrix();
            scale.postScale(s, s);
            selectedItem.concatScale(scale);
        }
        Matrix rotate = new Matrix();
        rotate.postRotate(newAngle - lastAngle);
        selectedItem.concatRotate(rotate);
        // Stored so that each move applies only the change since the previous one.
        lastDistance = newDistance;
        lastAngle = newAngle;
        transformed = true;
    }

    private void onUp() {
        if (selectedItem != null && stickerCallBack != null) {
            Sticker sticker = selectedItem.getSticker();
            // A transformed gesture is reported as an edit, and an untransformed drag-mode touch
            // as a tap. Handle taps leave mode NONE and nothing transformed, so they report
            // neither.
            if (transformed) {
                stickerCallBack.onStickerFocused(sticker);
                stickerCallBack.onStickerEdited(sticker);
            } else if (mode == MODE_DRAG) {
                stickerCallBack.onStickerSelected(sticker);
                stickerCallBack.onStickerClicked(sticker);
            }
        }
        mode = MODE_NONE;
        invalidate();
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Degrees from -180 to 180. Screen y points down, so positive angles turn clockwise.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
