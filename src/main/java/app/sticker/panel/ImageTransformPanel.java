package app.sticker.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.sticker.StickerItem;

import com.ixvolix.photomaker.R;

/**
 * Frame and handles drawn around the selected sticker: delete at the top-left corner, copy (bitmap
 * stickers) or edit (text stickers) at the top-right, zoom/rotate at the bottom-right.
 */
public class ImageTransformPanel {
    public static final int HANDLE_NONE = 0;
    public static final int HANDLE_DELETE = 1;
    public static final int HANDLE_COPY_OR_EDIT = 2;
    public static final int HANDLE_ZOOM = 3;

    /** True while a sticker is selected and the panel is shown around it. */
    public boolean enabled = false;
    /** True for bitmap stickers (copy handle), false for text stickers (edit handle). */
    public boolean bitmapLayerMode = false;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float handleSize;
    private Bitmap deleteIcon, copyIcon, editIcon, zoomIcon;

    public ImageTransformPanel(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        handleSize = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete);
        copyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_copy);
        editIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit);
        zoomIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_zoom);
    }

    public void setBitmapMode(boolean bitmapMode) {
        this.bitmapLayerMode = bitmapMode;
    }

    public void setBitmapLayerMode(boolean bitmapLayerMode) {
        this.bitmapLayerMode = bitmapLayerMode;
    }

    /** Corners of the item on the canvas: top-left, top-right, bottom-right, bottom-left (x,y pairs). */
    public static float[] corners(StickerItem item) {
        float[] pts = {0, 0, item.width, 0, item.width, item.height, 0, item.height};
        item.buildMatrix().mapPoints(pts);
        return pts;
    }

    public void draw(Canvas canvas, StickerItem item) {
        float[] c = corners(item);
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        frame.lineTo(c[2], c[3]);
        frame.lineTo(c[4], c[5]);
        frame.lineTo(c[6], c[7]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        drawIcon(canvas, deleteIcon, c[0], c[1]);
        drawIcon(canvas, bitmapLayerMode ? copyIcon : editIcon, c[2], c[3]);
        drawIcon(canvas, zoomIcon, c[4], c[5]);
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float cx, float cy) {
        if (icon == null) {
            return;
        }
        float r = handleSize / 2;
        canvas.drawBitmap(icon, null, new RectF(cx - r, cy - r, cx + r, cy + r), iconPaint);
    }

    /** Which handle of the item lies under (x, y); HANDLE_NONE if none. */
    public int findHandle(StickerItem item, float x, float y) {
        float[] c = corners(item);
        float reach = handleSize * 0.75f;
        if (Math.hypot(x - c[0], y - c[1]) <= reach) return HANDLE_DELETE;
        if (Math.hypot(x - c[2], y - c[3]) <= reach) return HANDLE_COPY_OR_EDIT;
        if (Math.hypot(x - c[4], y - c[5]) <= reach) return HANDLE_ZOOM;
        return HANDLE_NONE;
    }
}
