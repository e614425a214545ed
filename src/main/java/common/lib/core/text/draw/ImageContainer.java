/*
 * Keeps a sticker's text and style and renders it with one TextPaint whose size is fixed at 36dp.
 * The text is split at newlines into lines of equal height. getBounds measures the widest line and
 * the stacked line heights, and getBorder adds room for the shadow. drawContent first applies the
 * typeface, colour and shadow to the paint, then draws the decorations, then the lines aligned
 * within the bounds.
 */
package common.lib.core.text.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Text of a text sticker with its typeface, colour, alignment and shadow. It lays the text out in
 * lines and draws it; ImageItem renders it into the sticker bitmap.
 */
public class ImageContainer {

    public enum TextAlign {LEFT, CENTER, RIGHT}

    /** Side the shadow falls to. The text editor's shadow bar maps its stops 0..9 by ordinal. */
    public enum ShadowPosition {NONE, CENTER, TOP, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM, LEFT, LEFT_TOP}

    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private boolean textEditable;
    private boolean autoFit;
    /**
     * There are five slots in setDecorations order, and drawContent draws them in this order, so
     * the background slot comes after the sides but is still drawn under the text.
     */
    private TextDecor[] decorations = new TextDecor[5];
    private Typeface typeface = Typeface.DEFAULT;
    private int typefaceIndex;
    private int textGravity;
    private int textColor = Color.WHITE;
    private TextAlign textAlign = TextAlign.CENTER;
    private ShadowPosition shadowPosition = ShadowPosition.NONE;

    public ImageContainer(Context context, String text) {
        this.context = context;
        // Null text is stored as empty, so lines() always returns at least one entry.
        this.text = text == null ? "" : text;
        paint.setTextSize(36 * context.getResources().getDisplayMetrics().density);
    }

    public Context getContext() {
        return context;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTextEditable(boolean textEditable) {
        this.textEditable = textEditable;
    }

    /** Decorations around the text: left, top, right, bottom and background; null for none. */
    public void setDecorations(TextDecor left, TextDecor top, TextDecor right, TextDecor bottom, TextDecor background) {
        decorations = new TextDecor[]{left, top, right, bottom, background};
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
    }

    public int getTypefaceIndex() {
        return typefaceIndex;
    }

    public void setTypefaceIndex(int typefaceIndex) {
        this.typefaceIndex = typefaceIndex;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public TextAlign getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
    }

    public ShadowPosition getPaintShadowLayer() {
        return shadowPosition;
    }

    public ShadowPosition getShadowPosition() {
        return shadowPosition;
    }

    public void setPaintShadowLayer(ShadowPosition shadowPosition) {
        this.shadowPosition = shadowPosition == null ? ShadowPosition.NONE : shadowPosition;
    }

    private String[] lines() {
        // Limit -1 keeps trailing empty lines, so "a\n" gives two lines and the bounds leave room
        // for the blank one.
        return text.split("\n", -1);
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this difference is the full line height.
        return fm.descent - fm.ascent;
    }

    private void preparePaint() {
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        // Radius and offset both equal a tenth of the text size: at 72px, a RIGHT_BOTTOM shadow
        // has radius 7.2 and offset (7.2, 7.2), in translucent black.
        float r = shadowRadius();
        float[] d = shadowOffset(shadowPosition, r);
        if (shadowPosition == ShadowPosition.NONE) {
            paint.clearShadowLayer();
        } else {
            paint.setShadowLayer(r, d[0], d[1], 0xAA000000);
        }
    }

    private float shadowRadius() {
        return paint.getTextSize() / 10f;
    }

    /** Shadow offset (dx, dy) toward the named side; CENTER and NONE have none. */
    public static float[] shadowOffset(ShadowPosition position, float distance) {
        switch (position) {
            case TOP: return new float[]{0, -distance};
            case RIGHT_TOP: return new float[]{distance, -distance};
            case RIGHT: return new float[]{distance, 0};
            case RIGHT_BOTTOM: return new float[]{distance, distance};
            case BOTTOM: return new float[]{0, distance};
            case LEFT_BOTTOM: return new float[]{-distance, distance};
            case LEFT: return new float[]{-distance, 0};
            case LEFT_TOP: return new float[]{-distance, -distance};
            default: return new float[]{0, 0};
        }
    }

    /** Size of the laid-out lines, at (0, 0). */
    public Rect getBounds() {
        // Measuring uses the current typeface, since glyph widths depend on it.
        paint.setTypeface(typeface);
        float width = 0;
        for (String line : lines()) {
            width = Math.max(width, paint.measureText(line));
        }
        return new Rect(0, 0, (int) Math.ceil(width), (int) Math.ceil(lineHeight() * lines().length));
    }

    /** The bounds grown by the room the shadow and decorations need. */
    public Rect getBorder() {
        Rect border = getBounds();
        // The margin is three shadow radii: with 72px text it is ceil(21.6) = 22, so 200 x 90
        // bounds become a 244 x 134 border that starts at (0, 0).
        int margin = (int) Math.ceil(shadowRadius() * 3);
        border.inset(-margin, -margin);
        border.offsetTo(0, 0);
        return border;
    }

    /** Draws the lines with their top-left corner at (x, y). */
    public void drawContent(Canvas canvas, int x, int y) {
        // The paint is prepared first so that the bounds and line widths below use the current
        // typeface.
        preparePaint();
        Rect bounds = getBounds();
        for (TextDecor decor : decorations) {
            if (decor != null) {
                // Every decoration gets the same text rect, placed at (x, y), and all of them are
                // drawn before the text so they lie beneath it.
                decor.draw(canvas, new Rect(x, y, x + bounds.width(), y + bounds.height()));
            }
        }
        float lineHeight = lineHeight();
        // Starting the baseline at y minus the ascent puts the top of the first line at y.
        float baseline = y - paint.getFontMetrics().ascent;
        for (String line : lines()) {
            float w = paint.measureText(line);
            float left = x;
            if (textAlign == TextAlign.CENTER) {
                // With bounds 200 wide and a 120px line, centring gives left = x + 40 and right
                // alignment gives x + 80.
                left = x + (bounds.width() - w) / 2f;
            } else if (textAlign == TextAlign.RIGHT) {
                left = x + bounds.width() - w;
            }
            canvas.drawText(line, left, baseline, paint);
            baseline += lineHeight;
        }
    }

    public void release() {
        // Drops the decoration references by resetting the array to five empty slots.
        decorations = new TextDecor[5];
    }
}
