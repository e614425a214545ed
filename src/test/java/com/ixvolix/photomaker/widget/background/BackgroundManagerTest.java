/*
 * Checks the home page and colour lists that BackgroundManager builds for the square picker
 * (getInstance with true) and the collage picker (false). Labels are compared with string
 * resources, and colour counts with the listing of the "newbackgroud/color" asset folder, so the
 * test follows changes to those assets.
 */
package com.ixvolix.photomaker.widget.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.gallery.models.GradientItem;
import app.gallery.models.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class BackgroundManagerTest {

    /**
     * Collects the home list labels in display order.
     */
    private static List<String> homeLabels(BackgroundManager manager) {
        List<String> labels = new ArrayList<>();
        for (ImageItem item : manager.getHomeList()) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    /**
     * The square picker counts white and black before blur, mosaic, double blur and gradient, and
     * then lists the colour files after those two; the collage picker has neither.
     */
    @Test
    public void squareListsWhiteAndBlackOnceOnTheHomePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The number of colour files shipped as assets.
        int colourFiles = context.getAssets().list("newbackgroud/color").length;
        BackgroundManager square = BackgroundManager.getInstance(context, true);
        List<String> labels = homeLabels(square);
        // Index 5 is the gradient entry, found again by its label through findByKey.
        assertEquals(6, labels.size());
        assertEquals(context.getString(com.ixvolix.photomaker.R.string.white), labels.get(0));
        assertEquals(context.getString(com.ixvolix.photomaker.R.string.blur), labels.get(2));
        assertEquals(context.getString(com.ixvolix.photomaker.R.string.mosaic), labels.get(3));
        assertTrue(square.findByKey(labels.get(5)) instanceof GradientItem);
        // Two fewer than the files, since those two are counted on the home page instead.
        assertEquals(colourFiles - 2, square.countByType(BackgroundType.COLOR));
        // The first colour entry for the square picker is labelled "3", while the collage picker's
        // starts at "1".
        assertEquals("3", square.getByType(0, BackgroundType.COLOR).getLabel());
        // Source index 0 is the blur icon, although home index 0 is white.
        assertEquals("backgrounds/icon/blur.png", ((ImageItem) square.getSourceAt(0)).getPath());

        BackgroundManager collage = BackgroundManager.getInstance(context, false);
        // The collage home page equals entries 2 to 5 of the square one, without white and black.
        assertEquals(labels.subList(2, 6), homeLabels(collage));
        // The collage picker counts every colour file.
        assertEquals(colourFiles, collage.countByType(BackgroundType.COLOR));
        assertEquals("1", collage.getByType(0, BackgroundType.COLOR).getLabel());
    }
}
