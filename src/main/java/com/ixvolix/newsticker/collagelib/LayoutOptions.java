/*
 * Holds display and editing settings for a collage layout. Most setters return the same instance
 * so calls can be chained, but setLabel, setDescription, setBlurBackground and setBackgroundIndex
 * return nothing. Unset booleans are false and unset strings are null.
 */
package com.ixvolix.newsticker.collagelib;

public class LayoutOptions {
    private int angle = 0;
    private String description;
    private boolean editable;
    private boolean enabled;
    private boolean hidden;
    private String label;
    private boolean locked;
    /**
     * Scale starts at 1 rather than 0, so an untouched object reports a neutral factor of 1 while
     * its angle reports 0.
     */
    private float scale = 1.0f;
    private boolean selectable;
    private boolean visible;
    private boolean blurBackground;
    private int backgroundIndex;

    public int getAngle() {
        return this.angle;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Returns this, so new LayoutOptions().setVisible(true).setAngle(90) yields one object with
     * both values set.
     */
    public LayoutOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LayoutOptions setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    public LayoutOptions setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /**
     * Returns void, so it has to be called as a separate statement after a setter chain.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public LayoutOptions setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public LayoutOptions setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public LayoutOptions setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LayoutOptions setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public float getScale() {
        return this.scale;
    }

    public LayoutOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isBlurBackground() {
        return this.blurBackground;
    }

    public void setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
    }

    /**
     * 1-based index of the image the blurred background comes from; 0 when none.
     */
    public int getBackgroundIndex() {
        return this.backgroundIndex;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setBackgroundIndex(int backgroundIndex) {
        this.backgroundIndex = backgroundIndex;
    }
}
