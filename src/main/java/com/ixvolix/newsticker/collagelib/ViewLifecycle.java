/*
 * Two callbacks that tell an implementer when it is shown and when it is hidden.
 */
package com.ixvolix.newsticker.collagelib;

public interface ViewLifecycle {
    void onShow();
    void onHide();
}
