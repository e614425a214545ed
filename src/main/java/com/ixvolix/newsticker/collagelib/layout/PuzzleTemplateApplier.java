/*
 * Turns a JSON collage template into a series of PuzzleBuilder calls, all made from apply. Three
 * static helpers read the JSON: objects collects the objects in the array under a key, rect reads
 * a four-number "rect" array, and names collects a string array. Spacers and labels are kept in
 * lists so that their attachments can be set after every item has been added. Any JSONException
 * becomes an IllegalArgumentException, and by then the builder may already have received part of
 * the template.
 */
package com.ixvolix.newsticker.collagelib.layout;

import android.graphics.Rect;

import com.ixvolix.newsticker.collagelib.ImageConfig;
import com.ixvolix.newsticker.collagelib.LayoutOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a collage template (JSON, design units 0..1000) and feeds its parts to a PuzzleBuilder:
 * options first, then lines, images, bars, borders and overlays, and last the links between each
 * bar and the items on its two sides.
 */
public class PuzzleTemplateApplier {

    public void apply(JSONObject template, PuzzleBuilder builder) {
        try {
            LayoutOptions options = new LayoutOptions();
            // A missing "scale" gives 1.0, and a missing "name" gives a null label because null is
            // the fallback passed to optString.
            options.setScale((float) template.optDouble("scale", 1.0));
            options.setLabel(template.optString("name", null));
            options.setBlurBackground(template.optBoolean("blur_background", false));
            options.setBackgroundIndex(template.optInt("background_index", 0));
            // The options reach the builder before any line, image or bar is added.
            builder.setTemplate(options);

            for (JSONObject line : objects(template, "lines")) {
                builder.addLine(line.getString("name"), rect(line));
            }
            for (JSONObject line : objects(template, "weighted_lines")) {
                builder.addWeightedLine(line.getString("name"), rect(line),
                        line.optBoolean("horizontal", false),
                        (float) line.optDouble("min", 0), (float) line.optDouble("max", 1000));
            }
            for (JSONObject image : objects(template, "images")) {
                builder.addElement(image.getString("name"), rect(image), new ImageConfig(image));
            }
            List<JSONObject> spacers = objects(template, "spacers");
            for (JSONObject spacer : spacers) {
                builder.addSpacer(spacer.getString("name"), rect(spacer));
            }
            List<JSONObject> labels = objects(template, "labels");
            for (JSONObject label : labels) {
                builder.addLabel(label.getString("name"), rect(label));
            }
            for (JSONObject border : objects(template, "borders")) {
                builder.addBorder(border.getString("name"), rect(border), border.getString("line"));
            }
            for (JSONObject overlay : objects(template, "overlays")) {
                builder.addOverlay(overlay.getString("name"), rect(overlay), overlay.getString("image"));
            }
            // Spacers come before labels, so attachments are updated in that order. This loop runs
            // after every add call, so a name in "before" or "after" can refer to an item of any
            // kind added above.
            List<JSONObject> bars = new ArrayList<>(spacers);
            bars.addAll(labels);
            for (JSONObject bar : bars) {
                builder.updateAttachments(bar.getString("name"), names(bar, "before"), names(bar, "after"));
            }
        } catch (JSONException e) {
            // Both missing required keys and wrong value types end up here, and the message of the
            // JSON parser is kept.
            throw new IllegalArgumentException("bad template: " + e.getMessage(), e);
        }
    }

    /**
     * A missing key gives an empty list. An entry that is not an object throws JSONException.
     */
    private static List<JSONObject> objects(JSONObject template, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = template.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    private static Rect rect(JSONObject element) throws JSONException {
        JSONArray r = element.getJSONArray("rect");
        // The array is read as left, top, right, bottom: [0, 0, 500, 1000] is the left half of a
        // 1000-unit template. Fewer than four entries throws, and any extra entries are ignored.
        return new Rect(r.getInt(0), r.getInt(1), r.getInt(2), r.getInt(3));
    }

    /**
     * Works like objects, but for string entries, so a bar without "before" or "after" gets an
     * empty list for that side.
     */
    private static List<String> names(JSONObject element, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = element.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
