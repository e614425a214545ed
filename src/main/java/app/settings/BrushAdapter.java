/*
 * Shows each entry of an ImageSourceProvider as a numbered cell and keeps one selected position,
 * drawn with a white label while the others are grey. A click first hands the position and its
 * ImageSource to the listener, then moves the selection. The two notifyItemChanged calls then
 * rebind the old and new cells so their colors swap. Thumbnails are drawn only for image palettes
 * and background catalogs.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;

import com.ixvolix.brushcanvas.BackgroundImageCatalog;
import com.ixvolix.brushcanvas.ImageBrushPalette;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.view.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushHolder> {
    public ImageSourceProvider source;
    public OnBrushSelectListener listener;
    private Context context;
    private List<BrushHolder> holders;
    /**
     * Starts at 0, so the first entry is shown selected before any click.
     */
    private int selectedPosition = 0;

    public BrushAdapter(Context context, ImageSourceProvider source) {
        this.context = context;
        this.source = source;
        this.holders = new ArrayList();
    }

    private void onItemClick(int position, View v) {
        this.listener.onSelect(position, this.source.getSourceAt(position));
        this.setSelectedPosition(position);
    }

    @Override
    public void onBindViewHolder(BrushHolder holder, int position) {
        if (position == this.selectedPosition) {
            holder.label.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.label.setTextColor(Color.parseColor("#8f8f8f"));
        }

        // Providers of any other type leave the icon as it is.
        if (this.source instanceof ImageBrushPalette || this.source instanceof BackgroundImageCatalog) {
            ImageSource src = this.source.getSourceAt(position);
            holder.icon.setImageBitmap(src.getBitmap());
        }

        // Pads to two digits: position 0 shows "01" and position 11 shows "12", while position 99
        // gives "100" with no padding.
        String number = String.valueOf(position + 1);
        if (number.length() == 1) {
            number = "0" + number;
        }

        holder.label.setText(number);
        // The click handler is attached only if a listener exists at bind time, so setListener
        // must come before the rows are bound for cells to respond; each handler keeps the
        // bind-time position.
        if (this.listener != null) {
            holder.itemView.setOnClickListener((v) -> {
                onItemClick(position, v);
            });
        }
    }

    @Override
    public BrushHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are not applied and
        // RecyclerView gives the cell its default params.
        BrushHolder holder = new BrushHolder(LayoutInflater.from(this.context).inflate(R.layout.item_brush, null));
        this.holders.add(holder);
        return holder;
    }

    public void setListener(OnBrushSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Repeating the current position does nothing; otherwise, moving from 2 to 5 for example
     * rebinds cell 5 and then cell 2.
     */
    public void setSelectedPosition(int position) {
        if (this.selectedPosition != position) {
            int oldPostion = this.selectedPosition;
            this.selectedPosition = position;
            this.notifyItemChanged(this.selectedPosition);
            this.notifyItemChanged(oldPostion);
        }
    }

    @Override
    public int getItemCount() {
        // A null provider yields an empty list.
        return this.source != null ? this.source.getCount() : 0;
    }

    public interface OnBrushSelectListener {
        void onSelect(int position, ImageSource source);
    }

    public class BrushHolder extends RecyclerView.ViewHolder {
        public XCRoundRectImageView icon;
        public TextView label;

        public BrushHolder(View convertView) {
            super(convertView);
            this.icon = convertView.findViewById(R.id.brush_item_icon);
            this.label = convertView.findViewById(R.id.txt_bg_name);
            this.label.setTypeface(PhotoMakerApplication.gothamTypeface);
        }
    }
}
