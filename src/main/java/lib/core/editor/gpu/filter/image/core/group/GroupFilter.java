package lib.core.editor.gpu.filter.image.core.group;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another, in the order they were added; its own intensity then mixes
 * the source with that result.
 */
public class GroupFilter extends Filter {
    private final List<Filter> filters = new ArrayList<>();

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public List<Filter> getFilters() {
        return filters;
    }

    @Override
    public void process(int[] argb, int width, int height) {
        int[] src = intensity == 1.0f ? null : argb.clone();
        for (Filter filter : filters) {
            filter.process(argb, width, height);
        }
        for (int i = 0; src != null && i < width * height; i++) {
            int s = src[i], c = argb[i];
            argb[i] = (c & 0xff000000) | (mix((s >> 16) & 0xff, (c >> 16) & 0xff, intensity) << 16)
                    | (mix((s >> 8) & 0xff, (c >> 8) & 0xff, intensity) << 8)
                    | mix(s & 0xff, c & 0xff, intensity);
        }
    }
}
