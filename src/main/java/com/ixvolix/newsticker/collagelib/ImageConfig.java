/*
 * Wraps one template element's JSON object. Each getter looks up its key on every call and falls
 * back to a default when the key is missing or has another type.
 */
package com.ixvolix.newsticker.collagelib;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Options of one template image: its shape, lines and masks, and the image it shows.
 */
public class ImageConfig {
    private final JSONObject element;

    public ImageConfig(JSONObject element) {
        this.element = element;
    }

    public JSONArray getHandlers() {
        // Null when the key is missing or its value is not an array.
        return element.optJSONArray("handlers");
    }

    public JSONArray getPaddingOrientation() {
        return element.optJSONArray("padding_orientation");
    }

    public String getPathMasks() {
        JSONArray masks = element.optJSONArray("path_masks");
        // A missing or non-array value gives the text of an empty JSON array, so the result can be
        // parsed as an array either way.
        return masks == null ? "[]" : masks.toString();
    }

    public boolean isShaped() {
        return element.optBoolean("shaped", false);
    }

    public String getType() {
        // Null for a missing key or a JSON null; otherwise the value as text, even when it is a
        // number.
        return element.isNull("type") ? null : element.optString("type");
    }

    public String getLineNames() {
        return element.optString("lines", "");
    }

    public boolean hasMaskedView() {
        return element.optBoolean("masked_view", false);
    }

    public boolean hasOverlay() {
        // True for any value other than JSON null, an empty string included.
        return !element.isNull("overlay");
    }

    public String getOverlay() {
        return element.isNull("overlay") ? null : element.optString("overlay");
    }

    public boolean isFlipHorizontal() {
        return element.optBoolean("flip_h", false);
    }

    public boolean isFlipVertical() {
        return element.optBoolean("flip_v", false);
    }

    public int getImageIndex() {
        // Zero when the key is missing or its value is not a number.
        return element.optInt("image_index", 0);
    }
}
