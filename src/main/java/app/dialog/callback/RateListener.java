/*
 * Callback RateDialog calls, when set, on confirming the Rate stage.
 */
package app.dialog.callback;

public interface RateListener {
    /**
     * 当点击评分按钮
     */
    void onRated();
}
