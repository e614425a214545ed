/*
 * A lazily created singleton that turns every file in the brush/backimg asset folder into an
 * ImageBrush and serves these brushes by index through ImageSourceProvider. Each brush uses its
 * asset path as both its preview and its only image, and all brushes share fixed repeat, tiling,
 * spacing and alpha values plus one pixel size computed in the constructor.
 */
package com.ixvolix.brushcanvas;

import android.content.Context;

import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;
import app.util.prefs.ScreenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundImageCatalog implements ImageSourceProvider {

    /**
     * Created on the first getInstance call and then reused, so the Context from that first call
     * stays in use for later calls.
     */
    private static BackgroundImageCatalog instance;
    private Context context;
    List<Brush> brushes = new ArrayList<>();

    private BackgroundImageCatalog (Context context) {
        this.context = context;
        // Computed once and applied as the size of every brush built below.
        int size = ScreenUtils.dpToPx(context, 120f);
        try {
            String[] files = context.getAssets().list("brush/backimg");
            // Index i in getSourceAt corresponds to the i-th name that AssetManager.list returned.
            for (String file : files) {
                String url = "brush/backimg/" + file;
                Brush brush = createBrush("S1", url, new String[]{url}, 1, 2, false, 0.08f, 0xff, size);
                brushes.add(brush);
            }
        } catch (IOException e) {
            // The exception can only come from the listing, which runs before any brush is added,
            // so a failure leaves the catalog empty and getCount returns 0.
            e.printStackTrace();
        }
    }

    public static BackgroundImageCatalog getInstance (Context context) {
        if (instance == null) {
            instance = new BackgroundImageCatalog(context);
        }
        return instance;
    }

    @Override
    public Brush getSourceAt(int index) {
        return brushes.get(index);
    }

    @Override
    public int getCount() {
        return brushes.size();
    }

    /**
     * The parameter order is repeatY and then repeatX, so the constructor's arguments 1 and 2 give
     * repeatY 1 and repeatX 2.
     */
    public Brush createBrush(String name, String previewurl,String[] images, int repeatY, int repeatX, boolean isTiled, float space, int alpha, int size) {
        ImageBrush brush = new ImageBrush();
        brush.setContext(context);
        brush.setLabel(name);
        brush.setPath(previewurl);
        brush.setSourceType(ImageSource.SourceType.ASSERT);
        // Null entries are skipped, so the brush can hold fewer images than the array length.
        for(String image : images) {
            if (image != null) {
                brush.addImage(image);
            }
        }
        brush.setSourceType(ImageSource.SourceType.ASSERT);
        brush.setRepeatY(repeatY);
        brush.setRepeatX(repeatX);
        brush.setTiled(isTiled);
        brush.setSpacing(space);
        brush.setAlpha(alpha);
        brush.setSize(size);
        return brush;
    }
}
