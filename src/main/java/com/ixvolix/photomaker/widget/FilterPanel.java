/*
 * Filter list backed by the shared FilterRepository and a BackgroundListAdapter. The constructor
 * only builds the RecyclerView. Taps work only after init, which makes the thumbnail, gives it to
 * every preset, and creates the adapter. release frees the repository bitmaps, the adapter bitmaps
 * and the thumbnail.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.providers.FilterRepository;
import app.gallery.models.FilterItem;
import app.imagesource.ImageSource;

/**
 * Horizontal list of the FilterRepository presets, each shown as a thumbnail of the photo being
 * edited with its filter applied. A tap reaches the host's OnBackgroundSelectListener first, then
 * the listener given to setmListener.
 */
public class FilterPanel extends FrameLayout {
    private final Bitmap source;
    private Bitmap thumb;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private BackgroundListAdapter adapter;
    private final FilterRepository repository;
    private OnFilterSelectedListener mListener;

    public interface OnFilterSelectedListener {
        void onFilterSelected(ImageSource item, String name, int category, int index);
    }

    public FilterPanel(Context context, Bitmap source) {
        super(context);
        this.source = source;
        repository = FilterRepository.getInstance(context);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Drops the thumbnails of an earlier photo, hands every preset a small copy of this photo and
     * fills the list.
     */
    public void init() {
        // The repository is a shared instance, so its presets may still hold bitmaps from another
        // photo.
        repository.releaseAll();
        if (source != null && !source.isRecycled()) {
            // With a null or recycled source, thumb keeps its current value (null on the first
            // call), and the presets receive that value.
            thumb = FilterPickerView.thumbnailOf(source);
        }
        for (int i = 0; i < repository.getCount(); i++) {
            ((FilterItem) repository.getSourceAt(i)).setSourceBitmap(thumb);
        }
        adapter = new BackgroundListAdapter(getContext());
        if (getContext() instanceof BackgroundListAdapter.OnBackgroundSelectListener) {
            adapter.setOnBackgroundSelectListener((BackgroundListAdapter.OnBackgroundSelectListener) getContext());
        }
        adapter.setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) {
                ImageSource item = repository.getSourceAt(position);
                // The name comes from the preset's subtitle, the category is always 0, and the
                // index is the tapped position in the repository.
                mListener.onFilterSelected(item, item.getSubtitle(), 0, position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setPosition(int position) {
        if (adapter != null) {
            // Before init there is no adapter, so only the scroll happens.
            adapter.setSelectedPosition(position);
        }
        layoutManager.scrollToPosition(position);
    }

    public void setmListener(OnFilterSelectedListener listener) {
        mListener = listener;
    }

    public void release() {
        repository.releaseAll();
        if (adapter != null) {
            adapter.releaseBitmaps();
        }
        if (thumb != null && !thumb.isRecycled()) {
            // The presets and the adapter drop their bitmaps first, and only then is the shared
            // thumbnail recycled.
            thumb.recycle();
        }
        thumb = null;
    }
}
