/*
 * Runs the home screen: onCreate sets up the buttons and starts billing, onStart loads the
 * background and logo bitmaps and starts the balloon animation, and onStop recycles both bitmaps
 * and clears animHandler. The Edit, Collage and Template tiles each pass checkPermissions and then
 * open GalleryActivity with different extras. onActivityResult sends a picked or captured image to
 * the matching editor by request code. When PhotoMakerApplication.getEnabled() is false, after a
 * no-ads purchase here or a restore in SettingActivity, releaseImages stops the animation and
 * hides the ad controls.
 */
package com.ixvolix.photomaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.core.base.activity.BaseActivity;
import com.ixvolix.photomaker.utils.BitmapLoader;
import com.ixvolix.photomaker.utils.ImageRecycler;
import app.core.storage.StorageDirs;
import app.util.prefs.ScreenUtils;
import app.store.StoreIntents;
import app.billing.BillingHelper;
import app.billing2.AdStatus;
import app.cache.item.AssetItem;
import app.ads.AdBannerManager;
import app.touch.TouchFeedback;
import app.log.Logger;

import com.android.billingclient.api.Purchase;
import com.android.liuzhuang.library.activity.AdActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.newsticker.setorder.OrderManager;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.view.ActivityStyler;
import com.ixvolix.photomaker.view.HomeBtn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class HomeActivity
        extends BaseActivity {
    // 检查 Uri 是否可读取；文件不存在时返回 false
    public static boolean isUriReadable(Uri uri) {
        // Opening a stream is the test. Only FileNotFoundException makes the result false; any
        // other Throwable still counts as readable.
        try {
            InputStream inputStream = PhotoMakerApplication.appContext.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return true;
            }
            try {
                // The stream is only probed, so it is closed at once. A close failure is logged
                // and does not change the answer.
                inputStream.close();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
            return true;
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            return true;
        }
    }

    /**
     * Reads versionName of this app's own package through the application context. If the package
     * lookup fails, the version label is left empty.
     */
    private String getVersionName() {
        try {
            return PhotoMakerApplication.appContext.getPackageManager().getPackageInfo(PhotoMakerApplication.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return "";
        }
    }

    /**
     * Must run after setContentView, because every view comes from activity_home. It wires the
     * three top buttons and styles the three HomeBtn tiles with color, label and icon, then fills
     * giftIcons for the balloon and shows the version.
     */
    private void initViews() {
        this.settingButton = this.findViewById(R.id.btn_setting);
        this.removeAdButton = this.findViewById(R.id.btn_removead);
        this.toPhotoButton = this.findViewById(R.id.btn_tofoto);
        this.settingButton.setOnClickListener(v -> this.openSettings(v));
        this.toPhotoButton.setOnClickListener(v -> this.openMediaDownloader(v));
        this.removeAdButton.setOnClickListener(v -> this.removeAds(v));
        TouchFeedback.applyPressFeedback(this.settingButton);
        TouchFeedback.applyPressFeedback(this.removeAdButton);
        TouchFeedback.applyPressFeedback(this.toPhotoButton);
        this.homeBg = (ImageView) this.findViewById(R.id.home_bg);
        this.logoImage = (ImageView) this.findViewById(R.id.logoimg);
        this.editButton = (HomeBtn) this.findViewById(R.id.editbt);
        this.collageButton = (HomeBtn) this.findViewById(R.id.collagebt);
        this.templateButton = (HomeBtn) this.findViewById(R.id.tembt);
        this.editButton.setbc("#27aae1");
        this.collageButton.setbc("#39b54a");
        this.templateButton.setbc("#f15a29");
        this.editButton.setLabel(16.0f, R.string.home_edit);
        this.collageButton.setLabel(14.0f, R.string.collage);
        this.templateButton.setLabel(14.0f, R.string.template);
        this.editButton.setImg(R.drawable.home_edit);
        this.collageButton.setImg(R.drawable.home_collage);
        this.templateButton.setImg(R.drawable.home_tem);
        TouchFeedback.applyPressFeedback(this.editButton);
        TouchFeedback.applyPressFeedback(this.collageButton);
        TouchFeedback.applyPressFeedback(this.templateButton);
        this.editButton.setOnClickListener(v -> this.onEditClicked(v));
        this.collageButton.setOnClickListener(v -> this.onCollageClicked(v));
        this.templateButton.setOnClickListener(v -> this.onTemplateClicked(v));
        AdBannerManager.getInstance();
        this.adBalloon = (ImageView) this.findViewById(R.id.ad_balloon);
        this.adBalloon.setOnClickListener(v -> this.openAd(v));
        // giftIcons is already an empty list here, because field initializers run before onCreate;
        // this call adds the eight frames.
        this.loadGiftIcons();
        this.versionText = (TextView) this.findViewById(R.id.home_version);
        this.versionText.setTypeface(PhotoMakerApplication.gothamTypeface);
        this.versionText.setText(this.getVersionName());
    }

    // 打开设置页面
    private void openSettings(View v) {
        this.startActivity(new Intent(this, SettingActivity.class));
        // Uses the platform slide pair; SettingActivity's back button plays the same pair when it
        // closes.
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    // 打开下载应用
    private void openMediaDownloader(View v) {
        // Opens the store page of another app by its package name through StoreIntents.
        String packageName = "com.ixvolix.mediadownloader";
        StoreIntents.openStore(this, packageName);
    }

    // 点击去除广告
    private void removeAds(View v) {
        this.purchaseRemoveAds();
    }

    // 点击编辑按钮
    private void onEditClicked(View v) {
        // The Edit tile opens the gallery in the istem mode of openTemplateGallery, not the
        // Template tile.
        this.openTemplateGallery();
    }

    // 点击拼接按钮
    private void onCollageClicked(View v) {
        this.openCollageGallery();
    }

    // 点击模版按钮
    private void onTemplateClicked(View v) {
        // The Template tile opens the gallery with the ispip extra.
        this.openPipGallery();
    }

    // 打开广告页面
    private void openAd(View v) {
        this.startActivity(new Intent(this.getApplicationContext(), AdActivity.class));
    }

    /**
     * Posted 4000 ms after the first Back press, so a press after that window warns again instead
     * of exiting.
     */
    private void resetKeyPress() {
        this.keyPressCount = 0;
    }

    // 在后台预加载缓存
    private void preloadAds() {
        // Runs on the worker thread started in onStart and is given the application context, which
        // outlives this activity.
        AssetItem.preloadCache(this.getApplicationContext());
    }

    /**
     * 检查相机及存储权限，缺少时发起权限请求并返回 false
     */
    private boolean checkPermissions() {
        // Each gallery opener calls this first. A false result means a request is now pending, and
        // the caller stops without opening anything.
        int cameraPermission = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
        int storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        ArrayList<String> list = new ArrayList<String>();
        // Write and read storage are requested together whenever write is missing; read is never
        // checked on its own.
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            list.add("android.permission.WRITE_EXTERNAL_STORAGE");
            list.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (Build.VERSION.SDK_INT >= 17 && cameraPermission != PackageManager.PERMISSION_GRANTED) {
            list.add("android.permission.CAMERA");
        }
        if (!list.isEmpty()) {
            String[] permissions = new String[list.size()];
            // Request code 10 is the only one onRequestPermissionsResult accepts. For example,
            // with only the camera missing the array is {CAMERA}. After a grant nothing resumes
            // the action, so the user taps the tile again.
            ActivityCompat.requestPermissions(this, list.toArray(permissions), 10);
            return false;
        }
        return true;
    }

    /**
     * 用于从相册中选取多张照片
     */
    public void openCollageGallery() {
        if (!this.checkPermissions()) {
            return;
        }
        Intent intent = new Intent(this, GalleryActivity.class);
        // Start key 1 and a limit of 9 selections are read by GalleryActivity.
        intent.putExtra("start_activity_key", 1);
        intent.putExtra("max_select_pic_key", 9);
        this.startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("Home_Collage", "Home_Collage");
        // The event is logged only after the gallery starts; a pending permission request returns
        // earlier and logs nothing.
        this.analytics.logEvent("Home_Collage", bundle);
    }

    /**
     * 打开图库以选择画中画图片
     */
    public void openPipGallery() {
        if (!this.checkPermissions()) {
            return;
        }
        // Unlike the other two openers, a failure to start the gallery here is caught and logged,
        // and the analytics event is still sent.
        try {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("start_activity_key", 3);
            intent.putExtra("ispip", true);
            this.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("Home_PIP", "Home_PIP");
        this.analytics.logEvent("Home_PIP", bundle);
    }

    /**
     * 检查权限后打开图库，并标记为模板编辑
     */
    public void openTemplateGallery() {
        if (!this.checkPermissions()) {
            return;
        }
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("start_activity_key", 3);
        intent.putExtra("istem", true);
        this.startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("Home_Edit", "Home_Edit");
        this.analytics.logEvent("Home_Edit", bundle);
    }

    // 释放广告气球图片并隐藏广告相关按钮
    public void releaseImages() {
        // Pending frames are removed first, so handleMessage cannot run after giftIcons is set to
        // null below.
        this.animHandler.removeCallbacksAndMessages(null);
        ImageRecycler.recycleImage(this.adBalloon);
        if (this.adBalloon != null) {
            this.adBalloon.setVisibility(View.GONE);
        }
        if (this.giftIcons != null) {
            this.giftIcons.clear();
        }
        this.giftIcons = null;
        // Both buttons are only ever set to GONE in this class, so they stay hidden on this screen
        // from now on.
        this.removeAdButton.setVisibility(View.GONE);
        this.toPhotoButton.setVisibility(View.GONE);
    }

    /**
     * 从资源文件中加载背景或 Logo 图片，低内存时对背景图片进行抽样加载。
     */
    public Bitmap loadBackground(int which) {
        // which == 0 selects the background, and any other value selects the logo.
        String assetPath = which == 0 ? "homebg/loadingbc.jpg" : "homebg/photomaker_logo.png";
        // The logo is decoded at full size with no out-of-memory handling.
        if (which != 0) {
            return BitmapLoader.decodeAsset(this.getResources(), assetPath);
        }
        try {
            // With lowMemory set, the background is decoded with factor 2 right away. Otherwise a
            // full decode is tried, and an OutOfMemoryError falls back to factor 2 after a gc
            // request.
            if (PhotoMakerApplication.lowMemory) {
                return BitmapLoader.decodeAsset(this.getResources(), assetPath, 2);
            }
            return BitmapLoader.decodeAsset(this.getResources(), assetPath);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            System.gc();
            // A second OutOfMemoryError here is not caught and reaches onStart.
            return BitmapLoader.decodeAsset(this.getResources(), assetPath, 2);
        }
    }

    /**
     * 购买去除广告服务
     */
    public void purchaseRemoveAds() {
        // billingHelper is set in onCreate. When its connection is not ready, only the error toast
        // is shown and no retry is made. Purchase results arrive through billingListener.
        if (this.billingHelper.isReady()) {
            this.billingHelper.launchPurchase(this, "photomakerpro_noads");
            return;
        }
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this, R.string.forgoogleerrortoast, 0).show();
    }

    /**
     * 加载广告气球动画的帧
     */
    public void loadGiftIcons() {
        // Called from initViews. The list order is the animation order, and each call appends
        // eight more entries.
        this.giftIcons.add(R.drawable.gifts01);
        this.giftIcons.add(R.drawable.gifts02);
        this.giftIcons.add(R.drawable.gifts03);
        this.giftIcons.add(R.drawable.gifts04);
        this.giftIcons.add(R.drawable.gifts05);
        this.giftIcons.add(R.drawable.gifts06);
        this.giftIcons.add(R.drawable.gifts07);
        this.giftIcons.add(R.drawable.gifts08);
    }

    /**
     * 根据请求码处理图库选图或相机拍照的结果，并打开对应的编辑页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are dropped without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 2 is the camera capture, whose image comes from a fixed file, so a null intent
        // is accepted only there. Every other code needs the returned data Uri.
        if (intent == null && requestCode != 2) {
            Toast.makeText(this, "Please give the permission of PhotoMaker to access your Gallery.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Routing by request code: 1 is a gallery pick and goes to TemplateSquareActivity, 2 is
        // the camera and goes to the same editor, 4 goes to PIPActivity and 6 goes to
        // BrushActivity. Any other code is ignored, including 3 and 5, which this class uses for
        // its own launches.
        if (requestCode != 1) {
            if (requestCode != 2) {
                if (requestCode != 4) {
                    if (requestCode != 6) {
                        return;
                    }
                    // Each branch checks readability before the null test. A null Uri that passes
                    // the check ends in the long not-exist toast.
                    Uri data = intent.getData();
                    if (!HomeActivity.isUriReadable(data)) {
                        Toast.makeText(this, R.string.picerrortoast, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (data != null) {
                        Intent brushIntent = new Intent(this, BrushActivity.class);
                        brushIntent.putExtra("uri", data.toString());
                        this.startActivity(brushIntent);
                        return;
                    }
                    Toast.makeText(PhotoMakerApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                    return;
                }
                Uri data = intent.getData();
                if (!HomeActivity.isUriReadable(data)) {
                    Toast.makeText(this, R.string.picerrortoast, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (data != null) {
                    Intent pipIntent = new Intent(this, PIPActivity.class);
                    pipIntent.putExtra("uri", data.toString());
                    this.startActivityForResult(pipIntent, 5);
                    return;
                }
                Toast.makeText(PhotoMakerApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                return;
            }
            // Request 2 carries no Uri; the picture is taken from .tmpb/photomaker_camera.jpg
            // under StorageDirs.getRootDir.
            Uri uri = Uri.fromFile(new File(StorageDirs.getRootDir(this).getPath() + "/.tmpb/photomaker_camera.jpg"));
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21 the file is shared as a FileProvider content Uri, with the package
                // name as authority. The read-grant flag added below lets TemplateSquareActivity
                // open it.
                uri = FileProvider.getUriForFile(this, this.getPackageName(), new File(uri.getPath()));
            }
            Logger.logObject(uri.getEncodedPath());
            Intent templateIntent = new Intent(this, TemplateSquareActivity.class);
            templateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            templateIntent.putExtra("uri", uri.toString());
            this.startActivityForResult(templateIntent, 3);
            return;
        }
        // Only this gallery branch is wrapped in a try. An exception shows the short not-exist
        // toast instead of propagating.
        try {
            Uri data = intent.getData();
            if (!HomeActivity.isUriReadable(data)) {
                Toast.makeText(this, R.string.picerrortoast, Toast.LENGTH_SHORT).show();
                return;
            }
            if (data != null) {
                Intent templateIntent = new Intent(this, TemplateSquareActivity.class);
                templateIntent.putExtra("uri", data.toString());
                this.startActivityForResult(templateIntent, 3);
                return;
            }
            Toast.makeText(PhotoMakerApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(this, "The image does not exist!", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // analytics must be set before any tile can be clicked, because every gallery opener logs
        // through it.
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.setContentView(R.layout.activity_home);
        this.initViews();
        ActivityStyler.applyStyle(this);
        float screenHeight = ScreenUtils.getScreenHeight(this);
        float aspectRatio = screenHeight / ScreenUtils.getScreenWidth(this);
        // Tall screens push the button block up. Example: at 2340x1080 the ratio is about 2.167,
        // so the margin is (2.167 - 1.77) * 2340 / 3, about 309 px, plus 74 dp in pixels. Ratios
        // up to 1.78 keep the layout margin.
        if (aspectRatio > 1.78) {
            View view = this.findViewById(R.id.button_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = (int) ((aspectRatio - 1.77f) * screenHeight / 3.0f + ScreenUtils.dpToPx(this, 74.0f));
            view.setLayoutParams(layoutParams);
        }
        OrderManager.sanitizeOrder(this.getApplicationContext());
        // Connects billing once per onCreate and routes purchase results to billingListener;
        // purchaseRemoveAds depends on this field.
        this.billingHelper = BillingHelper.getInstance().setBillingListener(this.billingListener).startConnection(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every key raises the counter, but only Back acts on it. The first Back press warns and
        // schedules resetKeyPress; a second press before the reset finishes the activity and ends
        // the process. A count above 2, such as 3 after another key, drops back to 1 and warns
        // again.
        ++this.keyPressCount;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.keyPressCount > 2) {
                this.keyPressCount = 1;
            }
            if (this.keyPressCount == 1) {
                Toast.makeText(this, "Press again to exit.", Toast.LENGTH_SHORT).show();
                this.animHandler.postDelayed(() -> this.resetKeyPress(), 4000L);
            }
            if (this.keyPressCount == 2) {
                this.finish();
                System.exit(0);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request from checkPermissions is handled. An empty result or a denied first
        // permission closes the home screen.
        if (requestCode != 10) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume because ads may have been turned off on another screen,
        // such as a restore in SettingActivity.
        if (!PhotoMakerApplication.getEnabled()) {
            this.releaseImages();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both bitmaps are reloaded on every start because onStop recycles them.
        this.homeBg.setImageBitmap(this.loadBackground(0));
        this.logoImage.setImageBitmap(this.loadBackground(1));
        if (!PhotoMakerApplication.getEnabled()) {
            this.releaseImages();
        } else if (this.adBalloon != null) {
            // Message 0 starts the frame loop at the first icon.
            this.animHandler.sendEmptyMessage(0);
        }
        System.gc();
        System.runFinalization();
        // A new thread is started on each onStart to preload the cache off the main thread.
        new Thread(() -> this.preloadAds()).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        ImageRecycler.recycleImage(this.homeBg);
        ImageRecycler.recycleImage(this.logoImage);
        // Clearing animHandler stops the balloon loop and also drops any pending Back-press reset.
        this.animHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Resource ids of the balloon frames. releaseImages sets it to null only after it stops the
     * animation that reads it.
     */
    public ArrayList<Integer> giftIcons = new ArrayList<>();
    /**
     * Runs on the main looper and keeps posting to itself, so onStop and releaseImages remove its
     * messages to stop it.
     */
    @SuppressLint(value = {"HandlerLeak"})
    public Handler animHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // message.what is a running frame counter. The icon is taken at what modulo the list
            // size: what 9 with 8 icons shows index 1. The next frame is queued 100 ms later with
            // what + 1.
            HomeActivity.this.adBalloon.setImageResource(HomeActivity.this.giftIcons.get(message.what % HomeActivity.this.giftIcons.size()).intValue());
            HomeActivity.this.animHandler.sendEmptyMessageDelayed(message.what + 1, 100L);
        }

    };

    private ImageView homeBg; //背景
    private ImageView logoImage; //Logo
    private HomeBtn editButton; //编辑按钮
    private HomeBtn collageButton; //拼接按钮
    private HomeBtn templateButton; //模版按钮
    View settingButton; //设置按钮
    View toPhotoButton; //转到照片
    View removeAdButton; //移除广告
    /**
     * Null until onCreate connects it.
     */
    BillingHelper billingHelper = null;
    /**
     * Counted in onKeyDown and set back to 0 by resetKeyPress.
     */
    int keyPressCount = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    public ImageView adBalloon; //广告热气球
    private BillingHelper.BillingListener billingListener = new BillingHelper.BillingListener() {
        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            // A no-ads purchase turns ads off at once, as restoring it in Settings does.
            if (AdStatus.applyPurchases(purchases)) {
                Toast.makeText(HomeActivity.this, R.string.forgoogleok, 0).show();
                // The app-wide flag is cleared first; onStart and onResume read it to keep the ad
                // views hidden later.
                PhotoMakerApplication.setEnabled(false);
                HomeActivity.this.releaseImages();
            }
        }

        @Override
        public void onPurchaseFail(int responseCode) {
            Toast.makeText(HomeActivity.this, R.string.forgoogleerrortoast, 0).show();
        }

        @Override
        public void onPurchaseError() {
            Toast.makeText(HomeActivity.this, R.string.forgoogleerrortoast, 0).show();
        }
    };
    private FirebaseAnalytics analytics; // 分析
    private TextView versionText;  // 版本


}
