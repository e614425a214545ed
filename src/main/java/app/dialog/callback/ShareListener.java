/*
 * Callback RateDialog calls, when set, on confirming the Share stage.
 */
package app.dialog.callback;

/**
 * 分享监听器
 */
public interface ShareListener {
    void onShared();
}
