/*
 * Frame geometry built from fixed fractions of frame_size, with zero margins, a square frame and a
 * square photo area.
 */
package com.ixvolix.photomaker.utils.frame;

public class SquareFrameLayout extends FrameGeometry {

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
     * frame_size 1000 gives an 895 by 895 frame and a 105 by 105 photo area.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * 0.895f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * 0.895f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .105f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .105f;
    }

    /**
     * At 1000, left and right both give 790.5, and top and bottom 105.5.
     */
    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + frame_size * .79f;
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return 0.5f + frame_size * .105f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return 0.5f + frame_size * .105f;
    }

    /**
     * Applies the same 0.79 fraction as the photo edges to the passed width: 200 gives 158.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .79f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + frame_size * .79f;
    }
}
