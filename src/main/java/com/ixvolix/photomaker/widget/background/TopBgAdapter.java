/*
 * Horizontal row of icon tabs built from drawable resource ids, with a bottom line under the
 * selected tab. A click, when a listener is set, records the position, reports it and then rebinds
 * every row. setSelected moves the line by redrawing only the old and new rows.
 */
package com.ixvolix.photomaker.widget.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.photomaker.R;

import java.util.ArrayList;

public class TopBgAdapter extends RecyclerView.Adapter<TopBgAdapter.TopViewHolder> {

    private ArrayList<Integer> iconIds = null;
    private Context context;
    /**
     * Boxed position of the underlined tab; starts at the first tab.
     */
    public Integer selected = 0;
    public OnColorSelectListener listener;

    public TopBgAdapter(Context context, ArrayList<Integer> iconIds) {
        this.context = context;
        this.iconIds = iconIds;
    }

    private void onItemClick(int position, View view) {
        // Without a listener, clicks change neither the selection nor the display.
        if (this.listener != null) {
            this.selected = position;
            this.listener.onItemClick(view, position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(TopViewHolder topViewHolder, int position) {
        topViewHolder.image.setImageResource(this.iconIds.get(position).intValue());
        // Only the tab equal to selected shows its bottom line; the others use INVISIBLE and keep
        // its space.
        topViewHolder.bottomLine.setVisibility(position == this.selected.intValue() ? View.VISIBLE : View.INVISIBLE);
        // The handler keeps the position from this bind; a later rebind replaces it.
        topViewHolder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public TopViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TopViewHolder(((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_top_bg_item, null));
    }

    public void setListener(OnColorSelectListener onColorSelectListener) {
        this.listener = onColorSelectListener;
    }

    public void setSelected(Integer position) {
        // The old value is read before the field changes so both the old and the new row are
        // redrawn.
        Integer previous = this.selected;
        this.selected = position;
        this.notifyItemChanged(previous.intValue());
        this.notifyItemChanged(position.intValue());
    }

    @Override
    public int getItemCount() {
        return this.iconIds.size();
    }

    public class TopViewHolder extends RecyclerView.ViewHolder {
        View bottomLine;
        ImageView image;

        public TopViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.top_bg_img);
            this.bottomLine = view.findViewById(R.id.top_bg_bottomimg);
        }

    }
}
