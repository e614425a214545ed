/*
 * Frame geometry built from fixed fractions of frame_size, with zero margins.
 */
package com.ixvolix.photomaker.utils.frame;

public class TallFrameLayout extends FrameGeometry {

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
     * frame_size 1000 gives a 910 by 825 frame and a 170 by 107.5 photo area.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * .91f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * 0.825f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .17f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .1075f;
    }

    /**
     * At 1000, left is 803 and right 655.5 with the 0.5 offset. Top 170 and bottom 107.5 have no
     * offset and reuse the photo size fractions.
     */
    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + (frame_size * .8025f);
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return frame_size * .17f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return frame_size * .1075f;
    }

    /**
     * Uses the passed width: 200 gives 131.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .655f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + (frame_size * .655f);
    }
}
