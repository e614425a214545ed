/*
 * Binds one square ImageView per frame in FrameRepository, showing the frame's thumbnail and
 * tagging the view with its frame, and gives the position passed to setSelectPos a pink background
 * behind the padding. Thumbnail bitmaps are recycled whenever a view is rebound or recycled. Every
 * view ever created stays in the views list, so release can recycle the bitmaps still showing.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.providers.FrameRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the frame templates of FrameRepository as thumbnails; each item view's tag is its
 * FrameItem, and the selected one gets a coloured border.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {
    private final Context context;
    private final FrameRepository repository;
    private OnItemClickListener listener;
    /**
     * -1 means nothing is selected.
     */
    private int selectPos = -1;
    private final List<ImageView> views = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public TemplateAdapter(Context context) {
        this.context = context;
        this.repository = FrameRepository.getInstance(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectPos(int position) {
        int previous = selectPos;
        selectPos = position;
        // The old position is refreshed only when there was one: selecting 2 then 5 rebinds items
        // 2 and 5, but a first selection from -1 rebinds only the new item.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Items are square and as tall as the list, or 72dp before the list has a height; at
        // density 2 that is 144px with 9px padding, and the padding lets the selection colour show
        // as a border.
        int size = parent.getHeight() > 0 ? parent.getHeight() : (int) (72 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        int padding = size / 16;
        view.setPadding(padding, padding, padding, padding);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new TemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setTag(repository.getFrame(position));
        // A reused view still holds the bitmap of its previous position, which is recycled before
        // the new thumbnail is set.
        recycle(view);
        view.setImageBitmap(repository.getThumbnail(position));
        view.setBackgroundColor(position == selectPos ? Color.parseColor("#ff4081") : Color.TRANSPARENT);
        view.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so a holder that was rebound to another item
                // reports its current one.
                listener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public void onViewRecycled(TemplateHolder holder) {
        recycle((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return repository.getCount();
    }

    /**
     * Recycles the thumbnails still shown.
     */
    public void release() {
        for (ImageView view : views) {
            recycle(view);
        }
        views.clear();
    }

    private static void recycle(ImageView view) {
        Drawable drawable = view.getDrawable();
        view.setImageBitmap(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    class TemplateHolder extends RecyclerView.ViewHolder {
        TemplateHolder(ImageView view) {
            super(view);
            // Every created view is tracked for release, and the list is emptied only there.
            views.add(view);
        }
    }
}
