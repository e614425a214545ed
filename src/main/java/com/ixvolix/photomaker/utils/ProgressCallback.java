/*
 * Receives progress updates as a single integer value.
 */
package com.ixvolix.photomaker.utils;

public interface ProgressCallback {
    void onProgress(int progress);
}
