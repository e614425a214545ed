/*
 * Groups fixed arrays of integer attribute ids, one public static final array per widget kind,
 * with no methods or other state. Callers that read attributes by position depend on each id
 * staying at its index, so reordering or inserting entries shifts every later position. Only the
 * array references are final: their contents can still be changed by any code that holds them.
 */
package app.resources2;

/**
 * Styleable attribute id arrays.
 */
public class StyleableIds {

    public static final int[] buttonAttrs = {
            2130969067, 2130969073, 2130969401, 2130968699, 2130968641, 2130968644, 2130968642,
            2130968643, 2130969142, 2130969143, 2130969144, 2130969136, 2130969339, 2130969340,
            2130969338, 2130969337, 2130969333, 2130969326, 2130969324, 2130969325,
    };

    public static final int[] ratingAttrs = {
            16842976, 16843049, 16843685, 2130969176, 2130968877,
    };

    public static final int[] textAttrs = {
            2130969147, 2130969156, 2130969145, 2130968822, 2130969148, 2130969157, 2130969146,
            2130969154, 2130969151, 2130969153, 2130969152, 2130969155, 2130969149, 2130969150,
    };

    /**
     * Shares its first three ids with ratingAttrs in the same order, and differs only in its last
     * entry.
     */
    public static final int[] checkableAttrs = {
            16842976, 16843049, 16843685, 2130969271,
    };

    public static final int[] drawerAttrs = {
            2130968640, 2130968655, 2130968840, 2130969173, 2130969174, 2130969175, 2130968624,
            2130968839, 2130968880, 2130968879, 2130968954, 2130969172, 2130969171, 2130969229,
            2130969347,
    };

    public static final int[] dividerAttrs = {
            2130969166,
    };

    public static final int[] listItemAttrs = {
            16842948, 16842964, 2130968700, 2130969259, 2130968875, 2130969110, 2130969161,
            2130969242, 2130969258,
    };

    public static final int[] spinnerAttrs = {
            16842964, 2130968700, 2130969228, 2130969259, 2130969383, 2130969042, 2130968921,
    };

    public static final int[] tabLayoutAttrs = {
            16842901, 16842904, 16842964, 2130969228, 2130968729, 2130968912, 2130968916,
            2130968914, 2130968913, 2130968915, 2130968917, 2130969040, 2130969227, 2130969358,
            2130969368,
    };

    public static final int[] switchAttrs = {
            16842964, 2130969228, 2130968867, 2130968864, 2130968866,
    };
}
