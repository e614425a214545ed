/*
 * Serves text-sticker textures to TextureGalleryView through a lazily created shared instance,
 * from a list that starts empty and that nothing in this class fills.
 */
package common.lib.core.text.resource.manager;

import android.content.Context;

import app.gallery.models.ImageItem;

import com.ixvolix.lib.instatextview.textview.TextureGalleryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Textures for text stickers. This project ships none, so the list is empty.
 */
public class ImageResManager implements TextureGalleryView.ItemSource {
    private static ImageResManager instance;
    private final List<ImageItem> items = new ArrayList<>();

    public static ImageResManager getInstance(Context context) {
        // The instance is created on the first call and then shared by every caller.
        if (instance == null) {
            instance = new ImageResManager();
        }
        return instance;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ImageItem get(int index) {
        // While the list is empty, any index throws IndexOutOfBoundsException.
        return items.get(index);
    }
}
