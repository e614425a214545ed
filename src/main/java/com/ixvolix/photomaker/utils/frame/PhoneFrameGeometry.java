/*
 * Supplies fixed ratios for the phone frame style: every margin is zero, each size is a constant
 * fraction of the reference dimension, and each photo edge position adds 0.5 to its product. For a
 * dimension of 1000 the frame is 836.25 by 758.75 and the photo 417.5 by 238.75.
 */
package com.ixvolix.photomaker.utils.frame;

public class PhoneFrameGeometry extends FrameGeometry {

    @Override
    public float getTopMargin(int dimension) {
        return 0.0f;
    }

    @Override
    public float getBottomMargin(int dimension) {
        return 0.0f;
    }

    @Override
    public float getLeftMargin(int dimension) {
        return 0.0f;
    }

    @Override
    public float getRightMargin(int dimension) {
        return 0.0f;
    }

    @Override
    public float getFrameWidth(int dimension) {
        return 0.83625f * dimension;
    }

    @Override
    public float getFrameHeight(int dimension) {
        return 0.75875f * dimension;
    }

    @Override
    public float getPhotoWidth(int dimension) {
        return 0.4175f * dimension;
    }

    @Override
    public float getPhotoHeight(int dimension) {
        return 0.23875f * dimension;
    }

    @Override
    public float getPhotoLeft(int dimension) {
        // The added 0.5 makes a truncating int cast round to nearest: with dimension 1000, 597.5 +
        // 0.5 gives 598.
        return 0.5975f * dimension + 0.5f;
    }

    @Override
    public float getPhotoTop(int dimension) {
        return 0.4175f * dimension + 0.5f;
    }

    @Override
    public float getPhotoBottom(int dimension) {
        return 0.23875f * dimension + 0.5f;
    }

    @Override
    public float getCornerRadius(float cornerRadius) {
        return 0.34125f * cornerRadius;
    }

    @Override
    public float getPhotoRight(int dimension) {
        return 0.34125f * dimension + 0.5f;
    }
}
