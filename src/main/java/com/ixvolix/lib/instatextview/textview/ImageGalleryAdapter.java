/*
 * Supplies gallery cells that show bitmaps from the image resource manager, one cell for each
 * entry the manager counts. The constructor binds the inherited loader, setItemSize stores the
 * cell size in pixels, and getView builds or reuses a BorderImageView and fills it from the
 * loader. setItemSize must run before the first cell is built, because the size is applied only
 * when a view is created.
 */
package com.ixvolix.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import common.lib.core.text.resource.manager.ImageResManager;
import app.util.prefs.ScreenUtils;

import com.ixvolix.lib.view.image.BorderImageView;
import app.gallery.models.ImageItem;

public class ImageGalleryAdapter extends TextureGalleryView.GalleryAdapter {

    public ImageGalleryAdapter(Context context) {
        super(context);
        loader = ImageResManager.getInstance(context);
    }

    @Override
    public void setItemSize(int itemWidth,int itemHeight) {
        // Stored in pixels because getView passes these values straight to Gallery.LayoutParams.
        this.itemWidth = ScreenUtils.dip2px(context,itemWidth);
        this.itemHeight = ScreenUtils.dip2px(context,itemHeight);
    }

    @Override
    public int getCount() {
        return loader.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The position itself stands in for the item; the bitmap is looked up only when getView
        // binds the cell.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BorderImageView imageView;

        if (convertView == null) {
            imageView = new BorderImageView(context);
            // Layout size is set only on new views, so a recycled view keeps the size it was
            // created with.
            imageView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        } else {
            imageView = (BorderImageView) convertView;
        }

        // When the position is past the loader's count, nothing is bound and a recycled view keeps
        // its previous bitmap.
        if (position < loader.getCount()) {
            ImageItem item = (ImageItem) loader.get(position);
            imageView.setImageBitmap(item.getBitmap());
        }
        return imageView;
    }
}
