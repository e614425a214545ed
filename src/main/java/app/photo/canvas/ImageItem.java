/*
 * Renders an ImageContainer's content once into a padded offscreen bitmap, then draws that bitmap
 * as a sticker on the canvas. renderToBitmap must run before draw shows anything and before
 * getWidth or getHeight report a nonzero size. release frees both the container and the rendered
 * bitmap.
 */
package app.photo.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import common.lib.core.text.draw.ImageContainer;
import app.sticker.Sticker;

import com.ixvolix.photomaker.R;

public class ImageItem extends Sticker {

    private ImageContainer container;
    private Bitmap renderedBitmap;
    /**
     * The constructor overwrites this with the show_text_padding dimension, in pixels and
     * truncated to an int; it is added on each side of the border.
     */
    private int padding = 50;

    public ImageItem(ImageContainer container, int drawableResId) {
        super(drawableResId);
        this.container = container;
        padding = (int) container.getContext().getResources().getDimension(R.dimen.show_text_padding);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (renderedBitmap != null) {
            // Copies the sticker's matrix so the extra scale below leaves the inherited transform
            // unchanged. The rendered bitmap is shrunk uniformly by the smaller ratio so it fits
            // inside the sticker bitmap's size. For example, a 200x100 sticker bitmap and a
            // 400x100 rendered bitmap give ratios 0.5 and 1, so both axes scale by 0.5.
            Matrix matrix = new Matrix(this.matrix);
            if (bitmap != null) {
                float scaleX = (float) bitmap.getWidth() / renderedBitmap.getWidth();
                float scaleY = (float) bitmap.getHeight() / renderedBitmap.getHeight();
                scaleX = (scaleX < scaleY) ? scaleX : scaleY;
                matrix.postScale(scaleX, scaleX);
            }
            Paint pnt = new Paint();
            pnt.setAlpha(this.alpha);
            pnt.setAntiAlias(true);
            if (this.renderedBitmap != null)
                canvas.drawBitmap(this.renderedBitmap, matrix, pnt);
        }
    }

    @Override
    public int getHeight() {
        return (renderedBitmap != null) ? renderedBitmap.getHeight() : 0;
    }

    @Override
    public int getWidth() {
        return (renderedBitmap != null) ? renderedBitmap.getWidth() : 0;
    }

    public ImageContainer getContainer() {
        return container;
    }

    public void release() {
        if (this.container != null) {
            this.container.release();
            if (this.renderedBitmap != null && renderedBitmap.isRecycled() == false)
                this.renderedBitmap.recycle();
            this.renderedBitmap = null;
        }
    }

    public void renderToBitmap() {

        int width = container.getBorder().width();
        int height = container.getBorder().height();

        int imageWidth = container.getBounds().width();
        int imageHeight = container.getBounds().height();

        // Example: a 300x100 border with padding 50 gives a 400x200 bitmap, and content bounds of
        // 280x80 then get offsets of 60 and 60.
        width = width + padding * 2;
        height = height + padding * 2;

        // Center the content inside the padded bitmap.
        int offsetX = (width - imageWidth) / 2;
        int offsetY = (height - imageHeight) / 2;

        // If the padded size is zero or negative, no bitmap is created and renderedBitmap keeps its
        // previous value.
        if (width > 0 && height > 0) {
            renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            if (renderedBitmap != null) {
                Canvas canvas = new Canvas(renderedBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                container.drawContent(canvas, offsetX, offsetY);
            }
        }
    }
}
