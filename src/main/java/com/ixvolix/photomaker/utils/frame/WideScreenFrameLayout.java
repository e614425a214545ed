/*
 * Frame geometry built from fixed fractions of frame_size, whose margins repeat the frame and
 * photo sizes plus 0.5.
 */
package com.ixvolix.photomaker.utils.frame;

public class WideScreenFrameLayout extends FrameGeometry {

    /**
     * With frame_size 800 the margins are 695.5 top, 735.5 bottom, 66.5 left and 110.5 right.
     */
    @Override
    public float getTopMargin(int frame_size) {
        return 0.5f + frame_size * .86875f;
    }

    @Override
    public float getBottomMargin(int frame_size) {
        return 0.5f + frame_size * .91875f;
    }

    @Override
    public float getLeftMargin(int frame_size) {
        return 0.5f + frame_size * .0825f;
    }

    @Override
    public float getRightMargin(int frame_size) {
        return 0.5f + frame_size * .1375f;
    }

    /**
     * At 800 the frame is 695 by 735 and the photo area 66 by 110.
     */
    @Override
    public float getFrameWidth(int frame_size) {
        return frame_size * .86875f;
    }

    @Override
    public float getFrameHeight(int frame_size) {
        return frame_size * .91875f;
    }

    @Override
    public float getPhotoWidth(int frame_size) {
        return frame_size * .0825f;
    }

    @Override
    public float getPhotoHeight(int frame_size) {
        return frame_size * .1375f;
    }

    /**
     * At 800, left is 585.5, top 66.5, bottom 110.5 and right 669.5.
     */
    @Override
    public float getPhotoLeft(int frame_size) {
        return 0.5f + frame_size * .73125f;
    }

    @Override
    public float getPhotoTop(int frame_size) {
        return 0.5f + frame_size * .0825f;
    }

    @Override
    public float getPhotoBottom(int frame_size) {
        return 0.5f + frame_size * .1375f;
    }

    /**
     * Uses the passed width: 800 gives 669.
     */
    @Override
    public float getCornerRadius(float width) {
        return width * .83625f;
    }

    @Override
    public float getPhotoRight(int frame_size) {
        return 0.5f + frame_size * .83625f;
    }
}
