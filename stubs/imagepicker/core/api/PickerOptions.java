/*
 * Stand-in for the image picker library's options (the library is not served): the builder the
 * gallery calls and the values the photo grid reads.
 */
package imagepicker.core.api;

import java.util.ArrayList;
import java.util.List;

public class PickerOptions {
    private boolean previewEnabled;
    private boolean showCamera;
    private boolean multiSelect;
    private List<ImageItem> selectedItems = new ArrayList<>();

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public List<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    public static class Builder {
        private final PickerOptions options = new PickerOptions();

        public Builder setPreviewEnabled(boolean enabled) {
            options.previewEnabled = enabled;
            return this;
        }

        public Builder setShowCamera(boolean show) {
            options.showCamera = show;
            return this;
        }

        public Builder multiSelect() {
            options.multiSelect = true;
            return this;
        }

        public Builder setSelectedItems(List<ImageItem> items) {
            options.selectedItems = items;
            return this;
        }

        public PickerOptions build() {
            return options;
        }
    }
}
