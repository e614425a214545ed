/*
 * Frame geometry built from fixed fractions of frame_size, with zero margins and 0.5 added to each
 * photo position.
 */
package com.ixvolix.photomaker.utils.frame;

public class MiniFrameLayout extends FrameGeometry {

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
     * frame_size 1000 gives an 812 by 831 frame and a 168 by 136 photo area.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * .812f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * 0.831f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .168f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .136f;
    }

    /**
     * At 1000, left is 676.5, top 168.5, bottom 136.5 and right 663.5. Top and bottom reuse the
     * photo width and height fractions.
     */
    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + (frame_size * .676f);
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return 0.5f + frame_size * .168f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return 0.5f + frame_size * .136f;
    }

    /**
     * Uses the passed width: 1000 gives 663.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .663f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + frame_size * .663f;
    }
}
