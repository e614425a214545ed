/*
 * Frame geometry built from fixed fractions of frame_size, with all four margins zero.
 */
package com.ixvolix.photomaker.utils.frame;

public class ClassicFrameLayout extends FrameGeometry {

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
     * With frame_size 1000 the frame is 810 by 850 and the photo area 162 by 98.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * .81f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * 0.85f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .162f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .098f;
    }

    /**
     * At frame_size 1000, left is 720.5 and right 680.5, both offset by 0.5. Top 162 and bottom 98
     * reuse the photo width and height fractions with no offset.
     */
    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + (frame_size * .72f);
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return frame_size * .162f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return frame_size * .098f;
    }

    /**
     * Scales the width it is given, not frame_size: 200 gives 135.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .675f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + (frame_size * .68f);
    }
}
