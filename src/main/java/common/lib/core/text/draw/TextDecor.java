package common.lib.core.text.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Something drawn beside or behind the text of an ImageContainer.
 */
public abstract class TextDecor {

    /** Draws the decoration for text laid out in textBounds. */
    public abstract void draw(Canvas canvas, Rect textBounds);

    /**
     * A drawable placed relative to the text: the rect's values are in units of the text height,
     * measured from the text's top-left corner.
     */
    public static class DrawableDecor extends TextDecor {
        private final ImageContainer container;
        private final Drawable drawable;
        private final RectF place;

        public DrawableDecor(ImageContainer container, Drawable drawable, RectF place) {
            this.container = container;
            this.drawable = drawable;
            this.place = place;
        }

        @Override
        public void draw(Canvas canvas, Rect textBounds) {
            if (drawable == null) {
                return;
            }
            int h = textBounds.height();
            drawable.setBounds((int) (textBounds.left + place.left * h), (int) (textBounds.top + place.top * h),
                    (int) (textBounds.left + place.right * h), (int) (textBounds.top + place.bottom * h));
            drawable.draw(canvas);
        }
    }
}
