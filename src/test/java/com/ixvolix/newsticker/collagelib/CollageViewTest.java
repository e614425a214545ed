/*
 * Tests dragging the dividers of a 1000x1000 CollageView, with DisplayScale set so that template
 * units equal pixels. show applies a JSON template through PuzzleTemplateApplier into a
 * PuzzleLoader, gives the resulting puzzle to the view, and then measures and lays out the view.
 * The tests send touch sequences and compare each cell's location rect. They cover a bar dragged
 * twice, a drag refused because it would crush a cell, and a weighted line stopped at its max.
 */
package com.ixvolix.newsticker.collagelib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.editor.providers.TemplateProvider;

import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.layout.PuzzleLayout;
import com.ixvolix.newsticker.collagelib.layout.PuzzleLoader;
import com.ixvolix.newsticker.collagelib.layout.PuzzleTemplateApplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {

    private Context context;
    private CollageView collageView;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before the view is created, so template coordinates 0..1000 map onto the 1000 px
        // view in every test.
        DisplayScale.initMaxShowSize(1000, 1000);
        collageView = new CollageView(context, null);
    }

    private PuzzleLayout show(JSONObject template) {
        PuzzleLoader loader = new PuzzleLoader(context);
        new PuzzleTemplateApplier().apply(template, loader);
        PuzzleLayout puzzle = loader.getPuzzle();
        // The puzzle is set before measure and layout, so the view is sized with the puzzle
        // already in place.
        collageView.setLayoutPuzzle(puzzle);
        collageView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        collageView.layout(0, 0, 1000, 1000);
        return puzzle;
    }

    /** The two-photo template shown first: two columns split at x = 500. */
    private PuzzleLayout showTwoColumns() {
        // Group 2 holds the two-photo templates; its first item is the one these tests expect to
        // split at x=500.
        return show(TemplateProvider.getInstance(context).getGroup(2).get(0).getJson());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        collageView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Copies the cell's current rect into a new RectF; RectF equality compares all four edges
     * exactly.
     */
    private static RectF rectOf(ImageLayoutView cell) {
        RectF rect = new RectF();
        cell.getLocationRect(rect);
        return rect;
    }

    /** The bar moves with the cells, so a second drag grabs it where the first one left it. */
    @Test
    public void aSecondDragGrabsTheBarWhereTheFirstLeftIt() {
        PuzzleLayout puzzle = showTwoColumns();
        ImageLayoutView left = puzzle.getImageLayouts().get(0);
        ImageLayoutView right = puzzle.getImageLayouts().get(1);

        // A down on the bar at x=500 and a move of +60 widen the left cell to 560 and move the
        // right cell's left edge to 560; the second drag starts at 560, where the bar now sits,
        // and moves -100 to 460.
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 560, 500);
        touch(MotionEvent.ACTION_UP, 560, 500);

        assertEquals(new RectF(0, 0, 560, 1000), rectOf(left));
        assertEquals(new RectF(560, 0, 1000, 1000), rectOf(right));
        touch(MotionEvent.ACTION_DOWN, 560, 500);
        touch(MotionEvent.ACTION_MOVE, 460, 500);
        touch(MotionEvent.ACTION_UP, 460, 500);
        assertEquals(new RectF(0, 0, 460, 1000), rectOf(left));
        assertEquals(new RectF(460, 0, 1000, 1000), rectOf(right));
    }

    @Test
    public void aDragThatWouldCrushACellMovesNothing() {
        PuzzleLayout puzzle = showTwoColumns();
        ImageLayoutView left = puzzle.getImageLayouts().get(0);
        ImageLayoutView right = puzzle.getImageLayouts().get(1);

        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // Moving the bar to 980 would leave the right cell 20 px wide; the drag is refused
        // entirely rather than clamped, so both cells keep their split at 500.
        touch(MotionEvent.ACTION_MOVE, 980, 500);
        touch(MotionEvent.ACTION_UP, 980, 500);

        assertEquals(new RectF(0, 0, 500, 1000), rectOf(left));
        assertEquals(new RectF(500, 0, 1000, 1000), rectOf(right));
    }

    /**
     * Two polygon cells share a weighted line; dragging its border reshapes both, and the line
     * stops at the end of its range.
     */
    @Test
    public void borderDragMovesTheSharedLineWithinItsRange() throws Exception {
        // Four outer lines, a vertical weighted line mid at x=500 limited to 300..700, two shaped
        // cells that share mid as a side, and a drag border spanning 470..530 by 400..600 bound to
        // mid; the down at (500,500) falls inside that border.
        JSONObject template = new JSONObject("{\"name\":\"lines\","
                + "\"lines\":[{\"name\":\"top\",\"rect\":[0,0,1000,0]},{\"name\":\"bottom\",\"rect\":[0,1000,1000,1000]},"
                + "{\"name\":\"left\",\"rect\":[0,0,0,1000]},{\"name\":\"right\",\"rect\":[1000,0,1000,1000]}],"
                + "\"weighted_lines\":[{\"name\":\"mid\",\"rect\":[500,0,500,1000],\"horizontal\":false,\"min\":300,\"max\":700}],"
                + "\"images\":[{\"name\":\"a\",\"rect\":[0,0,500,1000],\"shaped\":true,\"type\":\"lines\",\"lines\":\"left,top,mid,bottom\"},"
                + "{\"name\":\"b\",\"rect\":[500,0,1000,1000],\"shaped\":true,\"type\":\"lines\",\"lines\":\"mid,top,right,bottom\"}],"
                + "\"borders\":[{\"name\":\"drag\",\"rect\":[470,400,530,600],\"line\":\"mid\"}]}");
        PuzzleLayout puzzle = show(template);
        ImageLayoutView a = puzzle.getImageLayouts().get(0);
        ImageLayoutView b = puzzle.getImageLayouts().get(1);

        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // A +100 move puts mid at 600, inside its range; the cells are checked before the up,
        // which shows they follow the drag as it happens.
        touch(MotionEvent.ACTION_MOVE, 600, 500);
        assertEquals(new RectF(0, 0, 600, 1000), rectOf(a));
        assertEquals(new RectF(600, 0, 1000, 1000), rectOf(b));

        // The move asks for 900, above the max of 700, so mid stops at 700 and the cells split
        // there.
        touch(MotionEvent.ACTION_MOVE, 900, 500);
        touch(MotionEvent.ACTION_UP, 900, 500);
        assertEquals(new RectF(0, 0, 700, 1000), rectOf(a));
        assertEquals(new RectF(700, 0, 1000, 1000), rectOf(b));
    }
}
