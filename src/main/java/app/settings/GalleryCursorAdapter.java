/*
 * Binds rows of a media cursor to square grid cells and loads each row's thumbnail with Glide.
 * newView inflates a cell, sizes it with the shared viewLayoutParams and stores a ViewCache in its
 * tag. bindView reads that tag, resolves a photo URI when mode is 1 and a video URI otherwise, and
 * loads it cropped to thumbSize. setThumbSize resizes the shared params and rebinds, and
 * clearCaches cancels pending loads for every cell created so far.
 */
package app.settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import app.util.prefs.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.widget.MyPickerImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import imagepicker.core.api.ImageItem;
import imagepicker.core.api.PickerOptions;
import media.picker.core.utils.MediaUtils;
import vn.tungdx.mediapicker.widget.PickerImageView;

public class GalleryCursorAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private List<PickerImageView> pickerViews = new ArrayList();
    private Handler handler = new Handler(Looper.getMainLooper());
    public int thumbSize = -1;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private AbsListView.LayoutParams viewLayoutParams;
    private PickerOptions listener;
    private List<ViewCache> viewCaches;
    private List<ImageItem> items = new ArrayList();
    // Current item size in pixels
    private int lastThumbSize = 0;
    public int selectedCount = 0;
    /**
     * 1 selects photo URIs in bindView; any other value selects video URIs.
     */
    private int mode;

    public GalleryCursorAdapter(Context context, Cursor c, int flags, int mode, PickerOptions listener) {
        this(context, c, flags, null, mode, listener);
    }

    public GalleryCursorAdapter(Context context, Cursor c, int flags, List<ImageItem> items, int mode, PickerOptions listener) {
        super(context, c, flags);
        if (items != null) {
            this.items = items;
        }

        this.mode = mode;
        this.listener = listener;
        // Default cells are a quarter of the screen width, four to a row: on a 1080-pixel-wide
        // screen each cell is 270 by 270 pixels.
        int size = ScreenUtils.getScreenWidth(context) / 4;
        this.itemLayoutParams = new RelativeLayout.LayoutParams(size, size);
        this.thumbSize = size;
        this.viewLayoutParams = new AbsListView.LayoutParams(size, size);
        this.viewCaches = new ArrayList();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The ViewCache was stored as the tag in newView, so every view bound here must come from
        // newView.
        GalleryCursorAdapter.ViewCache holder = (GalleryCursorAdapter.ViewCache) view.getTag();
        Uri uriImage = null;
        if (this.mode == 1) {
            uriImage = MediaUtils.getPhotoUri(cursor);
        } else {
            uriImage = MediaUtils.getVideoUri(cursor);
        }

        int size = this.thumbSize;
        // Shows the placeholder shape while loading and the failure drawable on error; centerCrop
        // fills the square cell.
        RequestBuilder request = (RequestBuilder) ((RequestBuilder) Glide.with(context).load(uriImage).placeholder(R.drawable.shape_gallery_default)).error(R.drawable.img_pic_fail).centerCrop();
        // When thumbSize is -1, as after setThumbSize(-1), no override is applied and Glide sizes
        // the image from the target view.
        if (size != -1) {
            request = (RequestBuilder) request.override(this.thumbSize, this.thumbSize);
        }

        request.into(holder.thumbnail);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        GalleryCursorAdapter.ViewCache cache = new GalleryCursorAdapter.ViewCache();
        View view = View.inflate(mContext, R.layout.item_gallery_media, null);
        // Padding is in raw pixels, 4 on each side, and does not scale with screen density.
        view.setPadding(4, 4, 4, 4);
        cache.thumbnail = (MyPickerImageView) view.findViewById(R.id.thumbnail);
        cache.layoutSelected = (FrameLayout) view.findViewById(R.id.layout_selected);
        cache.numSelected = (TextView) view.findViewById(R.id.num_selected);
        // The thumbnail and the selection overlay share this one MATCH_PARENT params object, so
        // both fill the cell.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cache.thumbnail.setLayoutParams(params);
        cache.layoutSelected.setLayoutParams(params);
        // Every cell shares viewLayoutParams, so setThumbSize resizes existing cells once they are
        // laid out again.
        view.setLayoutParams(this.viewLayoutParams);
        view.setTag(cache);
        // Recorded so that clearCaches can cancel the Glide load of every cell created.
        this.viewCaches.add(cache);
        return view;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    public void clearCaches() {
        this.pickerViews.clear();
        Iterator iterator = this.viewCaches.iterator();

        while (iterator.hasNext()) {
            GalleryCursorAdapter.ViewCache cache = (GalleryCursorAdapter.ViewCache) iterator.next();
            // Cancels the thumbnail's load; its bitmap belongs to Glide and is not recycled here.
            Glide.with(mContext.getApplicationContext()).clear(cache.thumbnail);
        }

        // Emptied after cancelling, so a second call has nothing to cancel until new cells are
        // created.
        this.viewCaches.clear();
    }

    public void setThumbSize(int thumbSize) {
        // Compares against the last size stored in lastThumbSize, which starts at 0, so a first
        // call with 0 changes nothing. thumbSize and the shared cell params viewLayoutParams are
        // updated along with itemLayoutParams.
        if (thumbSize != this.lastThumbSize) {
            this.lastThumbSize = thumbSize;
            this.itemLayoutParams.height = thumbSize;
            this.itemLayoutParams.width = thumbSize;
            this.viewLayoutParams.height = thumbSize;
            this.viewLayoutParams.width = thumbSize;
            this.thumbSize = thumbSize;
            this.notifyDataSetChanged();
        }

    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Runs only when this adapter is registered as the AbsListView's RecyclerListener; it
        // drops the cell's thumbnail from pickerViews when the cell moves to the scrap heap.
        this.pickerViews.remove((PickerImageView) view.findViewById(R.id.thumbnail));
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    private class ViewCache {
        MyPickerImageView thumbnail;
        FrameLayout layoutSelected;
        TextView numSelected;

        private ViewCache() {
        }
    }
}
