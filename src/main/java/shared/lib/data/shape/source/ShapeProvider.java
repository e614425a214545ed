/*
 * Builds, once per process, one image item for each file under the shape/icon asset folder, sorted
 * by file name so that positions stay stable between runs. Callers then read the items by position
 * through getCount and getItem. The singleton keeps the application context rather than the
 * caller's, so an activity passed in is not held by the static field.
 */
package shared.lib.data.shape.source;

import android.content.Context;

import app.gallery.models.ImageItem;
import app.imagesource.ImageSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cut-out shapes: one item per icon in assets shape/icon, in name order. Item i is the shape
 * whose outline is shape/path/(i+1).xml.
 */
public class ShapeProvider {
    private static ShapeProvider instance;
    private final List<ImageItem> items = new ArrayList<>();

    public static ShapeProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ShapeProvider(context.getApplicationContext());
        }
        return instance;
    }

    private ShapeProvider(Context context) {
        String[] files;
        try {
            // If the folder cannot be listed, the list stays empty and getCount returns 0.
            files = context.getAssets().list("shape/icon");
        } catch (IOException e) {
            files = new String[0];
        }
        // String order compares character by character, so a name such as 10.png sorts before
        // 2.png.
        Arrays.sort(files);
        for (String file : files) {
            ImageItem item = new ImageItem();
            item.setContext(context);
            // Kind and source type are both set to ASSERT, marking each item as read from the
            // assets.
            item.setKind(ImageSource.SourceType.ASSERT);
            item.setSourceType(ImageSource.SourceType.ASSERT);
            item.setPath("shape/icon/" + file);
            item.setAssetName("shape/icon/" + file);
            items.add(item);
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Indexes run from 0 to getCount() - 1; any other index makes the list throw
     * IndexOutOfBoundsException.
     */
    public ImageItem getItem(int index) {
        return items.get(index);
    }
}
