package lib.core.editor.gpu.filter.image.core.group;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another, in the order they were added.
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
        for (Filter filter : filters) {
            filter.process(argb, width, height);
        }
    }
}
