/*
 * Maps each FilterType to a GroupFilter holding one filter. PIXEL_* presets, Y1978, ALONE and
 * DREAM get a colour matrix built by colour, LOOKUP_* gets an AdjustFilter, TONE_* gets a
 * LevelFilter and everything else gets a PlainFilter with no matrix. The group's filters are
 * applied before return, so callers such as BlurHelper can call process on the result directly.
 */
package app.blur.task;

import android.content.Context;

import lib.core.editor.gpu.filter.image.core.adjust.AdjustFilter;
import lib.core.editor.gpu.filter.image.core.adjust.PlainFilter;
import lib.core.editor.gpu.filter.image.core.group.Filter;
import lib.core.editor.gpu.filter.image.core.group.GroupFilter;
import lib.core.editor.gpu.filter.image.core.level.LevelFilter;

/**
 * Builds the filter of each preset, always as a GroupFilter (callers cast). The looks are data:
 * colour presets as {saturation, contrast, brightness, red gain, green gain, blue gain}, curves as
 * x, y control points per channel.
 */
public class FilterFactory {

    public static Filter create(Context context, FilterType type) {
        // Only delegates; both names build a new group on every call.
        return createFilter(context, type);
    }

    public static Filter createFilter(Context context, FilterType type) {
        GroupFilter group = new GroupFilter();
        // A null type makes this switch throw NullPointerException before any filter is added.
        switch (type) {
            // Colour presets: saturation, contrast, brightness, red, green, blue gain
            case PIXEL_P1: group.addFilter(colour(1.3f, 1.1f, 0, 1.05f, 1f, 0.95f)); break;
            // Saturation 0.8 mutes colour, brightness 10 lifts every channel and blue gain 1.1
            // weights blue up; a mid-grey 128 leaves with blue at 1.1 * (128 + 10) = 151.8.
            case PIXEL_P2: group.addFilter(colour(0.8f, 1.0f, 10, 1f, 1f, 1.1f)); break;
            case PIXEL_P3: group.addFilter(colour(1.2f, 1.2f, -10, 1f, 1.05f, 1f)); break;
            case PIXEL_P4: group.addFilter(colour(0.6f, 1.1f, 5, 1.1f, 1.05f, 0.9f)); break;
            case PIXEL_P5: group.addFilter(colour(1.1f, 0.9f, 15, 0.95f, 1f, 1.1f)); break;
            case PIXEL_P6: group.addFilter(colour(1.4f, 1.0f, 0, 1f, 0.95f, 1.05f)); break;
            case PIXEL_P13: group.addFilter(colour(1.15f, 1.05f, 5, 1.08f, 1f, 0.92f)); break;
            case PIXEL_P14: group.addFilter(colour(0.9f, 1.1f, 0, 0.92f, 1f, 1.08f)); break;
            case PIXEL_P15: group.addFilter(colour(1.25f, 0.95f, 10, 1f, 1.08f, 0.95f)); break;
            case PIXEL_P16: group.addFilter(colour(0.7f, 1.15f, -5, 1.05f, 1f, 1f)); break;
            case PIXEL_P17: group.addFilter(colour(1.0f, 1.2f, -15, 1.1f, 0.95f, 1.1f)); break;
            case PIXEL_P18: group.addFilter(colour(0.5f, 1.0f, 20, 1f, 1f, 1f)); break;
            case Y1978: group.addFilter(colour(0.4f, 0.9f, 10, 1.15f, 1.0f, 0.8f)); break;
            // Saturation 0 gives every colour row the same luma weights, so the output is grey;
            // contrast 1.1 pivots on 128, so 128 stays 128.
            case ALONE: group.addFilter(colour(0f, 1.1f, 0, 1f, 1f, 1f)); break;
            case DREAM: group.addFilter(colour(0.8f, 0.85f, 25, 1.05f, 0.95f, 1.1f)); break;
            // Colour curves: red, green, blue control points
            case LOOKUP_01: group.addFilter(new AdjustFilter(pts(0, 20, 255, 255), pts(0, 0, 255, 240), pts(0, 30, 255, 220))); break;
            // Red mid-tones rise from 128 to 150, blue's white point drops to 200, and green keeps
            // the straight line (0,0), (128,128), (255,255).
            case LOOKUP_02: group.addFilter(new AdjustFilter(pts(0, 0, 128, 150, 255, 255), pts(0, 0, 128, 128, 255, 255), pts(0, 20, 255, 200))); break;
            case LOOKUP_03: group.addFilter(new AdjustFilter(pts(0, 0, 255, 230), pts(0, 10, 128, 140, 255, 255), pts(0, 40, 255, 255))); break;
            case LOOKUP_05: group.addFilter(new AdjustFilter(pts(0, 30, 128, 120, 255, 240), pts(0, 30, 128, 120, 255, 240), pts(0, 50, 128, 128, 255, 230))); break;
            case LOOKUP_10: group.addFilter(new AdjustFilter(pts(0, 0, 64, 50, 192, 210, 255, 255), pts(0, 0, 64, 55, 192, 205, 255, 255), pts(0, 0, 64, 70, 192, 190, 255, 240))); break;
            case LOOKUP_12: group.addFilter(new AdjustFilter(pts(0, 40, 255, 255), pts(0, 20, 255, 245), pts(0, 0, 255, 200))); break;
            case LOOKUP_14: group.addFilter(new AdjustFilter(pts(0, 0, 128, 110, 255, 235), pts(0, 15, 128, 140, 255, 255), pts(0, 15, 128, 150, 255, 255))); break;
            case LOOKUP_15: group.addFilter(new AdjustFilter(pts(0, 10, 128, 160, 255, 255), pts(0, 0, 128, 120, 255, 240), pts(0, 0, 128, 110, 255, 230))); break;
            // Every channel shares the points (0,25) and (255,225), so black maps to 25 and white
            // to 225 on all three.
            case LOOKUP_19: group.addFilter(new AdjustFilter(pts(0, 25, 255, 225), pts(0, 25, 255, 225), pts(0, 25, 255, 225))); break;
            // Tone curves: red, green, blue control points
            case TONE_YOUNG: group.addFilter(tone(pts(0, 0, 128, 145, 255, 255), pts(0, 0, 128, 140, 255, 255), pts(0, 0, 128, 135, 255, 255))); break;
            case TONE_WARM: group.addFilter(tone(pts(0, 10, 128, 150, 255, 255), pts(0, 0, 128, 130, 255, 250), pts(0, 0, 128, 105, 255, 225))); break;
            case TONE_NATURAL: group.addFilter(tone(pts(0, 0, 64, 60, 192, 200, 255, 255), pts(0, 0, 64, 62, 192, 198, 255, 255), pts(0, 0, 64, 62, 192, 196, 255, 255))); break;
            case TONE_ROMANCE: group.addFilter(tone(pts(0, 20, 128, 155, 255, 255), pts(0, 0, 128, 120, 255, 240), pts(0, 20, 128, 140, 255, 250))); break;
            case TONE_PURE: group.addFilter(tone(pts(0, 15, 128, 150, 255, 255), pts(0, 15, 128, 150, 255, 255), pts(0, 20, 128, 155, 255, 255))); break;
            case TONE_TIME: group.addFilter(tone(pts(0, 30, 128, 140, 255, 235), pts(0, 25, 128, 125, 255, 220), pts(0, 20, 128, 100, 255, 190))); break;
            case TONE_MORNING: group.addFilter(tone(pts(0, 10, 128, 140, 255, 250), pts(0, 10, 128, 138, 255, 250), pts(0, 25, 128, 150, 255, 255))); break;
            // Only end points per channel: black rises to 35 on all three, and white ends at 230,
            // 225 and 210.
            case TONE_ONCE: group.addFilter(tone(pts(0, 35, 255, 230), pts(0, 35, 255, 225), pts(0, 35, 255, 210))); break;
            case TONE_CUPCAKE: group.addFilter(tone(pts(0, 25, 128, 160, 255, 255), pts(0, 10, 128, 130, 255, 245), pts(0, 25, 128, 150, 255, 255))); break;
            case TONE_FROYO: group.addFilter(tone(pts(0, 0, 128, 120, 255, 245), pts(0, 20, 128, 150, 255, 255), pts(0, 10, 128, 135, 255, 250))); break;
            case TONE_ECLAIR: group.addFilter(tone(pts(0, 0, 64, 45, 192, 215, 255, 255), pts(0, 0, 64, 48, 192, 210, 255, 255), pts(0, 10, 64, 60, 192, 200, 255, 245))); break;
            case TONE_APPLE: group.addFilter(tone(pts(0, 15, 128, 150, 255, 255), pts(0, 10, 128, 140, 255, 250), pts(0, 0, 128, 115, 255, 235))); break;
            case TONE_CHERRY: group.addFilter(tone(pts(0, 20, 128, 165, 255, 255), pts(0, 0, 128, 115, 255, 235), pts(0, 5, 128, 125, 255, 240))); break;
            case TONE_COCONUT: group.addFilter(tone(pts(0, 30, 128, 150, 255, 250), pts(0, 28, 128, 145, 255, 245), pts(0, 20, 128, 135, 255, 235))); break;
            case TONE_PINK: group.addFilter(tone(pts(0, 30, 128, 165, 255, 255), pts(0, 10, 128, 125, 255, 240), pts(0, 30, 128, 155, 255, 255))); break;
            case TONE_YELLOW: group.addFilter(tone(pts(0, 20, 128, 155, 255, 255), pts(0, 15, 128, 150, 255, 255), pts(0, 0, 128, 100, 255, 210))); break;
            case TONE_HULK: group.addFilter(tone(pts(0, 0, 128, 110, 255, 230), pts(0, 20, 128, 160, 255, 255), pts(0, 0, 128, 110, 255, 230))); break;
            case TONE_BLUE: group.addFilter(tone(pts(0, 0, 128, 110, 255, 235), pts(0, 5, 128, 125, 255, 245), pts(0, 30, 128, 165, 255, 255))); break;
            // NOFILTER, BLEND_SCREEN and any FilterType without its own case all get the
            // PlainFilter with no matrix.
            case NOFILTER:
            case BLEND_SCREEN:
            default:
                group.addFilter(new PlainFilter());
                break;
        }
        // Curve filters build their tables in apply(), so each one is ready to process.
        for (Filter filter : group.getFilters()) {
            // Each case adds a single filter, so this loop normally applies just that one.
            filter.apply();
        }
        return group;
    }

