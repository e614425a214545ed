/*
 * For photo counts 1 to 9, loads every template in each TemplateProvider group, applies it with
 * PuzzleTemplateApplier into a new PuzzleLoader, and checks the resulting PuzzleLayout. Its name
 * must match the item label, and it must have one cell per photo, all inside the 1000 px square,
 * with areas summing to the square's area. Every layout group and composite item must link cells
 * on both sides, and the counts of bars and photos must agree. The icon count for each group must
 * equal its template count.
 */
package com.ixvolix.newsticker.collagelib.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;

import app.editor.providers.IconProvider;
import app.editor.providers.TemplateProvider;
import app.gallery.models.JsonItem;

import com.ixvolix.newsticker.collagelib.DisplayScale;
import com.ixvolix.newsticker.collagelib.item.CompositeLayoutItem;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.item.LayoutGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTemplateApplierTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a 1000 px square collage, so template units are pixels
        DisplayScale.initMaxShowSize(1000, 1000);
    }

    /**
     * Every template of every photo count builds a puzzle whose cells tile the square, one cell a
     * photo, with every bar linked to cells on both of its sides; each group has one icon a
     * template.
     */
    @Test
    public void everyTemplateGroupBuildsATiledPuzzle() {
        for (int n = 1; n <= 9; n++) {
            List<JsonItem> group = TemplateProvider.getInstance(context).getGroup(n);
            // IconProvider is built for each count n, so icons and templates are compared group by
            // group.
            assertEquals("icons of group " + n, group.size(), new IconProvider(context, n).getCount());
            for (JsonItem item : group) {
                assertNotNull(item.getLabel(), item.getJson());
                // A new loader per template, so no cells or bars carry over from the previous
                // template.
                PuzzleLoader loader = new PuzzleLoader(context);
                new PuzzleTemplateApplier().apply(item.getJson(), loader);
                PuzzleLayout puzzle = loader.getPuzzle();

                assertEquals(item.getLabel(), puzzle.getTemplateName());
                assertEquals(item.getLabel(), n, puzzle.getImageLayouts().size());
                float area = 0;
                RectF rect = new RectF();
                for (ImageLayoutView cell : puzzle.getImageLayouts()) {
                    cell.getLocationRect(rect);
                    assertTrue(item.getLabel(), rect.left >= 0 && rect.top >= 0 && rect.right <= 1000 && rect.bottom <= 1000);
                    area += rect.width() * rect.height();
                }
                // A sum of 1,000,000 within 1, with every cell in bounds, shows the cells cover
                // the square only if none overlap; two columns split at 500 each give 500,000.
                assertEquals(item.getLabel(), 1000f * 1000f, area, 1f);
                // An empty side here would mean a bar linked to no cell: layout groups need left
                // and right items, and composite items need top and bottom items.
                for (LayoutGroup column : puzzle.getLayoutGroups()) {
                    assertFalse(item.getLabel(), column.getLeftItems().isEmpty());
                    assertFalse(item.getLabel(), column.getRightItems().isEmpty());
                }
                for (CompositeLayoutItem row : puzzle.getCompositeItems()) {
                    assertFalse(item.getLabel(), row.getBottomItems().isEmpty());
                    assertFalse(item.getLabel(), row.getTopItems().isEmpty());
                }
                // n cells need n-1 bars in total; for example, 3 photos give 2 layout groups and
                // composite items combined.
                assertEquals(item.getLabel(), n - 1, puzzle.getLayoutGroups().size() + puzzle.getCompositeItems().size());
            }
        }
    }
}
