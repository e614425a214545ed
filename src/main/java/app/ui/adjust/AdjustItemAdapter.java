/*
 * Binds a list of AdjustItem objects to icon-and-label cells. Each item's own selected flag picks
 * its selected or normal background and a white or dimmed label. Clicks report the holder's
 * current position and the bound item to the listener. Selection is kept in the items themselves,
 * so a caller changes the flags and then asks for a rebind.
 */
package app.ui.adjust;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import java.util.List;

public class AdjustItemAdapter extends RecyclerView.Adapter<AdjustItemAdapter.ItemHolder> {
    private List<AdjustItem> items;
    private Context context;
    public OnItemClickListener itemListener;

    public AdjustItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reached only through a handler attached while itemListener was set. It reports the
     * holder's adapter position and the item captured when the view was bound.
     */
    private void onItemClick(ItemHolder holder, AdjustItem item, View v) {
        this.itemListener.onItemClick(holder.getAdapterPosition(), item);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        AdjustItem item = this.items.get(position);
        if (item.isSelected()) {
            holder.icon.setBackgroundResource(item.getSelectedBgRes());
            holder.label.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.icon.setBackgroundResource(item.getNormalBgRes());
            // Unselected labels use a translucent white.
            holder.label.setTextColor(Color.parseColor("#4dffffff"));
        }

        holder.label.setText(item.getLabel());
        // Cells bound before a listener is set get no handler; AdjustPanel.setItems sets the
        // listener before attaching the adapter, so the first binding already has it.
        if (this.itemListener != null) {
            holder.itemView.setOnClickListener((v) -> {
                onItemClick(holder, item, v);
            });
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's XML params are not applied.
        return new ItemHolder(LayoutInflater.from(this.context).inflate(R.layout.item_myadjust, null));
    }

    /**
     * Keeps the caller's list by reference and rebinds every cell.
     */
    public void setItems(List<AdjustItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public int getItemCount() {
        // The last three items are not listed
        return this.items == null ? 0 : this.items.size() - 3;
    }

    /**
     * Returns the same list the adapter uses, so flag changes made through it show after a rebind
     * such as AdjustPanel.refreshItems.
     */
    public List<AdjustItem> getItems() {
        return this.items;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public ItemHolder(View convertView) {
            super(convertView);
            this.icon = convertView.findViewById(R.id.adjustsrc);
            this.label = convertView.findViewById(R.id.adjusttv);
            this.label.setTypeface(PhotoMakerApplication.gothamTypeface);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AdjustItem item);
    }
}
