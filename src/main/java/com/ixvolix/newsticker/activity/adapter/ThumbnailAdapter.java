/*
 * Feeds a RecyclerView of thumbnails: each row loads the image resource at its position with Glide
 * and is drawn at full opacity when selected and at 0.4 otherwise. setSelectedIndex moves the
 * selection and rebinds only the old and new rows. A click reports the holder's current adapter
 * position to OnThumbClickListener, but only rows bound after the listener was set get a click
 * handler. The row count comes from itemIds and the images from imageSources, so imageSources must
 * have at least as many entries.
 */
package com.ixvolix.newsticker.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.photomaker.R;

import app.util.prefs.ScreenUtils;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    public OnThumbClickListener listener;
    /**
     * -1 means not yet measured. On the first bind it becomes the pixel size of 114 by 61 dp,
     * which only the fallback load uses.
     */
    int itemWidth = -1;
    int itemHeight;
    private Context context;
    private List<Integer> itemIds, imageSources;
    /**
     * Both start at 0, so the first thumbnail begins selected.
     */
    private int selectedIndex, previousIndex = 0;
    /**
     * Every row reports this one view type.
     */
    private int itemViewType = 1;
    private int reserved = 0;

    public ThumbnailAdapter(Context ctx, List<Integer> ids, List<Integer> sources) {
        context = ctx;
        itemIds = ids;
        imageSources = sources;
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, final int position) {
        if (itemWidth == -1) {
            itemWidth = ScreenUtils.dpToPx(context, 114);
            itemHeight = ScreenUtils.dpToPx(context, 61);
        }
        if (position == selectedIndex) {
            holder.image.setAlpha(1f);
        } else {
            holder.image.setAlpha(0.4f);
        }
        try {
            com.bumptech.glide.Glide.with(context).load(imageSources.get(position)).centerCrop().thumbnail(0.3f).into(holder.image);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            e.printStackTrace();
            com.bumptech.glide.Glide.with(context).load(imageSources.get(position)).placeholder(R.drawable.btn_add_selector).centerCrop().override(itemWidth, itemHeight).into(holder.image);
        }

        if (listener != null) {
            // The position is read when the click happens rather than captured now, so it stays
            // right after rows move.
            holder.itemView.setOnClickListener(view -> onThumbClicked(holder, view));
        }
    }

    private void onThumbClicked(ThumbnailHolder holder, View v) {
        listener.onThumbClick(holder.getAdapterPosition());
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailHolder(LayoutInflater.from(context).inflate(R.layout.item_recesl, parent, false));
    }

    public void setSelectedIndex(int index) {
        // For example, going from 2 to 5 sets previousIndex to 2 and selectedIndex to 5, then
        // rebinds rows 2 and 5 so their alpha updates; passing the current index does nothing.
        if (index != selectedIndex) {
            previousIndex = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(previousIndex);
            notifyItemChanged(selectedIndex);
        }
    }

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public interface OnThumbClickListener {
        void onThumbClick(int index);
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.showimg);
        }
    }
}
