/*
 * Filter list backed by the FilterProvider instance and an inner adapter that reads presets by
 * position. The constructor resets the provider's bitmaps, makes one small thumbnail and gives it
 * to every preset, so each row renders its filter from that thumbnail on request. selectedPosition
 * is the only selection state: setPosition and taps move it and refresh just the old and new rows.
 * release frees the provider bitmaps and the thumbnail, and FilterPanel also uses thumbnailOf.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.image.FilteredBitmapHolder;
import app.editor.providers.FilterProvider;
import app.imagesource.ImageSource;

import com.ixvolix.photomaker.R;

/**
 * Horizontal list of the FilterProvider presets for the collage and square editors, each shown as
 * a thumbnail of the photo being edited with its filter applied. A tap reports the position
 * first, then the selected preset.
 */
public class FilterPickerView extends FrameLayout {
    private static final int THUMB_SIZE = 100;
    private final FilterProvider provider;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final FilterAdapter adapter = new FilterAdapter();
    private Bitmap thumb;
    /**
     * Starts at 0, so the first preset is shown as selected until setPosition is called.
     */
    private int selectedPosition;
    private FilterListener mListener;
    private PositionHolder.PositionListener positionListener;

    public interface FilterListener {
        void onFilterSelected(ImageSource source, String label, int index, int position);
    }

    /**
     * The square editor's name for the same listener.
     */
    public interface FilterSelectListener extends FilterListener {
    }

    public FilterPickerView(Context context, Bitmap source, boolean isTest, boolean unused) {
        super(context);
        // isTest picks which provider instance is used.
        provider = FilterProvider.getInstance(context, isTest);
        // Clears any bitmaps left over from an earlier photo before the new thumbnail is handed
        // out.
        provider.recycleBitmaps();
        if (source != null && !source.isRecycled()) {
            thumb = thumbnailOf(source);
        }
        for (int i = 0; i < provider.getCount(); i++) {
            ((FilteredBitmapHolder) provider.getSourceAt(i)).setSourceBitmap(thumb);
        }
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A copy of the photo whose longer side is at most THUMB_SIZE.
     */
    static Bitmap thumbnailOf(Bitmap source) {
        // Example: 4000x3000 gives a scale of 0.025 and a 100x75 thumbnail. An 80x60 photo keeps
        // scale 1.
        float scale = Math.min(1f, THUMB_SIZE / (float) Math.max(source.getWidth(), source.getHeight()));
        // The Math.max(1, ...) keeps a very thin photo at least 1 pixel wide or high: 1000x4 would
        // round to 100x0 and becomes 100x1.
        Bitmap thumb = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // createScaledBitmap can return the source itself when the size is unchanged. Copying it
        // means release never recycles the caller's photo.
        return thumb == source ? source.copy(Bitmap.Config.ARGB_8888, true) : thumb;
    }

    public void init() {
        // Rebinds every row and then scrolls to the current selection.
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(selectedPosition);
    }

    public void setPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Only the old and new rows are refreshed. When both are the same, that row is refreshed
        // twice.
        adapter.notifyItemChanged(previous);
        adapter.notifyItemChanged(position);
        layoutManager.scrollToPosition(position);
    }

    public void setmListener(FilterListener listener) {
        mListener = listener;
    }

    public void setGetCurrentItemPositionListener(PositionHolder.PositionListener listener) {
        positionListener = listener;
    }

    public void release() {
        provider.recycleBitmaps();
        if (thumb != null && !thumb.isRecycled()) {
            thumb.recycle();
        }
        thumb = null;
    }

    private void onItemClicked(int position) {
        if (positionListener != null) {
            // The order is the position listener, then the selection update, then the filter
            // listener.
            positionListener.onCurrentItemPosition(position);
        }
        setPosition(position);
        if (mListener != null) {
            ImageSource source = provider.getSourceAt(position);
            // The position is passed as both the index and the position.
            mListener.onFilterSelected(source, source.getSubtitle(), position, position);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_list_item, parent, false);
            return new FilterHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            FilteredBitmapHolder item = (FilteredBitmapHolder) provider.getSourceAt(position);
            holder.label.setText(item.getSubtitle());
            // Clears a reused row's old image before the request, so the previous preset does not
            // show while the new one loads.
            holder.image.setImageBitmap(null);
            item.requestBitmap(bitmap -> {
                // The callback may arrive after the holder was bound to another row, and the
                // position check drops a bitmap that is stale in that way.
                if (bitmap != null && !bitmap.isRecycled() && holder.getBindingAdapterPosition() == position) {
                    holder.image.setImageBitmap(bitmap);
                }
            });
            boolean selected = position == selectedPosition;
            holder.check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            holder.label.setTextColor(selected ? Color.WHITE : Color.parseColor("#8f8f8f"));
            // The holder's position is read at tap time, not the position it was bound with.
            holder.itemView.setOnClickListener(v -> onItemClicked(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return provider.getCount();
        }
    }

    private static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;
        final ImageView check;

        FilterHolder(View view) {
            super(view);
            // The views are looked up by the item ids of view_list_item.
            image = view.findViewById(R.id.list_item_image);
            label = view.findViewById(R.id.txt_bg_name);
            check = view.findViewById(R.id.img_bg_selected);
        }
    }
}
