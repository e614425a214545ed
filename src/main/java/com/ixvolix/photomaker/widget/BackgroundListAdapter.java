/*
 * Binds filter items from the shared FilterRepository into thumbnail cells with a label and a
 * check mark, and tracks one selected position. A tap goes through notifyItemClicked to the two
 * optional listeners. When an item click listener is set, the tap also moves the selection, which
 * rebinds the old and new cells. Every holder created is kept in viewHolders so releaseBitmaps can
 * later recycle their thumbnails.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.providers.FilterRepository;
import app.gallery.models.FilterItem;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.CacheConfig;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.utils.ImageRecycler;

import java.util.ArrayList;
import java.util.List;

public class BackgroundListAdapter extends RecyclerView.Adapter<BackgroundListAdapter.BackgroundViewHolder> implements AbsListView.RecyclerListener {
    private FilterRepository dataSource;
    private Context context;
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * Grows by one per created holder and is never pruned here; releaseBitmaps walks it to recycle
     * each thumbnail.
     */
    private List<BackgroundViewHolder> viewHolders = new ArrayList<>();
    public OnBackgroundSelectListener selectionListener;
    /**
     * Defaults to 0, so the first item shows as selected until a setter changes it.
     */
    private int selectedPosition;

    public BackgroundListAdapter(Context context) {
        this.context = context;
        dataSource = FilterRepository.getInstance(context);
    }

    /**
     * The background listener gets every tap. The item click listener is handed a null parent and
     * view with id 0, and only when it is set does the highlight move, so a tap with just the
     * background listener leaves the selection unchanged.
     */
    private void notifyItemClicked(int position, View v) {
        if (null != selectionListener) {
            selectionListener.onBackgroundSelected(position);
        }

        if (null != itemClickListener) {
            itemClickListener.onItemClick(null, null, position, 0L);
            setSelectedPosition(position);
        }
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder viewHolder, int position) {
        // Item count and contents both come from the repository; the cast requires getSourceAt to
        // return a FilterItem at every position below getCount.
        FilterItem item = (FilterItem) this.dataSource.getSourceAt(position);

        // The thumbnail arrives through a callback; null or recycled bitmaps are skipped, so a
        // reused cell keeps whatever image it already had instead of drawing a recycled bitmap.
        item.loadBitmap(bitmap -> {
            if (bitmap != null && !bitmap.isRecycled()) {
                viewHolder.thumbnailView.setImageBitmap(bitmap);

            }
        });


        if (item.isSelected()) {
            viewHolder.labelView.setText(item.getSubtitle());
        } else {
            viewHolder.labelView.setText("");
            viewHolder.labelView.setVisibility(View.INVISIBLE);
        }

        // Position 0 uses the white check drawable and every other selected position uses the
        // adjust one; selected labels turn white, others grey.
        if (position == this.selectedPosition) {
            viewHolder.checkView.setImageResource(position == 0 ? R.drawable.img_slected_white : R.drawable.img_slected_adjust);
            viewHolder.labelView.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.checkView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.checkView.setVisibility(View.INVISIBLE);
            viewHolder.labelView.setTextColor(Color.parseColor("#8f8f8f"));
        }

        // Each bind replaces the listener, so the captured position always matches this cell's
        // latest bind.
        viewHolder.itemView.setOnClickListener(v -> notifyItemClicked(position, v));
        // Runs after the selection branch, so it decides the label's final visibility: GONE on
        // small screens, VISIBLE otherwise.
        if (CacheConfig.isSmallScreen()) {
            viewHolder.labelView.setVisibility(View.GONE);
        } else {
            viewHolder.labelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout params are set by hand: wrap the width, fill the
        // list's height.
        View view = inflater.inflate(R.layout.view_list_item, (ViewGroup) null);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        BackgroundViewHolder viewHolder = new BackgroundViewHolder(view);
        viewHolders.add(viewHolder);
        return viewHolder;
    }

    /**
     * The field is updated first, then notifyItemChanged is called for the new position and then the previous one.
     */
    public void setSelectedPosition(int selectedPosition) {
        // If the new index equals the old one, the same cell is simply notified twice.
        int prevSelected = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(prevSelected);
    }

    @Override
    public int getItemCount() {
        return this.dataSource.getCount();
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public TextView labelView;
        public ImageView checkView;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = (ImageView) itemView.findViewById(R.id.list_item_image);
            this.labelView = (TextView) itemView.findViewById(R.id.txt_bg_name);
            this.checkView = (ImageView) itemView.findViewById(R.id.img_bg_selected);
            this.labelView.setTypeface(PhotoMakerApplication.gothamTypeface);
        }
    }

    public void setOnBackgroundSelectListener(OnBackgroundSelectListener listener) {
        this.selectionListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Unlike setSelectedPosition, only the new index is passed to notifyItemChanged; the previously selected
     * position is not.
     */
    public void updateSelection(int index) {
        this.selectedPosition = index;
        notifyItemChanged(index);
    }

    /**
     * Clears the image of a view moving to the scrap heap; the cast requires that view to be an
     * ImageView.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        ((ImageView) view).setImageBitmap(null);
    }

    /**
     * Walks every holder ever created, including those still on screen, and hands each thumbnail
     * view to ImageRecycler.
     */
    public void releaseBitmaps() {
        for (BackgroundViewHolder holder : viewHolders) {
            ImageRecycler.recycleImage(holder.thumbnailView);
        }
    }

    public interface OnBackgroundSelectListener {
        void onBackgroundSelected(int position);
    }
}
