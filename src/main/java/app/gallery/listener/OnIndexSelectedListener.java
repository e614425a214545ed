/*
 * Callback that receives the index of a selected item.
 */
package app.gallery.listener;

public interface OnIndexSelectedListener {
    public void onIndexSelected(int index);
}
