/*
 * Shows the template choices as a horizontal list. A click on an item, when a listener is set,
 * marks it selected, decodes that template's cutout and frame images from assets, and hands both
 * to the listener together with the item's type and offset. The bar keeps ownership of the last
 * two decoded bitmaps and recycles them on the next click.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.photomaker.utils.BitmapLoader;
import app.editor.providers.FrameRepository;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.utils.frame.FrameType;

public class TemplateListViewBar extends FrameLayout {
    /**
     * Cutout decoded from the selected item's level path; recycled when another item is clicked.
     */
    public Bitmap cutBitmap = null;
    /**
     * Frame image decoded from the selected item's frame path; recycled when another item is
     * clicked.
     */
    public Bitmap bitmap = null;
    private RecyclerView recyclerView;
    public TemplateAdapter adapter;
    private LinearLayoutManager layoutManager;
    public OnTemplateSelectedListener listener;

    public interface OnTemplateSelectedListener {
        void onTagClicked(FrameRepository.FrameItem data, int pos);

        /**
         * Receives the bitmaps that the bar still owns; a listener that keeps them past the next
         * click has to copy them first.
         */
        void onTemplateChosen(
                Bitmap cutBitmap,
                Bitmap bitmap,
                Bitmap extraBitmap,
                String info,
                FrameType frameType,
                int offset
        );
    }

    public TemplateListViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_collage_bg, this, true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = findViewById(R.id.bg_list_view);
        adapter = new TemplateAdapter(getContext());
        recyclerView.setAdapter(adapter);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // setup recycler item click listener
        adapter.setOnItemClickListener((view, position) -> {
            onItemClicked(view, position);
        });
    }


    /**
     * Nothing happens unless a listener is set, not even the selection change. The old bitmaps are
     * recycled before the new ones are decoded, so two templates' images are never held at once.
     */
    private void onItemClicked(View view, int position) {
        FrameRepository.FrameItem item = (FrameRepository.FrameItem) view.getTag();
        if (listener != null) {
            listener.onTagClicked(item, position);
            adapter.setSelectPos(position);
            if (cutBitmap != null && !cutBitmap.isRecycled()) {
                cutBitmap.recycle();
                cutBitmap = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            cutBitmap = BitmapLoader.decodeAsset(getResources(), item.getLevel());
            bitmap = BitmapLoader.decodeAsset(getResources(), item.getFramePath());
            // The level string serves both as the cutout path and as the info argument; the
            // third bitmap is always null.
            listener.onTemplateChosen(cutBitmap, bitmap, null, item.getLevel(), item.getType(), item.getOffset());
        }

    }

    /**
     * After this call the adapter is null; setSelectpos checks for that.
     */
    public void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public OnTemplateSelectedListener getSelectedListener() {
        return this.listener;
    }

    public void setSelectedListener(OnTemplateSelectedListener selectedListener) {
        listener = selectedListener;
    }

    public void setSelectpos(int pos) {
        if(adapter != null) {
            adapter.setSelectPos(pos);
        }
    }
}
