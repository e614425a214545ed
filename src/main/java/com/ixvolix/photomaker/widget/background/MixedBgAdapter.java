/*
 * Lists the home backgrounds for the square layout: first the bundled assets from the square
 * BackgroundManager's home list, then one tile per uri. Position i below assets.size() is asset i;
 * any later position maps to uris.get(i - assets.size()), and binding and clicks both use this
 * split. The selected position, which starts at 2, gets a visible mask and a white label. setUris
 * swaps the photo list and redraws every row.
 */
package com.ixvolix.photomaker.widget.background;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MixedBgAdapter extends RecyclerView.Adapter<MixedBgAdapter.MixedViewHolder> {

    /**
     * Read once from the square BackgroundManager instance when the adapter is built.
     */
    public List<ImageItem> assets;
    /**
     * Starts at 2, so that asset tile is highlighted before any click.
     */
    private int selected = 2;
    public List<Uri> uris;
    private List<MixedViewHolder> holders;
    private Context context;

    public MixedBgAdapter.OnMixedSelectListener listener;
    String assetPrefix = "file:///android_asset/";
    int iconSize = -1;

    public MixedBgAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.holders = new ArrayList<>();
        this.uris = uris;
        this.assets = BackgroundManager.getInstance(context, true).getHomeList();
    }

    private void onItemClick(int position, View view) {
        // Nothing happens, not even selection, unless a listener and both lists exist; the
        // selection moves before the callback runs.
        if (this.listener != null && this.uris != null && this.assets != null) {
            this.setSelected(position);
            if (position < this.assets.size()) {
                // Asset tiles report a null uri together with the asset's name.
                this.listener.onSelect(null, position, this.assets.get(position).getName());
                return;
            }
            // Photo tiles report their uri and no name; a null entry moves the selection but
            // reports nothing. With 4 assets, position 5 reads uris.get(1).
            Uri uri = this.uris.get(position - this.assets.size());
            if (uri != null) {
                this.listener.onSelect(uri, position, null);
            }
        }
    }

    @Override
    public void onBindViewHolder(MixedViewHolder mixedViewHolder, int i) {
        if (this.iconSize == -1) {
            this.iconSize = ScreenUtils.dpToPx(this.context, 70.0f);
        }
        int i2;
        if (i < this.assets.size()) {
            mixedViewHolder.label.setText(this.assets.get(i).getName());
            // Reset first so a recycled holder does not keep the mask from its last bind.
            mixedViewHolder.mask.setVisibility(View.GONE);
            if (i != this.selected) {
                Glide.with(this.context).load(this.assetPrefix + this.assets.get(i).getPath()).override(this.iconSize, this.iconSize).transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2)).into(mixedViewHolder.image);
                mixedViewHolder.label.setTextColor(Color.parseColor("#4dffffff"));
            } else {
                RequestBuilder<Drawable> request;
                mixedViewHolder.mask.setVisibility(View.VISIBLE);
                mixedViewHolder.label.setTextColor(Color.WHITE);
                // Counts from position 2: when the selected asset sits at position 2 or 3, the
                // tile shows the img_slected_adjust drawable instead of its own thumbnail.
                i2 = i - 2;
                if (i2 == 0 || i2 == 1) {
                    request = Glide.with(this.context).load(R.drawable.img_slected_adjust).override(this.iconSize, this.iconSize).transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2));
                } else {
                    request = Glide.with(this.context).load(this.assetPrefix + this.assets.get(i).getPath()).override(this.iconSize, this.iconSize).transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2));
                }
                request.into(mixedViewHolder.image);
            }
        } else {
            Glide.with(this.context).load(this.uris.get(i - this.assets.size())).override(this.iconSize, this.iconSize).transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2)).into(mixedViewHolder.image);
            // The first photo tile gets the photo string; later ones get "B" plus the one-based
            // position, so position 5 shows "B6".
            if (i == this.assets.size()) {
                mixedViewHolder.label.setText(this.context.getString(R.string.photo));
            } else {
                TextView textView = mixedViewHolder.label;
                StringBuilder sb = new StringBuilder();
                sb.append("B");
                i2 = i + 1;
                sb.append(i2);
                textView.setText(sb.toString());
            }
            if (i != this.selected) {
                mixedViewHolder.mask.setVisibility(View.INVISIBLE);
                mixedViewHolder.label.setTextColor(Color.parseColor("#4dffffff"));
            } else {
                mixedViewHolder.mask.setVisibility(View.VISIBLE);
                mixedViewHolder.label.setTextColor(Color.WHITE);
            }
        }
        // The handler keeps the position from this bind; a later rebind replaces it.
        mixedViewHolder.itemView.setOnClickListener(view -> onItemClick(i, view));
    }

    @Override
    public MixedBgAdapter.MixedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MixedBgAdapter.MixedViewHolder viewHolder = new MixedBgAdapter.MixedViewHolder(((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_bg_image_item, null));
        this.holders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(MixedBgAdapter.MixedViewHolder mixedViewHolder) {
        ImageViewRecycler.clear(mixedViewHolder.image);
    }

    /**
     * Redraws both the new and the previous tile so the highlight moves.
     */
    public void setSelected(int position) {
        int previous = this.selected;
        this.selected = position;
        this.notifyItemChanged(this.selected);
        this.notifyItemChanged(previous);
    }

    public void setListener(MixedBgAdapter.OnMixedSelectListener onMixedSelectListener) {
        this.listener = onMixedSelectListener;
    }

    public void setUris(List<Uri> list) {
        this.uris = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Assets first, then photos, matching the split used when binding and clicking.
        return this.assets.size() + this.uris.size();
    }

    public interface OnMixedSelectListener {
        void onSelect(Uri uri, int position, String name);
    }

    public class MixedViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View mask;
        public TextView label;

        public MixedViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.bg_icon_image);
            this.mask = view.findViewById(R.id.bg_icon_image_mask);
            this.label = (TextView) view.findViewById(R.id.bg_itme_name);
            this.label.setTypeface(PhotoMakerApplication.gothamTypeface);
        }
    }
}
