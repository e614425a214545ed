/*
 * A Brush that holds settings for image-based strokes: a list of image paths plus alpha, size,
 * spacing, tiling and repeat counts. Its defaults are alpha 120, spacing 0.15, one repeat in each
 * direction and tint 0xffffffff.
 */
package com.ixvolix.brushcanvas;

import java.util.ArrayList;
import java.util.List;

public class ImageBrush extends  Brush {
    private int alpha = 120;
    private int size;
    private float spacing = 0.15f;
    private boolean tiled = false; //是否平铺
    private int repeatX = 1;
    private int repeatY = 1;
    private int tint = 0xffffffff;
    private List<String> images = new ArrayList<String>();

    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    public void setRepeatX(int value) {
        this.repeatX = value;
    }

    public void setRepeatY(int value) {
        this.repeatY = value;
    }

    /**
     * Paths are appended in call order, and duplicates are kept.
     */
    public void addImage(String path) {
        this.images.add(path);
    }

    /**
     * ShaderStroke scales the brush bitmap to size x size, and Bitmap.createScaledBitmap throws
     * when that is 0 or less, so size must be set to a positive value before a stroke is made.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setSpacing(float value) {
        this.spacing  = value;
    }
}
