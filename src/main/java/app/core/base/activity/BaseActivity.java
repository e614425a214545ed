/*
 * Every show or hide request is posted with runOnUiThread, so the dialog is only created, shown
 * and dismissed on the main thread. The dialog is built on the first show and reused after that.
 * showProgress and showProgressDialog call showLoading, and hideProgress and closeProgressDialog
 * call hideLoading. onDestroy dismisses the dialog and drops the reference.
 */
package app.core.base.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: a full-screen window and one modal busy indicator that the editors show
 * while they load or save. The indicator may be shown and hidden from any thread.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog loadingDialog;

    public void prepareWindow() {
        View decorView = this.getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars and lays content out beneath
        // them; a swipe shows the bars only briefly.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void showLoading() {
        this.runOnUiThread(() -> {
            // A posted show can run after the activity has begun finishing, and adding a dialog
            // window to a dying activity would fail, so the request is dropped.
            if (this.isFinishing() || this.isDestroyed()) {
                return;
            }
            if (this.loadingDialog == null) {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(new ProgressBar(this));
                // Neither Back nor a tap outside can close it; only hideLoading or onDestroy
                // dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                this.loadingDialog = dialog;
            }
            // Repeated shows do not stack a second dialog; they do nothing while it is visible.
            if (!this.loadingDialog.isShowing()) {
                this.loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        this.runOnUiThread(this::dismissLoading);
    }

    public void showProgress() {
        this.showLoading();
    }

    public void hideProgress() {
        this.hideLoading();
    }

    public void showProgressDialog() {
        this.showLoading();
    }

    public void closeProgressDialog() {
        this.hideLoading();
    }

    private void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        this.dismissLoading();
        this.loadingDialog = null;
        super.onDestroy();
    }
}
