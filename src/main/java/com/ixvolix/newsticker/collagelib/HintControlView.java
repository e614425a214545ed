/*
 * On each draw, reads the puzzle's composite items, layout groups and borders and paints a rounded
 * blue bar at the centre of each one's location rectangle. In ALL state every one of them gets a
 * handle. In SINGLE state with a cell set, only composite items and groups that list that cell on
 * one of their sides get one, and borders get none. The setters only store state and invalidate.
 */
package com.ixvolix.newsticker.collagelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ixvolix.newsticker.collagelib.item.Border;
import com.ixvolix.newsticker.collagelib.item.CompositeLayoutItem;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.item.LayoutGroup;
import com.ixvolix.newsticker.collagelib.layout.PuzzleLayout;

/**
 * Shows a small drag handle in the middle of each bar and border that can be dragged: all of
 * them, or with one cell selected only those next to it. Draws only; touches pass through.
 */
public class HintControlView extends View {

    public enum ZoomState {
        ALL,
        SINGLE
    }

    private final PuzzleLayout puzzle;
    private ZoomState state = ZoomState.ALL;
    private ImageLayoutView imageLayout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The long and short sides of a handle: 24 dp and 5 dp.
     */
    private final float handleLength;
    private final float handleThickness;

    public HintControlView(Context context, PuzzleLayout puzzle) {
        super(context);
        this.puzzle = puzzle;
        float density = context.getResources().getDisplayMetrics().density;
        handleLength = 24 * density;
        handleThickness = 5 * density;
        paint.setColor(Color.parseColor("#4285F4"));
        setClickable(false);
        setFocusable(false);
    }

    public void setHintControlState(ZoomState state) {
        this.state = state;
        invalidate();
    }

    public void setControlVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void setImageLayout(ImageLayoutView imageLayout) {
        this.imageLayout = imageLayout;
        invalidate();
    }

    /**
     * Only redraws; the scale is not used, because locations are read from the puzzle at draw
     * time.
     */
    public void scaleWidth(float scale) {
        invalidate();
    }

    public void scaleHeight(float scale) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzle == null) {
            return;
        }
        for (CompositeLayoutItem rowBar : puzzle.getCompositeItems()) {
            if (shows(rowBar.getBottomItems().contains(imageLayout) || rowBar.getTopItems().contains(imageLayout))) {
                rowBar.getLocationRect(rect);
                // Composite items get horizontal handles and layout groups get vertical ones.
                drawHandle(canvas, rect.centerX(), rect.centerY(), true);
            }
        }
        for (LayoutGroup column : puzzle.getLayoutGroups()) {
            if (shows(column.getLeftItems().contains(imageLayout) || column.getRightItems().contains(imageLayout))) {
                column.getLocationRect(rect);
                drawHandle(canvas, rect.centerX(), rect.centerY(), false);
            }
        }
        if (state == ZoomState.ALL) {
            for (Border border : puzzle.getBorders()) {
                border.getLocationRect(rect);
                // A border's orientation comes from its shape: a rectangle wider than tall gives a
                // horizontal handle.
                drawHandle(canvas, rect.centerX(), rect.centerY(), rect.width() > rect.height());
            }
        }
    }

    private boolean shows(boolean nextToSelected) {
        // With no cell set, SINGLE behaves like ALL for composite items and groups.
        return state == ZoomState.ALL || imageLayout == null || nextToSelected;
    }

    private void drawHandle(Canvas canvas, float cx, float cy, boolean horizontal) {
        // At density 2 a horizontal handle is 48 x 10 px around the centre, with a 5 px corner
        // radius, which makes the ends fully round.
        float halfW = (horizontal ? handleLength : handleThickness) / 2;
        float halfH = (horizontal ? handleThickness : handleLength) / 2;
        canvas.drawRoundRect(new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH),
                handleThickness / 2, handleThickness / 2, paint);
    }
}
