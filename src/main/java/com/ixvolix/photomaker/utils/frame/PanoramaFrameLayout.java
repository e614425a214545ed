/*
 * Frame geometry built from fixed fractions of frame_size. Its margins are nonzero and mirror
 * other values.
 */
package com.ixvolix.photomaker.utils.frame;

public class PanoramaFrameLayout extends FrameGeometry {

    /**
     * With frame_size 1000 the top margin is 962.5 and the bottom 904.5, each 0.5 above the frame
     * width 962 and height 904.
     */
    @Override
    public float getTopMargin(int frame_size) {
        return 0.5f + frame_size * .962f;
    }

    @Override
    public float getBottomMargin(int frame_size) {
        return 0.5f + frame_size * .904f;
    }

    /**
     * The left and right margins, 115.5 and 72.5 at 1000, equal the photo top and bottom.
     */
    @Override
    public float getLeftMargin(int frame_size) {
        return 0.5f + frame_size * .115f;
    }

    @Override
    public float getRightMargin(int frame_size) {
        return 0.5f + frame_size * .072f;
    }

    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * .962f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * .904f;
    }

    /**
     * At 1000 the photo area is 116 by 73, with left 890.5 and right 789.5.
     */
    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .116f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .073f;
    }

    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + (frame_size * .89f);
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return 0.5f + frame_size * .115f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return 0.5f + frame_size * .072f;
    }

    @Override
    public float getCornerRadius(float width) {
        return width * .789f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + frame_size * .789f;
    }
}
