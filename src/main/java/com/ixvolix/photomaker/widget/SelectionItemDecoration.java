/*
 * An item decoration that overrides no methods, so it adds nothing.
 */
package com.ixvolix.photomaker.widget;

import androidx.recyclerview.widget.RecyclerView;

public class SelectionItemDecoration extends RecyclerView.ItemDecoration {
    private int lastPosition=-1;

    public SelectionItemDecoration() {
    }
}
