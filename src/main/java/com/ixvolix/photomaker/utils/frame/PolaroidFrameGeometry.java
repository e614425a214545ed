/*
 * Supplies fixed ratios for the polaroid frame style, with zero margins and with sizes and photo
 * edges proportional to the reference dimension. For a dimension of 1000 the frame is 598 by 775
 * and the photo 229 by 157, with the photo's left edge at 442.5.
 */
package com.ixvolix.photomaker.utils.frame;

public class PolaroidFrameGeometry extends FrameGeometry {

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
        return 0.598f * dimension;
    }

    @Override
    public float getFrameHeight(int dimension) {
        return 0.775f * dimension;
    }

    @Override
    public float getPhotoWidth(int dimension) {
        return 0.229f * dimension;
    }

    @Override
    public float getPhotoHeight(int dimension) {
        return 0.157f * dimension;
    }

    @Override
    public float getPhotoLeft(int dimension) {
        return 0.442f * dimension + 0.5f;
    }

    @Override
    public float getPhotoTop(int dimension) {
        return 0.228f * dimension + 0.5f;
    }

    @Override
    public float getPhotoBottom(int dimension) {
        return 0.156f * dimension + 0.5f;
    }

    @Override
    public float getCornerRadius(float cornerRadius) {
        // The radius is scaled by a constant instead of by the dimension, so a radius of 20
        // becomes 10.9.
        return 0.545f * cornerRadius;
    }

    @Override
    public float getPhotoRight(int dimension) {
        return 0.546f * dimension + 0.5f;
    }
}
