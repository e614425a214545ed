/*
 * Lists the four orientations, each a further ninety-degree turn.
 */
package com.ixvolix.newsticker.instafilter.lib.filter.gpu.util;

public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
