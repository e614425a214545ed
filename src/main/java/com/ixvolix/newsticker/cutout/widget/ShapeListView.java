/*
 * Shows the available shapes as a horizontally scrolling list and passes item taps on to a
 * listener supplied by the caller. The constructor inflates layout_shape and gives its
 * RecyclerView a horizontal LinearLayoutManager and a ShapeAdapter, and setOnShapeClickListener
 * only forwards the listener to that adapter.
 */
package com.ixvolix.newsticker.cutout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.newsticker.cutout.widget.shape.ShapeAdapter;
import com.ixvolix.photomaker.R;

public class ShapeListView extends FrameLayout {
    private RecyclerView shapeList;
    private ShapeAdapter shapeAdapter;
    private LinearLayoutManager layoutManager;

    public ShapeListView(Context context) {
        this(context, null);
    }

    public ShapeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_shape, this, true);
        this.shapeList = findViewById(R.id.shape_list);
        // Horizontal orientation lays the shapes out in a single row that scrolls sideways.
        this.layoutManager = new LinearLayoutManager(getContext());
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.shapeList.setLayoutManager(this.layoutManager);
        this.shapeAdapter = new ShapeAdapter(getContext());
        this.shapeList.setAdapter(shapeAdapter);
    }

    /**
     * Set this before the user can tap an item, because the adapter calls the listener without
     * checking it for null.
     */
    public void setOnShapeClickListener(ShapeAdapter.OnShapeClickListener onShapeClickListener) {
        if (shapeAdapter != null) {
            shapeAdapter.setListener(onShapeClickListener);
        }
    }
}
