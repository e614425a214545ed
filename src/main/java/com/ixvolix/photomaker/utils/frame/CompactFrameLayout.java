/*
 * Frame geometry built from fixed fractions of frame_size, with zero margins, a square frame and a
 * square photo area.
 */
package com.ixvolix.photomaker.utils.frame;

public class CompactFrameLayout extends FrameGeometry {
    @Override
    public float getTopMargin(int frame_size) {
        return 0;
    }

    @Override
    public float getBottomMargin(int frame_size) {
        return 0;
    }

    @Override
    public float getLeftMargin(int frame_size) {
        return 0;
    }

    @Override
    public float getRightMargin(int frame_size) {
        return 0;
    }

    /**
     * frame_size 1000 gives a 900 by 900 frame and a 100 by 100 photo area.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * .9f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * 0.9f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .1f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .1f;
    }

    /**
     * Left and right both give 0.5 + 0.8 * frame_size, which is 800.5 at 1000. Top and bottom both
     * give 100.5.
     */
    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + (frame_size * .8f);
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return 0.5f + frame_size * .1f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return 0.5f + frame_size * .1f;
    }

    /**
     * Uses the passed width: 200 gives 160.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .8f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + frame_size * .8f;
    }
}
