/*
 * Frame geometry built from fixed fractions of frame_size, with zero margins and a square photo
 * area.
 */
package com.ixvolix.photomaker.utils.frame;

public class PortraitFrameLayout extends FrameGeometry {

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
     * frame_size 1000 gives a 772.5 by 825 frame and a 175 by 175 photo area.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * .7725f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * 0.825f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .175f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .175f;
    }

    /**
     * At 1000, left is 598 (597.5 plus 0.5), top and bottom are 175.5, and right is 650.5.
     */
    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + frame_size * .5975f;
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return 0.5f + frame_size * .175f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return 0.5f + frame_size * .175f;
    }

    /**
     * Uses the passed width: 200 gives 130.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .65f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + frame_size * .65f;
    }
}
