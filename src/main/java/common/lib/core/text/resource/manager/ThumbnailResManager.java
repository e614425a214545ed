/*
 * Serves texture thumbnails to TextureGalleryView through one lazily created shared instance,
 * whose list starts empty and is never filled by this class.
 */
package common.lib.core.text.resource.manager;

import android.content.Context;

import app.gallery.models.ImageItem;

import com.ixvolix.lib.instatextview.textview.TextureGalleryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of the text textures. This project ships none, so the list is empty.
 */
public class ThumbnailResManager implements TextureGalleryView.ItemSource {
    private static ThumbnailResManager instance;
    private final List<ImageItem> items = new ArrayList<>();

    public static ThumbnailResManager getInstance(Context context) {
        // The first call builds the instance, and later calls return the same one.
        if (instance == null) {
            instance = new ThumbnailResManager();
        }
        return instance;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ImageItem get(int index) {
        // With the list empty, every index throws IndexOutOfBoundsException.
        return items.get(index);
    }
}
