/*
 * Supplies fixed ratios for the selfie frame style: margins are zero and every other length is a
 * constant fraction of its argument. With a dimension of 800 the frame measures 644 by 704 and the
 * photo 97 by 98.
 */
package com.ixvolix.photomaker.utils.frame;

public class SelfieFrameGeometry extends FrameGeometry {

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
        return 0.8050f * dimension;
    }

    @Override
    public float getFrameHeight(int dimension) {
        return 0.880f * dimension;
    }

    @Override
    public float getPhotoWidth(int dimension) {
        return 0.121250f * dimension;
    }

    @Override
    public float getPhotoHeight(int dimension) {
        return 0.122500f * dimension;
    }

    @Override
    public float getPhotoLeft(int dimension) {
        // As in the other geometries, photo edge positions add 0.5 so that truncation to int
        // rounds to nearest; dimension 800 gives 546 + 0.5 = 546.5 here.
        return 0.682500f * dimension + 0.5f;
    }

    @Override
    public float getPhotoTop(int dimension) {
        return 0.121250f * dimension + 0.5f;
    }

    @Override
    public float getPhotoBottom(int dimension) {
        return 0.122500f * dimension + 0.5f;
    }

    @Override
    public float getCornerRadius(float cornerRadius) {
        return 0.758750f * cornerRadius;
    }

    @Override
    public float getPhotoRight(int dimension) {
        return 0.758750f * dimension + 0.5f;
    }
}
