/*
 * Lists the entries of an ImageSourceProvider as round swatches with one selected position. Each
 * cell holds both an image view and a color view. A BackgroundImageCatalog shows the image and
 * marks selection with setChoose, while other providers show the color dot and mark selection with
 * setIshasside. setSource swaps the provider, resets the selection to the first entry and rebinds
 * every cell. Clicks notify the listener, then move the selection so the old and new cells are
 * redrawn.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;

import com.ixvolix.brushcanvas.BackgroundImageCatalog;
import com.ixvolix.brushcanvas.ColorBrush;
import com.ixvolix.brushcanvas.ColorCatalog;
import com.ixvolix.brushcanvas.ColorItem;
import com.ixvolix.brushcanvas.ColorPalette;
import com.ixvolix.brushcanvas.ImageBrush;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.view.MyRoundView;
import com.ixvolix.photomaker.view.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class BrushColorAdapter extends RecyclerView.Adapter<BrushColorAdapter.ColorHolder> {
    public ImageSourceProvider source;
    public OnColorSelectListener listener;
    private Context context;
    private List<ColorHolder> holders;
    private int selectedPosition = 0;

    public BrushColorAdapter(Context context, ImageSourceProvider source) {
        this.context = context;
        this.source = source;
        this.holders = new ArrayList();
    }

    private void onItemClick(int position, View v) {
        this.listener.onSelect(position, this.source.getSourceAt(position));
        this.setSelectedPosition(position);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        // Every entry of a BackgroundImageCatalog must be an ImageBrush, or the cast below throws
        // ClassCastException.
        if (this.source instanceof BackgroundImageCatalog) {
            holder.colorView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            if (position == this.selectedPosition) {
                holder.imageView.setChoose(true);
            } else {
                holder.imageView.setChoose(false);
            }

            ImageBrush imageBrush = (ImageBrush)this.source.getSourceAt(position);
            holder.imageView.setImageBitmap(imageBrush.getBitmap());
        } else {
            holder.colorView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            if (position == this.selectedPosition) {
                holder.colorView.setIshasside(true);
            } else {
                holder.colorView.setIshasside(false);
            }

            // A ColorCatalog must hold ColorBrush entries and a ColorPalette must hold ColorItem
            // entries; a provider of any other type leaves the dot's color unchanged.
            if (this.source instanceof ColorCatalog) {
                holder.colorView.setColor(((ColorBrush)this.source.getSourceAt(position)).getColor());
            } else if (this.source instanceof ColorPalette) {
                holder.colorView.setColor(((ColorItem)this.source.getSourceAt(position)).getColor());
            }
        }

        // Handlers are attached only when a listener is set at bind time, and each keeps the
        // position it was bound with.
        if (this.listener != null) {
            holder.itemView.setOnClickListener((v) -> {
                onItemClick(position, v);
            });
        }

    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ColorHolder holder = new ColorHolder(LayoutInflater.from(this.context).inflate(R.layout.item_brushcolor, null));
        this.holders.add(holder);
        return holder;
    }

    public void setSource(ImageSourceProvider source) {
        // Passing the same provider is ignored. The selection reset runs first, and its item
        // notifications are followed by notifyDataSetChanged, which rebinds every cell against the
        // new provider.
        if (this.source != source) {
            this.source = source;
            this.setSelectedPosition(0);
            this.notifyDataSetChanged();
        }
    }

    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * No change when position equals the current one; otherwise both the newly selected cell and
     * the formerly selected cell are rebound.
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
        return this.source != null ? this.source.getCount() : 0;
    }

    public interface OnColorSelectListener {
        void onSelect(int position, ImageSource source);
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        public XCRoundRectImageView imageView;
        public MyRoundView colorView;

        public ColorHolder(View convertView) {
            super(convertView);
            this.colorView = convertView.findViewById(R.id.myroundview);
            this.imageView = convertView.findViewById(R.id.myroundimg);
            // Draws the image swatch as a circle.
            this.imageView.setCircle(true);
        }
    }
}
