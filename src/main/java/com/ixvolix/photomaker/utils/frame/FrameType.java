/*
 * Frame styles, each tied to a fixed integer from 1 to 14 in declaration order and read back
 * through getValue(). Reordering the constants does not change their codes.
 */
package com.ixvolix.photomaker.utils.frame;

public enum FrameType {
    NOFRAME(1),
    FRAME(2),
    POLAROID(3),
    HANDSUP(4),
    HANDSDOWN(5),
    LEFTHANDSUP(6),
    LEFTHANDSDOWN(7),
    RIGHTHANDSUP(8),
    INSFRAME(9),
    PHONEFRAME(10),
    SELFIEFRAME(11),
    HEARTFRAME(12),
    MIRRORFRAME(13),
    LIKEINS(14);

    private int value;

    private FrameType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
