/*
 * Supplies gallery cells that show bitmaps from the thumbnail resource manager, one cell for each
 * entry it counts. The constructor binds the inherited loader to that manager, setItemSize stores
 * the cell size in pixels, and getView creates or recycles a BorderImageView and sets its bitmap.
 * Call setItemSize before cells are built, because the size is applied only to newly created
 * views.
 */
package com.ixvolix.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import common.lib.core.text.resource.manager.ThumbnailResManager;
import app.util.prefs.ScreenUtils;

import com.ixvolix.lib.view.image.BorderImageView;
import app.gallery.models.ImageItem;

public class ThumbnailGalleryAdapter extends TextureGalleryView.GalleryAdapter {

    public ThumbnailGalleryAdapter(Context context) {
        super(context);
        loader = ThumbnailResManager.getInstance(context);
    }

    @Override
    public void setItemSize(int itemWidth,int itemHeight) {
        // Pixel values are kept because getView hands them directly to Gallery.LayoutParams.
        this.itemWidth = ScreenUtils.dip2px(context,itemWidth);
        this.itemHeight = ScreenUtils.dip2px(context,itemHeight);
    }

    @Override
    public int getCount() {
        return loader.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as the item; the bitmap itself is fetched only inside getView.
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
            // Only newly created views receive the size; recycled ones keep whatever size they
            // were built with.
            imageView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        } else {
            imageView = (BorderImageView) convertView;
        }

        // Positions at or past the loader's count bind nothing, so a reused view shows its earlier
        // bitmap.
        if (position < loader.getCount()) {
            ImageItem item = (ImageItem) loader.get(position);
            imageView.setImageBitmap(item.getBitmap());
        }
        return imageView;
    }
}
