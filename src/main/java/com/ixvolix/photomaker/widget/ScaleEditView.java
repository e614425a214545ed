/*
 * Shows a horizontal list of scale choices with a confirm button. Selection, item-click handling
 * and data come from ScaleListAdapter; this view only wires it to the RecyclerView, spaces the
 * items and passes listeners and the selected position through to it.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.prefs.ScreenUtils;
import app.editor.providers.ShareRepository;

import com.ixvolix.photomaker.R;

public class ScaleEditView extends FrameLayout {
    public Context context;
    private RecyclerView recyclerView;
    private ScaleListAdapter scaleAdapter;
    private FrameLayout confirmButton;
    private LinearLayoutManager layoutManager;
    private boolean editable = true;

    public ScaleEditView(Context context, boolean editable) {
        super(context);
        this.context = context;
        // editable has to be set before initViews, because the adapter is built from it there.
        this.editable = editable;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_scale_edit, this, true);
        confirmButton = findViewById(R.id.btn_confirm);
        recyclerView = findViewById(R.id.scale_recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        scaleAdapter = new ScaleListAdapter(getContext(), editable);
        recyclerView.setAdapter(scaleAdapter);
        // Items get 8 dp on each side, so neighbours end up 16 dp apart, and the outer edges of
        // the first and last items get 16 dp. With a single item, the first-item branch wins and
        // it gets 16 dp left and 8 dp right.
        recyclerView.addItemDecoration(new SelectionItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = ScreenUtils.dpToPx(context, 16);
                    outRect.right = ScreenUtils.dpToPx(context, 8);
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.left = ScreenUtils.dpToPx(context, 8);
                    outRect.right = ScreenUtils.dpToPx(context, 16);
                } else {
                    outRect.left = ScreenUtils.dpToPx(context, 8);
                    outRect.right = ScreenUtils.dpToPx(context, 8);
                }
            }
        });
    }

    /**
     * Returns the adapter's data source, so changes to it affect the list.
     */
    public ShareRepository getScaleManager() {
        return scaleAdapter.getDataSource();
    }

    public void setConfirmClickListener(OnClickListener confirmButton) {
        this.confirmButton.setOnClickListener(confirmButton);
    }

    public void setOnItemClickListener(ScaleListAdapter.OnScaleSelectListener listener) {
        scaleAdapter.setOnScaleSelectListener(listener);
    }

    public void setSelectPos(int pos) {
        scaleAdapter.setSelectedPosition(pos);
    }

}