    private static int[] pts(int... points) {
        // The varargs array itself is returned and read as x, y pairs: pts(0, 20, 255, 255) means
        // the points (0,20) and (255,255).
        return points;
    }

    private static Filter tone(int[] red, int[] green, int[] blue) {
        return new LevelFilter(red, green, blue);
    }

    /**
     * Saturation around Rec. 709 luminance, then contrast around mid-grey plus brightness, then
     * per-channel gain, as one 4x5 colour matrix.
     */
    private static Filter colour(float saturation, float contrast, float brightness, float red, float green, float blue) {
        // The weights sum to 1, so each row of the saturation part also sums to 1 and leaves a
        // grey pixel grey.
        float[] luma = {0.2126f, 0.7152f, 0.0722f};
        float[] gain = {red, green, blue};
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // The diagonal gets the saturation on top of the luma share: for saturation 1.3
                // the red-on-red term is (1 - 1.3) * 0.2126 + 1.3 ≈ 1.236.
                float s = (1 - saturation) * luma[col] + (row == col ? saturation : 0);
                // Gain and contrast scale the whole row; for PIXEL_P1's red row this gives 1.05 *
                // 1.1 * 1.236 ≈ 1.428.
                m[row * 5 + col] = gain[row] * contrast * s;
            }
            // The fifth column is the offset, with contrast pivoting on 128. PIXEL_P1's red gets
            // 1.05 * (128 * -0.1 + 0) = -13.44, and in general a grey 128 ends at gain * (128 +
            // brightness).
            m[row * 5 + 4] = gain[row] * (128 * (1 - contrast) + brightness);
        }
        // Row 3 has only this 1, in the alpha column, so alpha passes through unchanged; the
        // colour rows keep 0 in their alpha column.
        m[18] = 1;
        return new PlainFilter(m);
    }
}
