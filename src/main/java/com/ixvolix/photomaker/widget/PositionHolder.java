package com.ixvolix.photomaker.widget;

/**
 * Holds the listener through which a filter list reports the position of the item just tapped.
 */
public final class PositionHolder {

    private PositionHolder() {
    }

    public interface PositionListener {
        void onCurrentItemPosition(int position);
    }
}
