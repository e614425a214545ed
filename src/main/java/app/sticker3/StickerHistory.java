/*
 * Counts how often each sticker is picked and returns the most used ones, saved through PrefsUtil
 * under one preference key. Each history key is a JSON string holding the sticker's name, icon
 * path, image path and location type, and it maps to a use count stored as a decimal string. The
 * constructor loads the saved map and drops entries whose image cannot be found. addToHistory
 * raises a count and saves the whole map, and loadHistory sorts by count and rebuilds at most 30
 * AssetItems. getInstance must receive a context before the first construction, because the
 * constructor reads the static context.
 */
package app.sticker3;

import android.content.Context;
import android.content.res.AssetManager;

import app.cache.item.AssetItem;
import app.imagesource.ImageSource;
import app.util.prefs.PrefsUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerHistory {
    private static StickerHistory instance;
    private HashMap<String, String> history;
    private int maxItems;
    private boolean isEmpty;
    private static String historyKey = "new_sticker_history";
    /**
     * Replaced on every getInstance call, even though the instance is built only once.
     */
    private static Context appContext;

    private StickerHistory() {
        history = (HashMap<String, String>) PrefsUtil.getAll2(appContext, historyKey);
        maxItems = 30;
        if (history.size() == 0) {
            history = new HashMap<String, String>();
            isEmpty = true;
            return;
        }
        // Drop entries whose image no longer exists
        List<String> deleteKeyList = new ArrayList<>();
        for (String key : history.keySet()) {
            AssetManager as = appContext.getResources().getAssets();
            InputStream inputStream = null;
            try {
                JSONObject jsonObject = new JSONObject(key);
                String p = jsonObject.getString("imagePath");
                // CACHE entries are checked as files on disk, and any other type is opened as an
                // asset. A missing asset or a key without these JSON fields throws, and the catch
                // removes that entry too.
                if (jsonObject.getString("locationType").equals("CACHE")) {
                    File file = new File(p);
                    if (!file.exists()) {
                        deleteKeyList.add(key);
                    }
                } else {
                    inputStream = as.open(p);
                    if (inputStream == null) {
                        deleteKeyList.add(key);
                    }
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                deleteKeyList.add(key);
            }
        }
        for (String k : deleteKeyList) {
            history.remove(k);
        }
        if(history.size() == 0)
            isEmpty = true;
        // Saves the pruned map back even when nothing was removed.
        saveHistory();
    }

    public static StickerHistory getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new StickerHistory();
        }
        return instance;
    }

    public void addToHistory(AssetItem assetItem) {
        // Skips unlabeled items and items whose label starts with history. That includes items
        // rebuilt by loadHistory, which are named history_ plus the label, so reusing a history
        // sticker does not record it under a second key.
        if(assetItem.getLabel() == null || assetItem.getLabel().startsWith("history"))
            return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", "history_" + assetItem.getLabel());
        map.put("iconPath", assetItem.getPath());
        map.put("imagePath", assetItem.getAssetName());
        map.put("locationType", assetItem.getKind().name());
        // Items that differ in any of the four fields are counted under separate keys.
        String key = new JSONObject(map).toString();
        String count = history.get(key);
        if (count == null) {
            history.put(key, "1");
        } else {
            // For example, a stored count of 4 becomes 5.
            int t = Integer.parseInt(count);
            history.put(key, "" + (t + 1));
        }
        isEmpty = false;
        saveHistory();
    }

    public List<AssetItem> loadHistory() {
        List<Map.Entry<String, String>> list = new ArrayList<>();
        for(Map.Entry<String, String> entry : history.entrySet()) {
            list.add(entry);
        }
        // Sorts by count, highest first.
        Collections.sort(list, new CountComparator());
        List<AssetItem> result = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, String> entry : list) {
            try {
                JSONObject jsonObject = new JSONObject(entry.getKey());
                String name = jsonObject.getString("name");
                String iconPath = jsonObject.getString("iconPath");
                String imagePath = jsonObject.getString("imagePath");
                String locationType = jsonObject.getString("locationType");
                ImageSource.SourceType sourceType = ImageSource.SourceType.ASSERT;
                if(locationType!=null && locationType.equals("CACHE"))
                    sourceType = ImageSource.SourceType.CACHE;
                AssetItem assetItem = new AssetItem();
                assetItem.setContext(appContext);
                assetItem.setLabel(name);
                assetItem.setPath(iconPath);
                assetItem.setSourceType(sourceType);
                assetItem.setAssetName(imagePath);
                assetItem.setKind(sourceType);
                // A CACHE item whose file has vanished since startup is left out of the result,
                // but it still counts toward the limit.
                if(!locationType.equals("CACHE")
                        || (locationType.equals("CACHE") && (new File(imagePath).exists()))) {
                    result.add(assetItem);
                }
                // i counts entries looked at, not items added, and a JSON failure skips the
                // increment. With maxItems 30 the loop stops after the entry at index 29.
                if(i == maxItems - 1) {
                    break;
                }
                i = i + 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean isHistoryEmpty() {
        return isEmpty;
    }

    public void saveHistory() {
        PrefsUtil.putStrings(appContext, historyKey, history);
    }

    /**
     * Orders entries by count, highest first. Equal counts keep their relative order because
     * Collections.sort is stable.
     */
    private class CountComparator implements Comparator<Map.Entry<String, String>> {

        @Override
        public int compare(Map.Entry<String, String> map1, Map.Entry<String, String> map2) {
            int map1Count = Integer.parseInt(map1.getValue());
            int map2Count = Integer.parseInt(map2.getValue());

            if (map1Count > map2Count) {
                return -1;
            } else if (map1Count < map2Count) {
                return 1;
            }

            return 0;
        }
    }
}
