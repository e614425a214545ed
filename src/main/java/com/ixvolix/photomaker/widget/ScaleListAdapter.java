/*
 * Binds entries from a ShareRepository, which each adapter builds for itself, into icon-and-label
 * cells with one highlighted position. A tap passes the item and position to the
 * OnScaleSelectListener, then moves the highlight; with no listener set, taps do nothing. The
 * notParentActivity flag passed to the constructor sets the initial highlight and is also
 * forwarded to the repository.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.providers.ShareRepository;
import app.gallery.models.ShareItem;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

public class ScaleListAdapter extends RecyclerView.Adapter<ScaleListAdapter.ScaleViewHolder> {
    private Context context;
    private ShareRepository dataSource;
    private int selectedPosition;
    public ScaleListAdapter.OnScaleSelectListener itemClickListener;

    public ScaleListAdapter(Context context, boolean notParentActivity) {
        this.context = context;
        this.dataSource = new ShareRepository(context, notParentActivity);
        // The highlight starts at index 1 when notParentActivity is true, otherwise at index 0.
        this.selectedPosition = notParentActivity ? 1 : 0;
    }

    /**
     * Without a listener the tap is ignored entirely, including the highlight change.
     */
    private void notifyItemClicked(ShareItem item, int position, View v) {
        if (null != this.itemClickListener) {
            this.itemClickListener.onScaleSelected(item, position);
            this.setSelectedPosition(position);
        }

    }

    @Override
    public void onBindViewHolder(ScaleViewHolder viewHolder, int position) {
        ShareItem item = this.dataSource.getSourceAt(position);
        viewHolder.iconView.setImageResource(item.getResId());
        viewHolder.labelView.setText(item.getLabel());
        // The item is captured at bind time, so the listener receives the same object that was
        // drawn in this cell.
        viewHolder.itemView.setOnClickListener((v) -> notifyItemClicked(item, position, v));
        // The icon's selected state lets a state-aware drawable switch its look; the label turns
        // white when selected and grey otherwise.
        if (position == this.selectedPosition) {
            viewHolder.iconView.setSelected(true);
            viewHolder.labelView.setTextColor(Color.WHITE);
        } else {
            viewHolder.iconView.setSelected(false);
            viewHolder.labelView.setTextColor(Color.parseColor("#8f8f8f"));
        }

    }

    @Override
    public ScaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the attach flag has no effect, so params are set manually: wrap the
        // width, fill the list's height.
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_scale, (ViewGroup) null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        return new ScaleViewHolder(view);
    }

    public void setOnScaleSelectListener(ScaleListAdapter.OnScaleSelectListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Here notifyItemChanged is called for the previous position before the new one.
     */
    public void setSelectedPosition(int selectedPosition) {
        // The old cell is notified first; if both indices are equal, it is notified twice.
        int prevSelection = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        this.notifyItemChanged(prevSelection);
        this.notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return this.dataSource.getCount();
    }

    /**
     * Exposes the adapter's own repository, so callers read the same entries shown here.
     */
    public ShareRepository getDataSource() {
        return this.dataSource;
    }

    public class ScaleViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView labelView;

        public ScaleViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.list_item_icon);
            this.labelView = (TextView) itemView.findViewById(R.id.txt_bg_name);
            this.labelView.setTypeface(PhotoMakerApplication.gothamTypeface);
        }
    }

    public interface OnScaleSelectListener {
        void onScaleSelected(ShareItem item, int position);
    }
}
