/*
 * Shows the brushes of an ImageSourceProvider as a row of swatches and tracks which one is
 * selected. Color brushes (ColorBrush or ColorItem) are drawn as a rounded background in their
 * color, image brushes (ImageBrush2 or BitmapBrush) show their bitmap, and the selected item
 * shrinks from 30 dp to 20 dp. A tap selects the item, which rebinds the old and new positions,
 * and then passes the position to the listener.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;
import app.util.prefs.ScreenUtils;

import com.ixvolix.brushcanvas.BitmapBrush;
import com.ixvolix.brushcanvas.ColorBrush;
import com.ixvolix.brushcanvas.ColorItem;
import com.ixvolix.brushcanvas.ImageBrush2;
import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {
    private Context context;
    private ImageSourceProvider dataSource;
    private List<BrushViewHolder> items;
    public BrushSelectBar.OnBrushSelectedListener selectionListener;
    /**
     * -1 means nothing is selected, so no item starts shrunk.
     */
    private int selectedPosition = -1;

    public static class BrushViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorView;

        public BrushViewHolder(View view) {
            super(view);
        }
    }

    public BrushAdapter(Context context, ImageSourceProvider source) {
        this.context = context;
        this.dataSource = source;
        this.items = new ArrayList();
    }

    private void onItemClick(int position, View view) {
        setSelectedPosition(position);
        if (this.selectionListener != null) {
            this.selectionListener.onBrushSelected(position);
        }
    }

    @Override
    public int getItemCount() {
        return this.dataSource.getCount();
    }

    @Override
    public void onBindViewHolder(BrushViewHolder brushViewHolder, int position) {
        ImageSource sourceAt = this.dataSource.getSourceAt(position);
        // Both color types share one drawing path; only the way the color is read differs between
        // them.
        if ((sourceAt instanceof ColorBrush) || (sourceAt instanceof ColorItem)) {
            int color;
            if (sourceAt instanceof ColorBrush) {
                color = ((ColorBrush) sourceAt).getColor();
            } else {
                color = ((ColorItem) sourceAt).getColor();
            }
            GradientDrawable gradientDrawable;
            // Clears any bitmap an image brush left on the recycled view so the color background
            // is visible.
            brushViewHolder.colorView.setImageBitmap(null);
            // The selected item is drawn smaller
            int radius = ScreenUtils.dpToPx(this.context, 30.0f);
            if (position == this.selectedPosition) {
                radius = ScreenUtils.dpToPx(this.context, 20.0f);
            }
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
            gradientDrawable.setCornerRadius(radius);
            // setBackground exists from API 16; older versions use the equivalent
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                brushViewHolder.colorView.setBackground(gradientDrawable);
            } else {
                brushViewHolder.colorView.setBackgroundDrawable(gradientDrawable);
            }
        } else if ((sourceAt instanceof ImageBrush2) || (sourceAt instanceof BitmapBrush)) {
            brushViewHolder.colorView.setImageBitmap(sourceAt.getBitmap());
        }
        RelativeLayout.LayoutParams layoutParams;
        if (position == this.selectedPosition) {
            // The cast requires the image's parent in brush_adapter_item to be a RelativeLayout.
            // The params object is changed in place and set back so the view lays out again at the
            // new size.
            layoutParams = (RelativeLayout.LayoutParams) brushViewHolder.colorView.getLayoutParams();
            layoutParams.width = ScreenUtils.dpToPx(this.context, 20.0f);
            layoutParams.height = ScreenUtils.dpToPx(this.context, 20.0f);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) brushViewHolder.colorView.getLayoutParams();
            layoutParams.width = ScreenUtils.dpToPx(this.context, 30.0f);
            layoutParams.height = ScreenUtils.dpToPx(this.context, 30.0f);
        }
        brushViewHolder.colorView.setLayoutParams(layoutParams);
        // The listener sits on the image rather than the item root, and it captures the bind-time
        // position.
        brushViewHolder.colorView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        View inflate = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.brush_adapter_item, null);
        BrushViewHolder brushViewHolder = new BrushViewHolder(inflate);
        brushViewHolder.colorView = (ImageView) inflate.findViewById(R.id.item_image);
        this.items.add(brushViewHolder);
        return brushViewHolder;
    }

    public void setSelectionListener(BrushSelectBar.OnBrushSelectedListener onBrushSelectedListener) {
        this.selectionListener = onBrushSelectedListener;
    }

    public void setSelectedPosition(int position) {
        int previous = this.selectedPosition;
        this.selectedPosition = position;
        // Rebinds the previous and new positions so the old swatch grows back to 30 dp and the new
        // one shrinks to 20 dp.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id; for example, item 3 has id 3.
        return position;
    }
}
