/*
 * Frame geometry with no 0.5 offsets, in which several values equal frame_size itself or half of
 * it.
 */
package com.ixvolix.photomaker.utils.frame;

public class FullFrameLayout extends FrameGeometry {

    /**
     * With frame_size 400 the margins are 400 top, 400 bottom, 200 left and 0 right.
     */
    @Override
    public float getTopMargin(int frame_size) {
        return frame_size;
    }

    @Override
    public float getBottomMargin(int frame_size) {
        return frame_size;
    }

    @Override
    public float getLeftMargin(int frame_size) {
        return frame_size * .5f;
    }

    @Override
    public float getRightMargin(int frame_size) {
        return 0;
    }

    /**
     * At 400 the frame is 400 by 200 while the photo area is 200 by 400. The photo left is 400,
     * right 200, and top and bottom are 0.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * 0.5f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .5f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size;
    }

    @Override
    public float getPhotoLeft(int frame_size) {
        return frame_size;
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return 0;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return 0;
    }

    /**
     * Half the width passed in.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .5f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return frame_size * .5f;
    }
}
