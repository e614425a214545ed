package app.blur.task;

/**
 * Every filter preset the editors list. FilterFactory turns each one into a GroupFilter: NOFILTER
 * and BLEND_SCREEN leave the picture unchanged, TONE_* are tone curves, LOOKUP_* per-channel
 * colour curves, PIXEL_*, Y1978, ALONE and DREAM colour matrices.
 */
public enum FilterType {
    NOFILTER,
    LOOKUP_01, LOOKUP_02, LOOKUP_03, LOOKUP_05, LOOKUP_10, LOOKUP_12, LOOKUP_14, LOOKUP_15, LOOKUP_19,
    PIXEL_P1, PIXEL_P2, PIXEL_P3, PIXEL_P4, PIXEL_P5, PIXEL_P6,
    PIXEL_P13, PIXEL_P14, PIXEL_P15, PIXEL_P16, PIXEL_P17, PIXEL_P18,
    TONE_YOUNG, TONE_WARM, TONE_NATURAL, TONE_ROMANCE, TONE_PURE, TONE_TIME, TONE_MORNING, TONE_ONCE,
    TONE_CUPCAKE, TONE_FROYO, TONE_ECLAIR, TONE_APPLE, TONE_CHERRY, TONE_COCONUT, TONE_PINK,
    TONE_YELLOW, TONE_HULK, TONE_BLUE,
    Y1978, ALONE, DREAM,
    BLEND_SCREEN
}
