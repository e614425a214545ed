package com.ixvolix.photomaker.widget;

import app.sticker.Sticker;

/**
 * A bitmap sticker on the sticker canvas: a selection flag, a name (sticker category, "diy" or
 * "brush"), a flag that pins it to the photo's pan and zoom, and the anchor that pinning moves.
 */
public class BitmapLayer extends Sticker {
    private boolean selected;
    private String name;
    private boolean editable;
    private float[] center = {0, 0};
    private float[] originPoints = {0, 0};

    public BitmapLayer(int maxSize) {
        super(maxSize);
    }

    public BitmapLayer(int width, int height) {
        super(width, height);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        setName(type);
    }

    public String getType() {
        return name;
    }

    public void setSource(String source) {
        setName(source);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEditing(boolean editing) {
        setEditable(editing);
    }

    /**
     * True when the layer follows the photo's pan and zoom.
     */
    public boolean isActive() {
        return editable;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * Stores the layer centre in picture space.
     */
    public void setCenter(float[] point) {
        center = new float[]{point[0], point[1]};
    }

    /**
     * A copy of the centre, which callers map in place.
     */
    public float[] getPoints() {
        return center.clone();
    }

    /**
     * Stores the centre as mapped to the screen when a touch starts.
     */
    public void setPoints(float[] screenPoints) {
        originPoints = new float[]{screenPoints[0], screenPoints[1]};
    }

    public float[] getOriginPoints() {
        return originPoints;
    }
}
