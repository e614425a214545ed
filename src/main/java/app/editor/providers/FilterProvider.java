/*
 * Builds one process-wide catalogue of filter presets and hands them out by list position. Each
 * preset is a FilteredBitmapHolder that pairs a FilterType with a label and a subtitle. The order
 * of the add calls in the constructor is the order callers see through getSourceAt and getCount.
 * recycleBitmaps asks every holder to recycle its bitmap, but the catalogue itself stays in
 * memory.
 */
package app.editor.providers;

import android.content.Context;

import app.blur.task.FilterType;
import app.editor.image.FilteredBitmapHolder;
import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;

import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class FilterProvider implements ImageSourceProvider {

    private static FilterProvider instance;
    private List<FilteredBitmapHolder> filters = new ArrayList<>();
    /**
     * Application context given to every holder. It must be assigned before the first createFilter
     * call, because that method reads this field and not a parameter.
     */
    private Context context;

    /**
     * Only the first call builds the instance, so both context and isTest are ignored afterwards.
     * A later call with isTest true will not add the test entry.
     */
    public static FilterProvider getInstance(Context context, boolean isTest) {
        if (instance == null) {
            instance = new FilterProvider(context.getApplicationContext(), isTest);
        }

        return instance;
    }

    private FilterProvider(Context context, boolean isTest) {
        this.context = context;

        // Position 0 is always the unfiltered original, with a localized subtitle.
        filters.add(createFilter("f0", FilterType.NOFILTER, context.getResources().getString(R.string.original)));

        // With no braces, this guards only the next add. With isTest true, the test entry sits at
        // position 1, every later filter moves down one place, and there are 40 entries. With
        // isTest false, f32 is at position 1 and there are 39 entries.
        if (isTest)
        filters.add(createFilter("f27", FilterType.NOFILTER, "test"));
        filters.add(createFilter("f32", FilterType.PIXEL_P13, "N1"));
        filters.add(createFilter("f33", FilterType.PIXEL_P14, "N2"));
        filters.add(createFilter("f34", FilterType.PIXEL_P15, "N3"));
        filters.add(createFilter("f35", FilterType.PIXEL_P16, "N4"));
        filters.add(createFilter("f36", FilterType.PIXEL_P17, "N5"));
        filters.add(createFilter("f37", FilterType.PIXEL_P18, "N6"));
        filters.add(createFilter("f19", FilterType.LOOKUP_01, "A1"));
        filters.add(createFilter("f21", FilterType.LOOKUP_03, "A2"));
        filters.add(createFilter("f23", FilterType.LOOKUP_05, "A3"));
        filters.add(createFilter("f24", FilterType.LOOKUP_12, "A4"));
        filters.add(createFilter("f25", FilterType.LOOKUP_14, "A5"));
        filters.add(createFilter("f38", FilterType.PIXEL_P1, "S1"));
        filters.add(createFilter("f39", FilterType.PIXEL_P2, "S2"));
        filters.add(createFilter("f40", FilterType.PIXEL_P3, "S3"));
        filters.add(createFilter("f41", FilterType.PIXEL_P4, "S4"));
        filters.add(createFilter("f42", FilterType.PIXEL_P5, "S5"));
        filters.add(createFilter("f43", FilterType.PIXEL_P6, "S6"));
        filters.add(createFilter("f1", FilterType.TONE_YOUNG, "YOUNG"));
        filters.add(createFilter("f2", FilterType.TONE_WARM, "WARM"));
        filters.add(createFilter("f3", FilterType.TONE_NATURAL, "NATURAL"));
        filters.add(createFilter("f4", FilterType.TONE_ROMANCE, "ROMANCE"));
        filters.add(createFilter("f5", FilterType.TONE_PURE, "PURE"));
        filters.add(createFilter("f6", FilterType.TONE_TIME, "TIME"));
        filters.add(createFilter("f7", FilterType.TONE_MORNING, "MORNING"));
        filters.add(createFilter("f8", FilterType.TONE_ONCE, "ONCE"));
        filters.add(createFilter("f9", FilterType.TONE_CUPCAKE, "CUPCAKE"));
        filters.add(createFilter("f10", FilterType.TONE_FROYO, "FROYO"));
        filters.add(createFilter("f11", FilterType.TONE_ECLAIR, "ECLAIR"));
        filters.add(createFilter("f12", FilterType.TONE_APPLE, "APPLE"));
        filters.add(createFilter("f13", FilterType.TONE_CHERRY, "CHERRY"));
        filters.add(createFilter("f14", FilterType.TONE_COCONUT, "COCONUT"));
        filters.add(createFilter("f15", FilterType.TONE_PINK, "PINK"));
        filters.add(createFilter("f16", FilterType.TONE_YELLOW, "YELLOW"));
        filters.add(createFilter("f17", FilterType.TONE_HULK, "HULK"));
        filters.add(createFilter("f18", FilterType.TONE_BLUE, "BLUE"));
        filters.add(createFilter("f26", FilterType.Y1978, "1978"));
        filters.add(createFilter("f27", FilterType.ALONE, "ALONE"));
        filters.add(createFilter("f28", FilterType.DREAM, "DREAM"));
    }

    /**
     * Builds one holder marked FILTERED; it starts selected with order -1.
     */
    private FilteredBitmapHolder createFilter(String label, FilterType type, String subtitle) {
        FilteredBitmapHolder src = new FilteredBitmapHolder();
        src.setContext(context);
        src.setLabel(label);
        src.setSourceType(ImageSource.SourceType.FILTERED);
        src.setFilter(type);
        src.setSelected(true);
        src.setOrder(-1);
        src.setSubtitle(subtitle);
        return src;
    }

   @Override
   public ImageSource getSourceAt(int index) {
       return filters.get(index);
   }

    /**
     * Calls recycleBitmap on every holder but keeps all holders in the list, so later getSourceAt
     * calls return the same objects.
     */
    public void recycleBitmaps() {
        if (filters != null) {
            for (FilteredBitmapHolder holder : filters) {
                holder.recycleBitmap();
            }
        }
    }

   @Override
   public int getCount() { return filters.size(); }
}
