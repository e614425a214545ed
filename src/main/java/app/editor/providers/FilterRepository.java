/*
 * Builds one process-wide, ordered list of filter entries and serves them by position through
 * ImageSourceProvider, so an adapter position maps straight onto a list index. getInstance creates
 * the single instance from the application context. The constructor fills the list in display
 * order through createFilterItem. releaseAll later frees each entry's cached filtered bitmap but
 * keeps the entries, so they can be filtered again.
 */
package app.editor.providers;

import android.content.Context;

import app.blur.task.FilterType;
import app.gallery.models.FilterItem;
import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;

import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class FilterRepository implements ImageSourceProvider {
    /**
     * Set on the first getInstance call and never replaced, so the Context passed on any later
     * call is ignored.
     */
    private static FilterRepository instance;

    /**
     * List order is display order: 33 entries, with the no-filter entry at position 0.
     */
    private List<FilterItem> filters = new ArrayList<>();

    private Context context;

    private FilterRepository(Context context) {
        this.context = context;

        // Only this entry takes its subtitle from a string resource; the rest use fixed text. The
        // first argument becomes the item's label and the third its subtitle, so position 1
        // carries label f32, type PIXEL_P13 and subtitle N1.
        filters.add(createFilterItem("f0", FilterType.NOFILTER, context.getResources().getString(R.string.original)));
        filters.add(createFilterItem("f32", FilterType.PIXEL_P13, "N1"));
        filters.add(createFilterItem("f33", FilterType.PIXEL_P14, "N2"));
        filters.add(createFilterItem("f34", FilterType.PIXEL_P15, "N3"));
        filters.add(createFilterItem("f35", FilterType.PIXEL_P16, "N4"));
        filters.add(createFilterItem("f36", FilterType.PIXEL_P17, "N5"));
        filters.add(createFilterItem("f37", FilterType.PIXEL_P18, "N6"));
        filters.add(createFilterItem("f19", FilterType.LOOKUP_01, "A1"));
        filters.add(createFilterItem("f21", FilterType.LOOKUP_03, "A2"));
        filters.add(createFilterItem("f23", FilterType.LOOKUP_05, "A3"));
        filters.add(createFilterItem("f24", FilterType.LOOKUP_12, "A4"));
        filters.add(createFilterItem("f25", FilterType.LOOKUP_14, "A5"));
        filters.add(createFilterItem("f1", FilterType.TONE_YOUNG, "YOUNG"));
        filters.add(createFilterItem("f2", FilterType.TONE_WARM, "WARM"));
        filters.add(createFilterItem("f3", FilterType.TONE_NATURAL, "NATURAL"));
        filters.add(createFilterItem("f4", FilterType.TONE_ROMANCE, "ROMANCE"));
        filters.add(createFilterItem("f5", FilterType.TONE_PURE, "PURE"));
        filters.add(createFilterItem("f6", FilterType.TONE_TIME, "TIME"));
        filters.add(createFilterItem("f7", FilterType.TONE_MORNING, "MORNING"));
        filters.add(createFilterItem("f8", FilterType.TONE_ONCE, "ONCE"));
        filters.add(createFilterItem("f9", FilterType.TONE_CUPCAKE, "CUPCAKE"));
        filters.add(createFilterItem("f10", FilterType.TONE_FROYO, "FROYO"));
        filters.add(createFilterItem("f11", FilterType.TONE_ECLAIR, "ECLAIR"));
        filters.add(createFilterItem("f12", FilterType.TONE_APPLE, "APPLE"));
        filters.add(createFilterItem("f13", FilterType.TONE_CHERRY, "CHERRY"));
        filters.add(createFilterItem("f14", FilterType.TONE_COCONUT, "COCONUT"));
        filters.add(createFilterItem("f15", FilterType.TONE_PINK, "PINK"));
        filters.add(createFilterItem("f16", FilterType.TONE_YELLOW, "YELLOW"));
        filters.add(createFilterItem("f17", FilterType.TONE_HULK, "HULK"));
        filters.add(createFilterItem("f18", FilterType.TONE_BLUE, "BLUE"));
        filters.add(createFilterItem("f26", FilterType.Y1978, "1978"));
        filters.add(createFilterItem("f27", FilterType.ALONE, "ALONE"));
        filters.add(createFilterItem("f28", FilterType.DREAM, "DREAM"));
    }

    public static FilterRepository getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the long-lived
            // singleton holds no reference to a shorter-lived context such as an activity.
            instance = new FilterRepository(context.getApplicationContext());
        }

        return instance;
    }
    @Override
    public ImageSource getSourceAt(int position) {
        // A position outside 0 to getCount() - 1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return filters.get(position);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    /**
     * Only each item's filtered result is recycled; the source bitmaps and the list stay. Because
     * recycleBitmap also clears the cached reference, a later loadBitmap on the same item runs the
     * filter again.
     */
    public void releaseAll() {
        if (filters != null) {
            for (FilterItem filterItem : filters) {
                filterItem.recycleBitmap();
            }
        }
    }

    /**
     * Every item starts selected, with order -1 and source type FILTERED, which is the type
     * FilterItem.getBitmap checks before returning the source bitmap instead of decoding an asset.
     */
    public FilterItem createFilterItem(String name, FilterType filterType, String subtitle) {
        FilterItem filterItem = new FilterItem();
        filterItem.setContext(context);
        filterItem.setLabel(name);
        filterItem.setSourceType(ImageSource.SourceType.FILTERED);
        filterItem.setFilterType(filterType);
        filterItem.setSelected(true);
        filterItem.setOrder(-1);
        filterItem.setSubtitle(subtitle);
        return filterItem;
    }
}
