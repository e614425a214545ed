/*
 * Shows a horizontal list of collage backgrounds through a BackgroundAdapter and forwards
 * selection, clicks, scrolling and bitmap release to it. Only the constructor that takes a
 * background type creates the adapter and inflates the layout. The other two leave adapter and
 * recyclerView null, which is why each public method checks for null first.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.photomaker.R;

public class CollageBackgroundView extends FrameLayout {
    private BackgroundAdapter adapter;
    private int bgType;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public CollageBackgroundView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CollageBackgroundView(Context context, int bgType) {
        // Chains through the attribute constructor with a null set so the superclass is built
        // before bgType and the adapter are set. initViews must run after the adapter exists
        // because it attaches it.
        this(context, null);
        this.bgType = bgType;
        this.adapter = new BackgroundAdapter(context, this.bgType);
        initViews();
    }

    public CollageBackgroundView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private void initViews() {
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.layout_collage_bg, this, true);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView = (RecyclerView) findViewById(R.id.bg_list_view);
        this.recyclerView.setAdapter(this.adapter);
        // Orientation is set before the manager is attached, so the list lays out horizontally
        // from the start.
        this.layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    public void releaseResources() {
        if (this.adapter != null) {
            // Recycles the bitmaps of every holder the adapter created; call it once the
            // background list is no longer shown.
            this.adapter.releaseBitmaps();
        }
    }

    public void scrollToPosition(int position) {
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Returns the adapter's selected position, or 0 without an adapter.
     */
    public int getModelSelected() {
        return this.adapter != null ? this.adapter.getSelectedPosition() : 0;
    }

    public String getname() {
        return this.adapter != null ? this.adapter.getSelectedName() : null;
    }

    public void setModelSelected(int position) {
        if (this.adapter != null) {
            this.adapter.setSelectedPosition(position);
        }
    }

    public void setOnItemClickListener(BackgroundAdapter.OnBackgroundClickListener onBackgroundClickListener) {
        if (this.adapter != null) {
            this.adapter.setItemClickListener(onBackgroundClickListener);
        }
    }
}
