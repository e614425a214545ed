/*
 * Callback that receives the clicked item's index and its view.
 */
package app.gallery.listener;

import android.view.View;

public interface OnItemViewClickListener {
	public void onItemViewClick(int index, View target);
}
