/*
 * Shows a strip of selected image URIs, each cell with a Glide thumbnail and a delete button. The
 * URI list is held by reference, so a caller's changes to it show once the matching notify methods
 * run. A delete tap reports only the position, through an AdapterView.OnItemClickListener called
 * with a null parent, a null view and an id of 0.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.prefs.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.ixvolix.lib.view.image.IgnoreRecycleImageView;
import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageHolder> {
    // Thumbnail size in pixels, computed on first bind
    int thumbSize = -1;
    public AdapterView.OnItemClickListener itemClickListener;
    private Context context;
    private List<Uri> uris;
    private List<SelectedImageAdapter.SelectedImageHolder> holders;

    public SelectedImageAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.holders = new ArrayList();
        this.uris = uris;
    }

    private void onItemClick(int position, View v) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(null, null, position, 0L);
        }

    }

    @Override
    public void onBindViewHolder(SelectedImageAdapter.SelectedImageHolder holder, int position) {
        // A null entry is skipped entirely, with no delete handler and no load, so the cell keeps
        // whatever it showed before.
        if (this.uris.get(position) != null) {
            // The handler keeps the bind-time position, which is why cells after a removed one
            // must be rebound.
            holder.deleteButton.setOnClickListener((v) -> {
                onItemClick(position, v);
            });
            if (this.thumbSize == -1) {
                this.thumbSize = ScreenUtils.dpToPx(this.context, 65.0F);
            }

            // Glide replaces any earlier request on the same ImageView, so a rebound cell does not
            // end up with two loads.
            BaseRequestOptions request = Glide.with(this.context).load(this.uris.get(position));
            ((RequestBuilder) request.override(this.thumbSize, this.thumbSize)).into(holder.image);
        }

    }

    @Override
    public void onViewRecycled(SelectedImageAdapter.SelectedImageHolder holder) {
    }

    @Override
    public SelectedImageAdapter.SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_gallery_selected_item, null);
        // Cells wrap their width and fill the list's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        SelectedImageAdapter.SelectedImageHolder holder = new SelectedImageAdapter.SelectedImageHolder(view);
        this.holders.add(holder);
        return holder;
    }

    public void setSelectedItem(int position) {
        // Rebinding from position onward refreshes the positions kept by the delete handlers of
        // the cells that shifted.
        this.notifyItemRemoved(position);
        this.notifyItemRangeChanged(position, this.uris.size());
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.uris.size();
    }

    public void removeItem(int position) {
        this.notifyItemInserted(position);
    }

    public class SelectedImageHolder extends RecyclerView.ViewHolder {
        public IgnoreRecycleImageView image;
        public ImageView deleteButton;

        public SelectedImageHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.bg_icon_image);
            this.deleteButton = v.findViewById(R.id.item_delete);
        }
    }
}
