/*
 * Shows the thumbnails of one BackgroundType as a horizontal strip, reading the count and each
 * ImageItem from the BackgroundManager instance picked by the square flag given at construction.
 * Each bind loads the item's asset path through Glide, scaled and centre-cropped into a rounded
 * square, and draws the selected row with a visible mask and a white label. A click forwards the
 * position to itemListener and then moves the selection, which redraws the old and new rows.
 */
package com.ixvolix.photomaker.widget.background;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.models.ImageItem;
import app.util.image.ImageViewRecycler;
import app.util.prefs.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.utils.transform.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class AssetBgAdapter extends RecyclerView.Adapter<AssetBgAdapter.AssetViewHolder> {

    /**
     * Receives clicks as onItemClick(null, null, position, 0), so only the position carries data;
     * while it is null, clicks neither report nor select.
     */
    public AdapterView.OnItemClickListener itemListener;
    /**
     * Prefix that turns an ImageItem path into a URI that Glide loads from the app's assets
     * folder.
     */
    String assetPrefix = "file:///android_asset/";
    /**
     * -1 means not yet measured; the first bind converts 70dp to pixels once and later binds reuse
     * it.
     */
    int iconSize = -1;

    private BackgroundManager dataSource;

    private BackgroundType type = BackgroundType.COLOR;
    /**
     * Adapter position of the highlighted row; -1 means none.
     */
    private int selected = -1;


    private Context context;

    private List<AssetViewHolder> holders;

    public AssetBgAdapter(Context context, BackgroundType type, boolean square) {
        this.context = context;
        this.type = type;
        this.dataSource = BackgroundManager.getInstance(context, square);
        this.holders = new ArrayList<>();
        this.selected = -1;
    }

    private void onItemClick(int position, View view) {
        if (this.itemListener != null) {
            this.itemListener.onItemClick(null, null, position, 0);
            this.setSelected(position);
        }
    }

    @Override
    public void onBindViewHolder(AssetViewHolder assetViewHolder, int position) {
        if (this.iconSize == -1) {
            this.iconSize = ScreenUtils.dpToPx(this.context, 70.0f);
        }

        // The item comes from the same type filter that getItemCount counts, so positions 0 to
        // count-1 map onto that type's items in order.
        RequestBuilder<Drawable> request = Glide.with(this.context)
                .load(this.assetPrefix + ((ImageItem) this.dataSource.getByType(position, this.type)).getPath())
                .override(this.iconSize, this.iconSize)
                .transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2));

        request.into(assetViewHolder.image);

        // Labels are one-based: position 0 shows "1".
        assetViewHolder.label.setText(String.valueOf(position+1));
        // The selected row shows the mask and a white label; every other row hides the mask and
        // uses white at alpha 0x4d, about 30% opacity.
        if (position == this.selected) {
            assetViewHolder.label.setTextColor(Color.WHITE);
            assetViewHolder.mask.setVisibility(View.VISIBLE);
        } else {
            assetViewHolder.mask.setVisibility(View.INVISIBLE);
            assetViewHolder.label.setTextColor(Color.parseColor("#4dffffff"));
        }
        // The handler keeps the position from this bind; a later rebind replaces it.
        assetViewHolder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        AssetViewHolder viewHolder = new AssetViewHolder(((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_bg_image_item, null));
        this.holders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(AssetViewHolder assetViewHolder) {
        ImageViewRecycler.clear(assetViewHolder.image);
    }

    /**
     * Stores the new selection and redraws both the new and the previous row so the mask moves.
     * Passing -1 only clears the field: with row 3 selected, setSelected(-1) redraws nothing, so
     * row 3 keeps its mask until it is next bound.
     */
    public void setSelected(int position) {
        int previous = this.selected;
        this.selected = position;
        if (position != -1) {
            this.notifyItemChanged(position);
            this.notifyItemChanged(previous);
        }
    }

    public void setItemListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.dataSource.countByType(this.type);
    }

    public BackgroundType getType() {
        return this.type;
    }

    public class AssetViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View mask;
        public TextView label;

        public AssetViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.bg_icon_image);
            this.mask = view.findViewById(R.id.bg_icon_image_mask);
            this.label = (TextView) view.findViewById(R.id.bg_itme_name);
            this.label.setTypeface(PhotoMakerApplication.gothamTypeface);
        }

    }
}
