/*
 * Binds shapes from the shared ShapeProvider into fixed-width list items and marks one selected
 * item with an icon. A tap first notifies the registered listener with the item view and its
 * position, then moves the selection. Moving the selection rebinds the old and the new item, so
 * only the new one shows the icon. Each item view is tagged with its ImageSource, so a listener
 * can read the tapped shape from the view.
 */
package com.ixvolix.newsticker.cutout.widget.shape;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.imagesource.ImageSource;
import app.util.prefs.ScreenUtils;
import shared.lib.data.shape.source.ShapeProvider;

import com.ixvolix.photomaker.R;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
    private Context context;
    private ShapeProvider shapeProvider;
    /**
     * Starts at 0, so the first shape shows as selected before any tap.
     */
    private int selectedPosition = 0;
    public OnShapeClickListener shapeClickListener;

    public interface OnShapeClickListener {
        void onClick(View view, int position);
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ImageView shapeImage;
        private ImageView selectIcon;

        public ShapeViewHolder(View view) {
            super(view);
            this.shapeImage = view.findViewById(R.id.img_res);
            this.selectIcon = view.findViewById(R.id.img_select);
        }
    }

    public ShapeAdapter(Context context) {
        this.context = context;
        this.shapeProvider = ShapeProvider.getInstance(context);
    }

    private void onItemClick(ShapeViewHolder shapeViewHolder, int position, View view) {
        // The listener runs before the selection is updated, so inside onClick selectedPosition
        // still holds the previous item.
        shapeClickListener.onClick(shapeViewHolder.itemView, position);
        setSelectedPosition(position);
    }

    @Override
    public void onBindViewHolder(ShapeViewHolder shapeViewHolder, int position) {
        ImageSource shape = shapeProvider.getItem(position);
        shapeViewHolder.shapeImage.setImageBitmap(shape.getBitmap());
        shapeViewHolder.selectIcon.setVisibility(position == this.selectedPosition ? View.VISIBLE : View.GONE);
        shapeViewHolder.itemView.setTag(shape);
        // The click handler is attached again on every bind, so the captured position always
        // matches the item currently shown.
        shapeViewHolder.itemView.setOnClickListener(v -> {
            onItemClick(shapeViewHolder, position, v);
        });
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_shape, null, true);
        // Each item is 80 dp wide and fills the list's height.
        inflate.setLayoutParams(new RecyclerView.LayoutParams(ScreenUtils.dpToPx(this.context, 80.0f), RecyclerView.LayoutParams.MATCH_PARENT));
        return new ShapeViewHolder(inflate);
    }

    public void setListener(OnShapeClickListener onShapeClickListener) {
        this.shapeClickListener = onShapeClickListener;
    }

    // Refresh both the previously and the newly selected item
    public void setSelectedPosition(int position) {
        // For example, tapping item 3 while item 0 is selected rebinds item 0 to hide its icon and
        // item 3 to show it.
        int oldPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(this.selectedPosition);
    }

    @Override
    public int getItemCount() {
        return this.shapeProvider.getCount();
    }
}
