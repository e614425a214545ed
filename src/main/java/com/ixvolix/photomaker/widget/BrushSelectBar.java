/*
 * Wraps a BrushAdapter in a horizontal RecyclerView so a row of brushes can be placed as one view.
 * Selection and the selection listener are passed straight through to the adapter.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imagesource.provider.ImageSourceProvider;

import com.ixvolix.photomaker.R;

public class BrushSelectBar extends FrameLayout {
    private BrushAdapter brushAdapter;
    private ImageSourceProvider dataSource;
    private RecyclerView recyclerView;

    /**
     * Receives only the tapped position; the caller maps it back to its ImageSourceProvider.
     */
    public interface OnBrushSelectedListener {
        void onBrushSelected(int position);
    }

    public BrushSelectBar(Context context, ImageSourceProvider imageSourceProvider) {
        super(context);
        // The provider must be stored before init, which builds the adapter from it.
        this.dataSource = imageSourceProvider;
        init();
    }

    private void init() {
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.view_brush_select_bar, this, true);
        this.brushAdapter = new BrushAdapter(getContext(), this.dataSource);
        this.recyclerView = (RecyclerView) findViewById(R.id.brush_list_view);
        // Horizontal, without reversed order.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.recyclerView.setAdapter(this.brushAdapter);
    }

    public void setSelected(int position) {
        this.brushAdapter.setSelectedPosition(position);
    }

    public void setSelectedListener(OnBrushSelectedListener onBrushSelectedListener) {
        this.brushAdapter.setSelectionListener(onBrushSelectedListener);
    }
}
