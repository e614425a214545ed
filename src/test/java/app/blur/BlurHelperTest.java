/*
 * Tests BlurHelper's filtering, the order in which a group runs its filters, stack blur, and the
 * pixelate-and-recolour options, all on small bitmaps drawn with native graphics. Work the helper
 * gives its executor runs on the calling thread, and results posted to the main looper are
 * delivered by idling that looper, so each call has finished before its assertions run.
 */
package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.blur.stack.StackBlur;
import app.blur.task.FilterFactory;
import app.blur.task.FilterType;
import app.blur.task.filter.BlurOptions;
import app.gpu.callback.BitmapResultCallback;
import lib.core.editor.gpu.filter.image.core.group.Filter;
import lib.core.editor.gpu.filter.image.core.group.GroupFilter;
import lib.core.editor.gpu.filter.image.core.level.LevelFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurHelperTest {

    @Before
    public void runInline() {
        // The executor is static, so it is replaced before each test and the filter work runs
        // inline.
        BlurHelper.executor = Runnable::run;
    }

    private static Bitmap photo() {
        // An 8 x 8 gradient in which each pixel has different values; for example pixel (3, 3) is
        // rgb(90, 130, 140).
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 30, 100 + y * 10, 200 - x * 20));
            }
        }
        return bitmap;
    }

    /**
     * Expects exactly two callbacks and returns the second bitmap delivered; when that bitmap is
     * not null it must be a different object from the first, and onBitmap must arrive on the main
     * thread.
     */
    private static Bitmap filtered(Bitmap src, Filter filter) {
        List<Bitmap> out = new ArrayList<>();
        BlurHelper.applyFilter(src, filter, new BitmapResultCallback() {
            @Override
            public void onFilteredBitmap(Bitmap filtered) {
                out.add(filtered);
            }

            @Override
            public void onBitmap(Bitmap filtered) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                out.add(filtered);
            }
        });
        // Delivers the callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, out.size());
        if (out.get(1) != null) {
            assertNotSame(out.get(0), out.get(1));
        }
        return out.get(1);
    }

    /**
     * LevelFilter takes its strength through setLevel, which scales the change made by its curve;
     * the other filters take theirs as intensity. Each filter then gets apply. The cast only works
     * because createFilter returns a GroupFilter for these types.
     */
    private static Filter withStrength(FilterType type, float strength) {
        GroupFilter group = (GroupFilter) FilterFactory.createFilter(RuntimeEnvironment.getApplication(), type);
        for (Filter f : group.getFilters()) {
            if (f instanceof LevelFilter) {
                ((LevelFilter) f).setLevel(strength);
            } else {
                f.setIntensity(strength);
            }
            f.apply();
        }
        return group;
    }

    @Test
    public void filterGivesNewBitmapOnMainThreadAndStrengthMixes() {
        Bitmap src = photo();
        for (FilterType type : new FilterType[]{FilterType.PIXEL_P13, FilterType.LOOKUP_02, FilterType.TONE_WARM}) {
            Bitmap full = filtered(src, withStrength(type, 1f));
            Bitmap half = filtered(src, withStrength(type, 0.5f));
            Bitmap none = filtered(src, withStrength(type, 0f));
            assertNotSame(src, full);
            assertTrue(full.isMutable());
            int p = src.getPixel(3, 3), f = full.getPixel(3, 3), h = half.getPixel(3, 3);
            assertNotEquals(type.name(), p, f);
            assertNotEquals(type.name(), f, h);
            // Shifts 0, 8 and 16 read blue, green and red, so alpha is not checked; a channel at
            // half strength must sit within 1.5 of the midpoint, for example a source of 90 and a
            // full result of 150 give 120.
            for (int shift = 0; shift <= 16; shift += 8) {
                int ps = (p >> shift) & 0xff, fs = (f >> shift) & 0xff, hs = (h >> shift) & 0xff;
                assertEquals(type.name(), (ps + fs) / 2f, hs, 1.5f);
            }
            // At zero strength every mix returns the source value, so the pixel is unchanged.
            assertEquals(p, none.getPixel(3, 3));
        }
    }

    @Test
    public void noFilterKeepsPixelsAndNullInputGivesNull() {
        Bitmap src = photo();
        // NOFILTER goes through create rather than createFilter, and the result is not cast to a
        // group.
        Bitmap out = filtered(src, FilterFactory.create(RuntimeEnvironment.getApplication(), FilterType.NOFILTER));
        assertEquals(src.getPixel(5, 2), out.getPixel(5, 2));
        // A null source delivers a null result; so does a recycled bitmap, checked below.
        assertNull(filtered(null, new GroupFilter()));
        src.recycle();
        assertNull(filtered(src, new GroupFilter()));
    }

    @Test
    public void groupRunsFiltersInOrder() {
        // Full grey-out then a red gain differs from the red gain then grey-out.
        GroupFilter first = new GroupFilter();
        first.addFilter(new lib.core.editor.gpu.filter.image.core.adjust.PlainFilter(grey()));
        first.addFilter(new lib.core.editor.gpu.filter.image.core.adjust.PlainFilter(redBoost()));
        GroupFilter second = new GroupFilter();
        second.addFilter(new lib.core.editor.gpu.filter.image.core.adjust.PlainFilter(redBoost()));
        second.addFilter(new lib.core.editor.gpu.filter.image.core.adjust.PlainFilter(grey()));
        // Grey first: 0.3*10 + 0.6*100 + 0.1*200 = 83 on every channel, and then red + 60 gives
        // (143, 83, 83). Red first gives (70, 100, 200), and then grey gives 21 + 60 + 20 = 101 on
        // every channel.
        int[] a = {Color.rgb(10, 100, 200)};
        int[] b = a.clone();
        first.process(a, 1, 1);
        second.process(b, 1, 1);
        assertTrue(Color.red(a[0]) > Color.green(a[0]));
        assertEquals(Color.red(b[0]), Color.green(b[0]));
    }

    /**
     * Each colour row weights red, green and blue as 0.3, 0.6 and 0.1 with no offset; m[18] keeps
     * the alpha row's own weight at 1.
     */
    private static float[] grey() {
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            m[row * 5] = 0.3f;
            m[row * 5 + 1] = 0.6f;
            m[row * 5 + 2] = 0.1f;
        }
        m[18] = 1;
        return m;
    }

    /**
     * The identity matrix with an offset of 60 in the red row's fifth column.
     */
    private static float[] redBoost() {
        return new float[]{1, 0, 0, 0, 60, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
    }

    @Test
    public void stackBlurSmoothsAnEdge() {
        // Black where x < 10 and white from x = 10, giving a sharp edge between columns 9 and 10.
        Bitmap edge = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 4; y++) {
                edge.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        // With radius 3, columns 9 and 10 take values between black and white, while columns 2 and
        // 18 lie beyond the radius from the edge and stay pure.
        Bitmap blurred = StackBlur.stackBlur(edge, 3, false);
        assertNotSame(edge, blurred);
        // The source bitmap is left unchanged.
        assertEquals(Color.BLACK, edge.getPixel(9, 1));
        int left = Color.red(blurred.getPixel(9, 1));
        int right = Color.red(blurred.getPixel(10, 1));
        assertTrue(left > 0 && left < right && right < 255);
        assertEquals(0, Color.red(blurred.getPixel(2, 1)));
        assertEquals(255, Color.red(blurred.getPixel(18, 1)));
        // The full pixel comparison also shows that alpha stays opaque.
        assertEquals(Color.WHITE, blurred.getPixel(18, 1));
        // A radius of 0 is expected to return the input bitmap itself.
        assertTrue(StackBlur.stackBlur(edge, 0, true) == edge);
    }

    @Test
    public void optionsPixelateAndRecolour() {
        Bitmap src = photo();
        BlurOptions options = new BlurOptions();
        options.setRadius(0.25f);
        // Read as four rows of four: the first row takes blue, the second takes green, the third
        // takes red and the fourth keeps alpha.
        options.setColorMatrix(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1});
        options.setScale(1f);
        List<Bitmap> out = new ArrayList<>();
        // out::add serves as the callback, and the main looper is idled before the result is read.
        BlurHelper.applyFilterCallback(src, options, out::add);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap result = out.get(0);
        assertNotNull(result);
        assertNotSame(src, result);
        // 2 px cells take their top-left colour, and red and blue swap.
        int topLeft = src.getPixel(2, 2);
        // Pixels (2, 2) and (3, 3) fall in the same 2 px cell, so they must match, and the cell
        // takes its colour from (2, 2).
        assertEquals(result.getPixel(2, 2), result.getPixel(3, 3));
        assertEquals(Color.blue(topLeft), Color.red(result.getPixel(3, 3)));
        assertEquals(Color.red(topLeft), Color.blue(result.getPixel(3, 3)));
    }
}
