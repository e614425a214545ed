/*
 * Feeds a horizontal list of background thumbnails from an IconProvider built for the given mode,
 * and tracks one selected position. A tap runs setSelectedPosition, whose change notifications
 * rebind the old and new items so the selection mark moves, and then informs the optional click
 * listener. Each created holder is kept in a list so releaseBitmaps can drop the bitmaps of all of
 * them at once.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.providers.IconProvider;
import app.imagesource.ImageSource;
import app.util.prefs.ScreenUtils;

import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    private Context context;
    /**
     * Every holder from onCreateViewHolder is appended here and none is removed, so releaseBitmaps
     * also reaches holders that are currently off screen.
     */
    private List<BackgroundViewHolder> holders = new ArrayList();
    private IconProvider iconProvider;
    public OnBackgroundClickListener itemClickListener;
    private int mode;
    /**
     * Starts at 0, so the first item shows as selected before any tap.
     */
    private int selectedPosition;

    public interface OnBackgroundClickListener {
        void onItemClick(View view, int position);
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        /**
         * The bitmap this holder last showed, kept so it can be recycled when it is replaced or
         * released.
         */
        private Bitmap bitmap;
        public ImageView imageView;
        public TextView nameText;
        private LinearLayout rootLayout;
        public ImageView selectedMark;

        public BackgroundViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.list_item_image);
            this.selectedMark = (ImageView) view.findViewById(R.id.img_bg_selected);
            this.nameText = (TextView) view.findViewById(R.id.txt_bg_name);
            this.rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        }

        public void clearBitmap() {
            setBitmap(null);
        }

        // Recycles the previous bitmap when it is replaced
        public void setBitmap(Bitmap bitmap) {
            // Recycles only when the old bitmap differs from the new one, exists and is not yet
            // recycled. The ImageView is cleared first so it does not keep drawing a recycled
            // bitmap, and rebinding with the same bitmap leaves it intact.
            if (!(this.bitmap == bitmap || this.bitmap == null || this.bitmap.isRecycled())) {
                this.imageView.setImageBitmap(null);
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.imageView.setImageBitmap(bitmap);
            this.bitmap = bitmap;
        }
    }

    public BackgroundAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        this.iconProvider = new IconProvider(context, mode);
    }

    /**
     * Moves the selection before calling the listener, so a listener that reads
     * getSelectedPosition or getSelectedName sees the tapped item.
     */
    private void onItemClick(int position, BackgroundViewHolder backgroundViewHolder, View view) {
        setSelectedPosition(position);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(backgroundViewHolder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return this.iconProvider.getCount();
    }

    public String getSelectedName() {
        return this.iconProvider.getSourceAt(this.selectedPosition).getLabel();
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder backgroundViewHolder, int position) {
        ImageSource sourceAt = this.iconProvider.getSourceAt(position);
        // The selected item shows the mark with its icon and text color; the others only hide the
        // mark.
        if (this.selectedPosition == position) {
            backgroundViewHolder.selectedMark.setVisibility(View.VISIBLE);
            if (position == getItemCount()) {
                backgroundViewHolder.selectedMark.setImageResource(R.drawable.img_slected_white);
                backgroundViewHolder.nameText.setTextColor(Color.WHITE);
            } else {
                backgroundViewHolder.selectedMark.setImageResource(R.drawable.img_slected_adjust);
                backgroundViewHolder.nameText.setTextColor(Color.parseColor("#808080"));
            }
        } else {
            // View.INVISIBLE keeps the mark's space so the item layout does not shift.
            backgroundViewHolder.selectedMark.setVisibility(View.INVISIBLE);
        }
        // Setting the new bitmap through the holder recycles the bitmap it showed for its previous
        // position when the two differ.
        backgroundViewHolder.setBitmap(sourceAt.getBitmap());
        backgroundViewHolder.nameText.setText(sourceAt.getLabel());
        // The tag carries the ImageSource so a listener can read it from the clicked view.
        backgroundViewHolder.itemView.setTag(sourceAt);
        // The lambda captures the bind-time position, so the listener gets the position this view
        // was last bound to.
        backgroundViewHolder.itemView.setOnClickListener(view -> onItemClick(position, backgroundViewHolder, view));
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.view_list_item, null);
        // 80 dp wide and MATCH_PARENT high. These are set explicitly because inflating with a
        // null parent drops the item root's params.
        inflate.setLayoutParams(new RecyclerView.LayoutParams(ScreenUtils.dpToPx(this.context, 80.0f), RecyclerView.LayoutParams.MATCH_PARENT));
        BackgroundViewHolder backgroundViewHolder = new BackgroundViewHolder(inflate);
        this.holders.add(backgroundViewHolder);
        return backgroundViewHolder;
    }

    public void releaseBitmaps() {
        // Clears each kept holder's bitmap, recycling it. Call this when the list is no longer
        // shown, since visible items stay empty until they are rebound.
        for (BackgroundViewHolder holder : this.holders) {
            holder.clearBitmap();
        }
    }

    public void setItemClickListener(OnBackgroundClickListener onBackgroundClickListener) {
        this.itemClickListener = onBackgroundClickListener;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int previous = this.selectedPosition;
        this.selectedPosition = position;
        // Rebinds the new and previous items so their marks update. For example, moving from 2 to
        // 5 rebinds items 5 and 2, and selecting the current item rebinds it twice.
        notifyItemChanged(this.selectedPosition);
        notifyItemChanged(previous);
    }
}
