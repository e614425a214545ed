/*
 * Callback that TopBgAdapter invokes with a clicked tab's view and position.
 */
package com.ixvolix.photomaker.widget.background;

import android.view.View;

public interface OnColorSelectListener {
    void onItemClick(View view, int position);
}
