package com.ixvolix.lib.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.Gallery;

/**
 * Horizontal strip of text textures, fed by a GalleryAdapter over an ItemSource.
 */
public class TextureGalleryView extends Gallery {

    public TextureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The items a gallery shows. */
    public interface ItemSource {
        int getCount();

        Object get(int index);
    }

    public abstract static class GalleryAdapter extends BaseAdapter {
        protected Context context;
        protected ItemSource loader;
        protected int itemWidth;
        protected int itemHeight;

        public GalleryAdapter(Context context) {
            this.context = context;
        }

        /** Item size in dip. */
        public abstract void setItemSize(int itemWidth, int itemHeight);
    }
}
