/*
 * Feeds a Gallery one BorderImageView per palette color. The item count comes from
 * ColorPalette.colorCount, and each view's background is set to ColorPalette.getColor at that
 * index. Item sizes start at 0 px and setItemSize converts them from dp. They are applied only
 * when a new view is created, so they need to be set before the gallery first asks for views.
 */
package app.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixvolix.lib.view.image.BorderImageView;

import app.util.prefs.ScreenUtils;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private int itemWidth = 0, itemHeight = 0;

    public GalleryAdapter(Context ctx) {
        context = ctx;
    }

    public void setItemSize(int w, int h) {
        itemWidth = ScreenUtils.dpToPx(context, w);
        itemHeight = ScreenUtils.dpToPx(context, h);
    }

    @Override
    public int getCount() {
        return ColorPalette.colorCount;
    }

    @Override
    public Object getItem(int position) {
        // The item and its id are both just the position, since each item stands only for a
        // palette index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup vg) {
        ImageView mImageView;
        if (view == null) {
            mImageView = new BorderImageView(context);
            mImageView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        } else {
            // A recycled view keeps its existing layout params; only its background color is
            // updated.
            mImageView = (BorderImageView) view;
        }
        mImageView.setBackgroundColor(ColorPalette.getColor(index));
        return mImageView;
    }
}
