/*
 * Frame geometry built from fixed fractions of frame_size, with nonzero margins and 0.5 added to
 * every margin and photo position.
 */
package com.ixvolix.photomaker.utils.frame;

public class ThinFrameLayout extends FrameGeometry {

    /**
     * With frame_size 1000 the margins are 911.5 top, 736.5 bottom, 258.5 left and 244.5 right.
     */
    @Override
    public float getTopMargin(int frame_size) {
        return 0.5f + frame_size * .911f;
    }

    @Override
    public float getBottomMargin(int frame_size) {
        return 0.5f + frame_size * .736f;
    }

    @Override
    public float getLeftMargin(int frame_size) {
        return 0.5f + frame_size * .258f;
    }

    @Override
    public float getRightMargin(int frame_size) {
        return 0.5f + frame_size * .244f;
    }

    /**
     * At 1000 the frame is 910 by 736 and the photo area 259 by 245.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * .91f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * .736f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .259f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .245f;
    }

    /**
     * At 1000, left is 680.5, top 253.5, bottom 245.5 and right 494.5.
     */
    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + (frame_size * .68f);
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return 0.5f + frame_size * .253f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return 0.5f + frame_size * .245f;
    }

    /**
     * Uses the passed width: 1000 gives 494.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .494f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + (frame_size * .494f);
    }
}
