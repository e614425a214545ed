/*
 * Image source that carries a width and height, both 0 until set, on top of what it inherits from
 * ImageSource.
 */
package app.gallery.models;

import app.imagesource.ImageSource;

public class SizedItem extends ImageSource {
    private int width;
    private int height;


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
