/*
 * Backs a sticker grid: each row shows the bitmap of the AssetItem at that position in a
 * StickerSource, which is rebuilt for a StickerType and category by updateCategory. Whether a row
 * is marked selected comes from the selection matrix kept by StickerForNew, indexed first by
 * category and then by position. A delete button appears only in DIY mode while showDelete is on,
 * and its click goes to the registered OnItemClickListener. toggleSelected, setShowDelete and
 * updateCategory change this state and then call notifyDataSetChanged so every visible row is
 * bound again. stickerList is assigned only by updateCategory with a non-negative category, and
 * getCount and getItem read it directly.
 */
package com.ixvolix.newsticker.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.cache.item.AssetItem;
import app.cache.source.StickerSource;
import app.cache.type.StickerType;

import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Data adapter of the sticker pages
 */
public class StickerAdapter extends ArrayAdapter<AssetItem> {

    private Context context;

    /**
     * Replaced as a whole by updateCategory. Row count and row data both come from here rather
     * than from the ArrayAdapter's own list, which stays empty because super gets no objects.
     */
    private StickerSource stickerList;
    private StickerType showMode;
    public int category;

    /**
     * Every holder ever created is appended here and none is removed, so the list holds one entry
     * per inflated row view.
     */
    private List<ItemHolder> holders = new ArrayList<>();
    /**
     * Reassigned on every getView call.
     */
    private ItemHolder currentHolder;
    private boolean showDelete;

    public StickerAdapter(Context context, StickerType showMode, int category) {
        super(context, 0);
        this.context = context;
        this.showMode = showMode;
        this.category = category;
        // Builds the first source; if category is negative, stickerList stays unset.
        updateCategory(category, showMode);
    }

    @Override
    public int getCount() {
        return stickerList.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View viewItem = convertView;
        if (viewItem == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated only when no recycled view is passed in; a recycled view
            // keeps its holder in its tag.
            viewItem = inflater.inflate(R.layout.layout_grid_item, null, true);
        }

        // A holder is made once per row view and kept in its tag, so currentHolder always
        // points at the row bound last.
        currentHolder = viewItem.getTag() instanceof ItemHolder ? (ItemHolder) viewItem.getTag() : null;
        if (currentHolder == null) {
            currentHolder = new ItemHolder(viewItem);
            viewItem.setTag(currentHolder);
            holders.add(currentHolder);
        }

        final AssetItem item = stickerList.getSourceAt(position);

        // If the bitmap cannot be loaded, the error is printed and binding goes on, so a recycled
        // icon keeps the image it showed before.
        try {
            currentHolder.icon.setImageBitmap(item.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lambda captures this bind's item and position, so a later rebind replaces the
        // listener with the current ones.
        if (showDelete && this.showMode == StickerType.DIY) {
            currentHolder.deleteButton.setVisibility(View.VISIBLE);
            currentHolder.deleteButton.setOnClickListener(v -> onDeleteClicked(item, position, v));
        } else {
            currentHolder.deleteButton.setVisibility(View.GONE);
        }


        // The matrix row is the adapter's current category, so toggleSelected must set that
        // category first. INVISIBLE keeps the mark's space in the layout, while the delete button
        // uses GONE.
        if (StickerForNew.getSelectionMatrix()[category][position]) {
            currentHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            currentHolder.selectedMark.setVisibility(View.INVISIBLE);
        }

        return viewItem;
    }

    /**
     * Does nothing unless a listener is set. Otherwise the item goes to the listener, then the
     * selection flag at this category and position is cleared so the removed sticker is not left
     * marked.
     */
    private void onDeleteClicked(AssetItem item, int pos, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(item);
            if (StickerForNew.getSelectionMatrix()[category][pos])
                StickerForNew.getSelectionMatrix()[category][pos] = false;
        }
    }

    public StickerSource getStickerList() {
        if (stickerList != null)
            return stickerList;
        else
            return null;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    @Override
    public AssetItem getItem(int index) {
        return stickerList.getSourceAt(index);
    }

    /**
     * A negative newCategory leaves the mode and source as they were but still refreshes. Otherwise
     * a new StickerSource is always built, even for the same category.
     */
    public void updateCategory(int newCategory, StickerType mode) {

        if (newCategory >= 0) {
            showMode = mode;
            if (category != newCategory) {
                category = newCategory;
            }

            stickerList = new StickerSource(context, mode);
        }

        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(AssetItem item);
    }

    public OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Ignored while delete mode is on or when category is negative. The flag is flipped (false
     * becomes true and back), and the category is recorded so the refreshed rows read that matrix
     * row.
     */
    public void toggleSelected(int category, int index) {
        if (category >= 0 && !showDelete) {
            StickerForNew.getSelectionMatrix()[category][index] = !StickerForNew.getSelectionMatrix()[category][index];
            this.category = category;
            notifyDataSetChanged();
        }
    }

    /**
     * Data holder of item view
     */
    class ItemHolder {

        public ImageView selectedMark;
        public ImageView icon;
        public ImageView deleteButton;


        public ItemHolder(View view) {
            icon = view.findViewById(R.id.item_icon);
            selectedMark = view.findViewById(R.id.item_selected);
            deleteButton = view.findViewById(R.id.item_delete);
        }
    }

    /**
     * The refresh makes each visible row check again whether to show its delete button.
     */
    public void setShowDelete(boolean showDelete) {

        this.showDelete = showDelete;

        Log.e("StickerAdapter", "setShowDelete: ====" + showDelete);
        // update the items
        notifyDataSetChanged();
    }
}
