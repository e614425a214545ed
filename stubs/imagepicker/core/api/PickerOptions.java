/*
 * Stand-in for the image picker library's options (the library is not served): the builder the
 * gallery calls. Nothing here reads the values back, so the builder keeps none.
 */
package imagepicker.core.api;

import java.util.List;

public class PickerOptions {

    public static class Builder {
        public Builder setPreviewEnabled(boolean enabled) {
            return this;
        }

        public Builder setShowCamera(boolean show) {
            return this;
        }

        public Builder multiSelect() {
            return this;
        }

        public Builder setSelectedItems(List<ImageItem> items) {
            return this;
        }

        public PickerOptions build() {
            return new PickerOptions();
        }
    }
}
