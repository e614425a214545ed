/*
 * Categories of background, each with a numeric code, a label and a highlighted flag that only
 * DESSERT and XMAS set. ofIndex maps a pager position minus one to a category using its own fixed
 * order. That order differs from declaration order and leaves out home and IMAGE.
 */
package com.ixvolix.photomaker.widget.background;

public enum BackgroundType {
    home(-1, "home"), COLOR(0, "color"),  HALLOWEEN(1,
            "halloween"), AUTUMN(2, "autumn"), RIPPLE(3,
            "ripple"), MOUTH(4, "mouth"), LOVERED(5, "lovered"), LOVEGREEN(
            6, "lovegreen"), EMOJI(7,
            "emoji"), VALENTINE(8, "valentine"), TRIANGLE(9,
            "triangle"), KIMO(10, "kimo"),LOVELY(11, "lovely"), CARTOON(12, "cartoon"), OTHER(13, "other"), IMAGE(14, "image"), DESSERT(15, "bg_dessert",true),

    MAKEUP(16, "MAKEUP"), YELLOW(17, "YELLOW"),
    GOLDEN(18,"golden"),
    XMAS(19,"bg_xmas",true),
    LIGHT(20,"light"),
    SCRUB(21,"scrub");

    /**
     * Builds the lookup array on the first call; it holds 21 types, so n must be 0 to 20. Example:
     * ofIndex(0) is COLOR and ofIndex(20) is KIMO.
     */
    public static BackgroundType ofIndex(int n) {
        if (cachedValues == null) {
            cachedValues = new BackgroundType[] { COLOR, VALENTINE, LIGHT, SCRUB, GOLDEN,
                    LOVERED, MOUTH, LOVELY,  OTHER,
                    MAKEUP, RIPPLE, CARTOON, XMAS, HALLOWEEN, LOVEGREEN, YELLOW,
                    DESSERT, AUTUMN, EMOJI, TRIANGLE, KIMO};
        }

        return cachedValues[n];
    }

    private static BackgroundType[] cachedValues = null;

    private int code = 0;
    private String label = "color";
    private boolean highlighted=false;

    private BackgroundType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    private BackgroundType(int code, String label, boolean highlighted) {
        this.code = code;
        this.label = label;
        this.highlighted=highlighted;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
