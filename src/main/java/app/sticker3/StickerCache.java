/*
 * Holds two mutable static collections that start empty: a string-keyed map of asset items and a
 * list of string keys.
 */
package app.sticker3;

import app.cache.item.AssetItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerCache {

    public static Map<String,AssetItem> stickerMap = new HashMap<>();

    public static List<String> historyKeys = new ArrayList<>();
}
