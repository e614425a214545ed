/*
 * Settings screen: a RecyclerView of five items whose clicks handleItemClick routes by position to
 * the quality picker, rate dialog, feedback email or legal screen. The quality picker is a view
 * added to and removed from the bottom frame, and Back closes it before closing the screen.
 * queryPurchases connects BillingManager on first use, restores a no-ads purchase by clearing
 * PhotoMakerApplication's enabled flag, and stores the SKU and token text in purchaseInfo. Sign-in
 * needs that connection first. loadAd hides the ad area when ads are off.
 */
package com.ixvolix.photomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.activity.BaseActivity;
import app.dialog.RateDialog;
import app.ads.config.AdConfig;
import app.ads.AdBannerManager;
import app.billing2.AdStatus;
import app.billing2.BillingManager;
import app.model.SettingItem;
import app.settings.SettingsAdapter;
import app.log.Logger;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.widget.QualityPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面：展示设置选项，处理反馈、评分、法律信息、购买恢复及登录。
 */
public class SettingActivity
        extends BaseActivity {
    /**
     * Opens a chooser for a mail to the support address with a fixed subject and an empty CC list.
     * Any Throwable is only logged.
     */
    public static void sendFeedbackEmail(Activity activity) {
        try {
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
            String[] ccRecipients = new String[0];
            intent.putExtra("android.intent.extra.CC", ccRecipients);
            intent.putExtra("android.intent.extra.SUBJECT", "Feedback to PhotoMaker");
            // The message/rfc822 type limits the chooser to apps that handle mail.
            intent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Adds the picker only once; a call while it is shown does nothing.
     */
    private void showQualityPopup() {
        if (this.popupView == null) {
            this.popupView = new QualityPickerView(this);
            this.bottomLayout.addView(this.popupView);
            this.popupView.setOnClickListener(v -> this.onPopupCancel(v));
        }
    }

    // 查询已购项目并恢复去广告状态
    private void queryPurchases() {
        if (this.billingManager == null) {
            // Created on the first query and reused after that; both listeners are attached before
            // connect.
            this.billingManager = BillingManager.getInstance().setPurchaseFinishedListener(this.purchaseUpdateListener).setConnectionCallback(this.purchaseErrorListener).connect();
        }
        if (this.billingManager.isReady()) {
            // queryInApp is called twice: once to apply the purchases and once to record their
            // details.
            boolean bl = AdStatus.applyPurchases(this.billingManager.queryInApp());
            this.buildPurchaseInfo(this.billingManager.queryInApp());
            if (bl) {
                Toast.makeText(PhotoMakerApplication.appContext, R.string.forgoogleok, 0).show();
                // Clearing the flag turns ads off app-wide; HomeActivity reads it in onResume and
                // hides its ad views.
                PhotoMakerApplication.setEnabled(false);
                return;
            }
            Toast.makeText(PhotoMakerApplication.appContext, R.string.forgooglefalse, 0).show();
            return;
        }
        // A connection that is not ready yet gives the same toast as finding no purchase.
        Toast.makeText(PhotoMakerApplication.appContext, R.string.forgooglefalse, 0).show();
    }

    // 购买详情
    private void buildPurchaseInfo(List<com.android.billingclient.api.Purchase> list) {
        // A null or empty list leaves purchaseInfo unchanged. Each purchase appends "sku  token,",
        // so two purchases give "a  t1,b  t2,".
        if (list != null && list.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (com.android.billingclient.api.Purchase l2 : list) {
                stringBuilder.append(l2.getSku());
                stringBuilder.append("  ");
                stringBuilder.append(l2.getPurchaseToken());
                stringBuilder.append(",");
            }
            this.purchaseInfo = stringBuilder.toString();
        }
    }

    // 发送反馈
    private void sendFeedback() {
        SettingActivity.sendFeedbackEmail(this);
    }

    // 处理登入
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed. Both paths end in onSignInDone,
            // and the failure path passes the text "null" for all three fields.
            GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
            this.onSignInDone(googleSignInAccount.getId(), googleSignInAccount.getEmail(), googleSignInAccount.getDisplayName());
        } catch (ApiException apiException) {
            Logger.logObject("signInResult:failed code=" + apiException.getStatusCode());
            this.onSignInDone("null", "null", "null");
        }
    }

    // 绑定按钮
    private void bindViews() {
        this.findViewById(R.id.btn_back).setOnClickListener(v -> this.onBackClick(v));
        this.titleText = (TextView) this.findViewById(R.id.titletv);
        this.bottomLayout = (FrameLayout) this.findViewById(R.id.bottom);
        this.titleText.setTypeface(PhotoMakerApplication.gothamTypeface);
    }

    // 设置 RecyclerView
    private void setupRecyclerView() {
        this.settingsList = (RecyclerView) this.findViewById(R.id.myrec);
        this.settingsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.settingItems = new ArrayList<SettingItem>();
        this.settingItems.add(new SettingItem(R.string.exportsize, R.drawable.img_setting_size, false, 0));
        this.settingItems.add(new SettingItem(R.string.rate, R.drawable.img_setting_rate, false, 1));
        this.settingItems.add(new SettingItem(R.string.feedback, R.drawable.img_setting_feedback, false, 2));
        this.settingItems.add(new SettingItem(R.string.legal, R.drawable.img_setting_copyright, false, 3));
        // The third argument is true only for the version item; the last argument is each item's
        // index, 0 to 4.
        this.settingItems.add(new SettingItem(R.string.version, R.drawable.img_setting_version, true, 4));
        this.settingsAdapter = new SettingsAdapter(this.settingItems, this);
        // Click positions go to handleItemClick; toggle changes are only logged.
        this.settingsAdapter.setClickListener(position -> this.onItemSelected(position));
        this.settingsAdapter.setToggleListener(checked -> this.onSwitchChanged(checked));
        this.settingsList.setAdapter(this.settingsAdapter);
    }

    // 点击质量弹窗按钮
    private void onPopupCancel(View v) {
        // Only a click from the cancel button id closes the picker; any other id is ignored.
        if (v.getId() == R.id.btn_quality_cancel) {
            this.hideQualityPopup();
        }
    }

    // 点击返回按钮
    private void onBackClick(View v) {
        this.finish();
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    // 点击菜单项
    private void onItemSelected(int position) {
        this.handleItemClick(position);
    }

    // 开关切换
    private void onSwitchChanged(boolean checked) {
        this.logSwitch(checked);
    }

    // 进入反馈
    private void sendFeedbackAction() {
        SettingActivity.sendFeedbackEmail(this);
    }

    // 打开法律协议
    private void openLegal() {
        this.startActivity(new Intent(this, LegalActivity.class));
    }

    // 去评分
    private void showRateDialog() {
        // The dialog starts at the Like stage, and its callback opens the feedback mail.
        new RateDialog(this, RateDialog.RateStage.Like, () -> this.sendFeedbackAction()).show();
    }

    // 点击登入
    private void startSignIn() {
        // queryPurchases creates billingManager on the first call, so it must run before the
        // isReady check below. Sign-in starts only on a ready connection.
        this.queryPurchases();
        if (!this.billingManager.isReady()) {
            return;
        }
        Intent intent = this.signInClient.getSignInIntent();
        this.startActivityForResult(intent, signInRequestCode);
    }

    // 登入回调
    private void onSignInDone(String id, String email, String displayName) {
    }

    /**
     * 记录开关状态
     */
    public void logSwitch(boolean checked) {
        Logger.logObject(checked);
    }

    /**
     * 根据点击的设置项启动对应功能：质量设置、评分、反馈、法律信息或登录。
     */
    public void handleItemClick(int position) {
        // Positions 0 to 3 match the first four list items and 7 starts sign-in. Any other
        // position, such as the version item at 4, does nothing.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        if (position == 7) {
                            this.startSignIn();
                        }
                    } else {
                        this.openLegal();
                    }
                } else {
                    this.sendFeedback();
                }
            } else {
                this.showRateDialog();
            }
        } else {
            this.showQualityPopup();
        }
    }

    /**
     * 加载设置页的原生广告；广告关闭时隐藏广告区域
     */
    public void loadAd() {
        // With ads off, the whole ad layout is hidden and no ad is requested.
        if (!PhotoMakerApplication.getEnabled()) {
            this.findViewById(R.id.layout_ad).setVisibility(View.GONE);
            return;
        }
        this.adContainer = (FrameLayout) this.findViewById(R.id.admob_ad);
        try {
            // Both ad unit ids are looked up by key in AdConfig; a load exception is only logged.
            AdBannerManager.loadNativeAd(this.adContainer, AdConfig.getInstance().getAdUnitId("nativebanner_setting"), AdConfig.getInstance().getAdUnitId("settingBannerkey"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 隐藏质量选择弹窗
     */
    public void hideQualityPopup() {
        // Does nothing when no picker is shown. Clearing the field lets showQualityPopup add a new
        // one later.
        if (this.popupView != null) {
            this.bottomLayout.removeView(this.popupView);
            this.popupView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not checked here; handleSignInResult tells success from failure
        // through the returned task.
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> googleTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
            this.handleSignInResult(googleTask);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_setting);
        this.bindViews();
        this.setupRecyclerView();
        this.loadAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Other keys keep the default handling. Back closes an open quality picker first and only
        // then the screen, and in both cases it returns false.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        if (this.popupView != null) {
            this.hideQualityPopup();
        } else {
            this.finish();
        }
        return false;
    }

    GoogleSignInClient signInClient; // 登入管理
    QualityPickerView popupView; // 质量选择弹窗
    TextView titleText; // 标题
    RecyclerView settingsList; // 设置列表
    SettingsAdapter settingsAdapter; // 设置适配器
    List<SettingItem> settingItems; // 设置列表
    BillingManager.PurchaseFinishedListener purchaseUpdateListener; // 购买
    BillingManager.ConnectionCallback purchaseErrorListener; // 购买错误
    FrameLayout adContainer; // 广告容器
    final int signInRequestCode = 99; // 登入请求码
    int pendingIndex = -1;
    BillingManager billingManager = null; // 购买管理
    /**
     * Stays the text "null" until buildPurchaseInfo gets at least one purchase.
     */
    String purchaseInfo = "null";  // 购买信息
    FrameLayout bottomLayout; // 底部layout
}
