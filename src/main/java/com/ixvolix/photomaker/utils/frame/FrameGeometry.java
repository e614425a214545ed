/*
 * Describes a photo frame layout as lengths scaled from one integer reference dimension, plus a
 * separate scaling of a corner radius. Each concrete subclass supplies fixed ratios for one frame
 * style, and the static forType factory picks the subclass for a FrameType value. Callers get a
 * geometry from forType and then query its margins, frame size and photo rectangle, passing the
 * same dimension to each getter so the results stay in proportion.
 */
package com.ixvolix.photomaker.utils.frame;

public abstract class FrameGeometry {
    public abstract float getTopMargin(int dimension);

    public abstract float getBottomMargin(int dimension);

    public abstract float getLeftMargin(int dimension);

    public abstract float getRightMargin(int dimension);

    public abstract float getFrameWidth(int dimension);

    public abstract float getFrameHeight(int dimension);

    public abstract float getPhotoWidth(int dimension);

    public abstract float getPhotoHeight(int dimension);

    public abstract float getPhotoLeft(int dimension);

    public abstract float getPhotoTop(int dimension);

    public abstract float getPhotoBottom(int dimension);

    /**
     * Unlike the other getters, this scales a given radius instead of the reference dimension.
     */
    public abstract float getCornerRadius(float radius);

    public abstract float getPhotoRight(int dimension);


    /**
     * A null type makes the switch throw NullPointerException, and a constant without a case falls
     * through to return null, so the result needs a null check.
     */
    public static FrameGeometry forType(FrameType type) {
        switch (type) {
            case MIRRORFRAME:
                return new FullFrameLayout();
            case HEARTFRAME:
                return new WideScreenFrameLayout();
            case PHONEFRAME:
                return new PhoneFrameGeometry();
            case HANDSUP:
                return new PanoramaFrameLayout();
            case INSFRAME:
                return new PortraitFrameLayout();
            case RIGHTHANDSUP:
                return new WideFrameLayout();
            case NOFRAME:
                return new CompactFrameLayout();
            case FRAME:
                return new SquareFrameLayout();
            case LIKEINS:
                return new MiniFrameLayout();
            case POLAROID:
                return new PolaroidFrameGeometry();
            case HANDSDOWN:
                return new ThinFrameLayout();
            case LEFTHANDSUP:
                return new ClassicFrameLayout();
            case LEFTHANDSDOWN:
                return new TallFrameLayout();
            case SELFIEFRAME:
                return new SelfieFrameGeometry();
        }
        return null;
    }
}
