/*
 * Lists the files in one of nine asset folders and wraps each one as a ResourceImageSource for
 * access by position. The constructor's index picks a folder from model/icon/01 to model/icon/09.
 * Any other index leaves the list empty, so getCount returns 0. Each file becomes one item,
 * labelled L1, L2 and so on in the order AssetManager.list returns the names, and its path is the
 * folder plus the file name. A new list is built on every construction, with no shared instance.
 */
package app.editor.providers;

import android.content.Context;

import app.imagesource.ImageSource;
import app.imagesource.ResourceImageSource;
import app.imagesource.provider.ImageSourceProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IconProvider implements ImageSourceProvider {

    /**
     * Filled only by the constructor and not changed afterwards.
     */
    private List<ResourceImageSource> items = new ArrayList<>();

    public IconProvider(Context context, int index) {

        // Swaps in the application context before it is stored in each item, so the items do not
        // keep the caller's Activity.
        context = context.getApplicationContext();
        switch(index){
            case 1:{
                try {
                    // If listing fails, AssetManager.list throws before any item is added, so the
                    // catch leaves the list empty rather than partly filled.
                    String[] assets = context.getAssets().list("model/icon/01");
                    int count = 0;
                    for (String asset : assets) {
                        // The pre-increment makes the first label L1, not L0. For files a.png and
                        // b.png, the items become L1 at model/icon/01/a.png and L2 at
                        // model/icon/01/b.png.
                        items.add(createItem(context, "L" + ++count, "model/icon/01/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;

            // Cases 2 to 9 repeat case 1 with only the folder number changed. Only one case runs
            // per instance, so labels always start at L1.
            case 2:{
                try {
                    String[] assets = context.getAssets().list("model/icon/02");
                    int count = 0;
                    for (String asset : assets) {
                        items.add(createItem(context, "L" + ++count, "model/icon/02/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;

            case 3:{
                try {
                    String[] assets = context.getAssets().list("model/icon/03");
                    int count = 0;
                    for (String asset : assets) {
                        items.add(createItem(context, "L" + ++count, "model/icon/03/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;

            case 4:{
                try {
                    String[] assets = context.getAssets().list("model/icon/04");
                    int count = 0;
                    for (String asset : assets) {
                        items.add(createItem(context, "L" + ++count, "model/icon/04/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;

            case 5:{
                try {
                    String[] assets = context.getAssets().list("model/icon/05");
                    int count = 0;
                    for (String asset : assets) {
                        items.add(createItem(context, "L" + ++count, "model/icon/05/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;

            case 6:{
                try {
                    String[] assets = context.getAssets().list("model/icon/06");
                    int count = 0;
                    for (String asset : assets) {
                        items.add(createItem(context, "L" + ++count, "model/icon/06/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;

            case 7:{
                try {
                    String[] assets = context.getAssets().list("model/icon/07");
                    int count = 0;
                    for (String asset : assets) {
                        items.add(createItem(context, "L" + ++count, "model/icon/07/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;

            case 8:{
                try {
                    String[] assets = context.getAssets().list("model/icon/08");
                    int count = 0;
                    for (String asset : assets) {
                        items.add(createItem(context, "L" + ++count, "model/icon/08/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;

            case 9:{
                try {
                    String[] assets = context.getAssets().list("model/icon/09");
                    int count = 0;
                    for (String asset : assets) {
                        items.add(createItem(context, "L" + ++count, "model/icon/09/" + asset));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } break;
        }
    }

    /**
     * Marks the item as ASSERT; the path is relative to the assets root.
     */
    private ResourceImageSource createItem(Context context, String label, String path) {
        ResourceImageSource src = new ResourceImageSource();
        src.setContext(context);
        src.setLabel(label);
        src.setPath(path);
        src.setSourceType(ImageSource.SourceType.ASSERT);
        return src;
    }

    /**
     * Returns the narrower ResourceImageSource type, which Java allows for an override. An
     * out-of-range index throws IndexOutOfBoundsException.
     */
    @Override
    public ResourceImageSource getSourceAt(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        if (items != null) return items.size();
        else return 0;
    }
}
