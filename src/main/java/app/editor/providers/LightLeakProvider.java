/*
 * Pairs each light-leak image in the assets with an icon and exposes each pair as a
 * FilteredBitmapHolder that uses FilterType.BLEND_SCREEN. The constructor loads the list once, and
 * every call to load appends to it again.
 */
package app.editor.providers;

import android.content.Context;

import app.blur.task.FilterType;
import app.editor.image.FilteredBitmapHolder;
import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LightLeakProvider implements ImageSourceProvider {

    List<ImageSource> sources = new ArrayList<>();
    private Context context;

    public LightLeakProvider(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    @Override
    public ImageSource getSourceAt(int index) {
        return sources.get(index);
    }


    /**
     * The path argument is the icon and assetName is the full image, both relative to the assets
     * root. The context parameter is used here, not the field.
     */
    public FilteredBitmapHolder createLightLeak(Context context, String label, String path, String assetName, FilterType filterType) {
        FilteredBitmapHolder holder = new FilteredBitmapHolder();
        holder.setContext(context);
        holder.setLabel(label);
        holder.setPath(path);
        holder.setSourceType(ImageSource.SourceType.ASSERT);
        holder.setAssetName(assetName);
        holder.setKind(ImageSource.SourceType.ASSERT);
        holder.setFilter(filterType);
        return holder;
    }

    public void load(){
        try {
            String[] assets = context.getAssets().list("lightleaks/images");
            String[] iconAssets = context.getAssets().list("lightleaks/icons");

            // Images and icons are matched by their position in the two listings. The icon folder
            // must have at least as many entries as the image folder, or iconAssets[i-1] throws
            // ArrayIndexOutOfBoundsException.
            int i = 0;
            for (String asset : assets) {
                i++;
                ImageSource holder = createLightLeak(context, "L" + i, "lightleaks/icons/" + iconAssets[i-1], "lightleaks/images/" + asset, FilterType.BLEND_SCREEN);
                // Stores the zero-based position as the resource id, so L1 gets id 0.
                holder.setResId(i-1);
                sources.add(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return sources.size();
    }
}
