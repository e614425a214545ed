/*
 * Shows the finished picture that an earlier screen stored in the disk cache as
 * result_photo_maker.jpg, and lets the user save it to the gallery, share it to other apps or buy
 * ad removal. onCreate loads that bitmap into resultBitmap and builds the views, and onClick
 * routes each button to a share or save method; each share method passes the same resultBitmap. A
 * save runs through StorageDirs with its callbacks posted to mainHandler, then onSaveSuccess
 * updates the controls and offers the rate dialog or an interstitial. onStart connects billing
 * only while ads are enabled, and onStop and onDestroy end that connection once billingHelper is
 * set.
 */
package com.ixvolix.photomaker.share;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import app.core.base.activity.BaseActivity;
import lib.core.app.media.output.save.SaveCallback;
import lib.core.app.media.output.save.SaveLocation;
import app.core.storage.StorageDirs;
import lib.core.app.media.output.share.ExternalSharer;
import lib.core.app.media.output.share.MailSharer;
import app.rating.RateManager;
import app.storage.BitmapDiskCache;
import app.util.prefs.PrefsUtil;
import app.util.prefs.ScreenUtils;
import app.ads.InterstitialAdManager;
import app.billing2.AdStatus;
import app.billing2.BillingManager;
import app.gallery.models.ShareTarget;
import app.touch.TouchFeedback;
import app.log.Logger;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.HomeActivity;
import com.ixvolix.photomaker.activity.SettingActivity;
import com.ixvolix.photomaker.activity.SharePhotoActivity;
import com.ixvolix.photomaker.activity.TemplateSquareActivity;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.widget.ClipView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView instagramButton;
    private ImageView whatsappButton;
    private ImageView facebookButton;
    private ImageView messengerButton;
    private ImageView snapchatButton;
    private ImageView twitterButton;
    private ImageView mailButton;
    private ImageView moreButton;
    private ImageView previewImage;
    private ImageView searchButton;
    private FrameLayout saveToGalleryButton;

    private TextView tagText;
    private TextView saveText;

    public ImageView saveImageButton;
    private ImageView saveOkButton;
    public ProgressBar saveProgress;
    private Bitmap resultBitmap;

    /**
     * savedUri and savedPath are set together when a save succeeds; until then savedPath is null,
     * which onClick reads as not saved yet for the save area and as nothing to open for the search
     * button.
     */
    public Uri savedUri;
    public String savedPath;

    private BillingManager billingHelper;
    /**
     * Parallel arrays: initViews gives shareButtons[i] the icon in shareIconIds[i], so both keep
     * the same order and a length of 8.
     */
    private ImageView[] shareButtons;
    private int[] shareIconIds;
    private boolean hasBackground = false;
    private boolean hasSticker = false;

    public ClipView overlayView;
    public RelativeLayout rootLayout;
    View removeAdView;
    /**
     * Set to null in onDestroy. A save that succeeds after that is dropped; a failed one calls
     * recreateHandler before posting.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    AlertDialog backHomeDialog;

    private BillingManager.PurchaseCallback purchaseListener = null;
    private BillingManager.ConnectionCallback setupListener = null;
    /**
     * Every share click that records a target writes the single key "share", so the map holds only
     * the latest one, for example "_Mail" after a mail click.
     */
    private Map<String, String> shareStats = new ArrayMap<>();
    /**
     * Lets onWindowFocusChanged fade in the remove-ad view only the first time the window gains
     * focus.
     */
    private boolean firstFocus = true;
    /**
     * Limits the "Saved in" toast to the first successful save while this screen is alive.
     */
    private boolean showSavedToast = true;

    private ShareTarget mediaHelper = null;
    private boolean rateShown;

    /**
     * After a save, this shows the rate dialog at most once, guarded by the "rate_native_shown" flag.
     * When no rate dialog was shown, an interstitial appears if ads are still enabled. rateShown
     * is never reset, so once the dialog has shown, later saves on this screen skip the
     * interstitial too.
     */
    private void rateOrInterstitial() {

        if (isFlagSet("rate_native_shown")) {
            RateManager.setThreshold(1);
            saveFirstFlag("rate_native_shown");
            rateShown = RateManager.maybeShowRateDialog(this, this::openSettings);
        }
        if (!rateShown) {
            if (PhotoMakerApplication.getEnabled()) {
                InterstitialAdManager.getInstance().showInterstitial();
            }
        }
    }

    /**
     * Writes the string "first" under key through PrefsUtil; that is the value isFlagSet compares
     * against.
     */
    private void saveFirstFlag(String key) {
        String FIRST = "first";
        PrefsUtil.putString(this, FIRST, key, FIRST);
    }


    /**
     * Posts the toast 100 ms later on mainHandler and builds it with the application context;
     * anything thrown while showing it is caught and printed. It must run before onDestroy, which
     * sets mainHandler to null.
     */
    private void showToastDelayed(String msg) {

        mainHandler.postDelayed(() -> {
            try {
                Logger.logExecute();
                Toast.makeText(PhotoMakerApplication.appContext, msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 100);
    }

    private FirebaseAnalytics analytics;


    /**
     * Binds the clickable views to this activity's onClick, loads the eight share icons, then
     * shows a preview of resultBitmap. onCreate sets analytics and resultBitmap before calling
     * this, and both are read here.
     */
    private void initViews() {
        //instagram
        instagramButton = (ImageView) this.findViewById(R.id.img_to_ins);
        instagramButton.setOnClickListener(this);
        //whatsapp
        whatsappButton = (ImageView) this.findViewById(R.id.img_to_whats);
        whatsappButton.setOnClickListener(this);
        //facebook
        facebookButton = (ImageView) this.findViewById(R.id.img_to_face);
        facebookButton.setOnClickListener(this);
        //messenger
        messengerButton = (ImageView) this.findViewById(R.id.img_to_message);
        messengerButton.setOnClickListener(this);
        //snapchat
        snapchatButton = (ImageView) this.findViewById(R.id.img_to_snap);
        snapchatButton.setOnClickListener(this);
        //twitter
        twitterButton = (ImageView) this.findViewById(R.id.img_to_tw);
        twitterButton.setOnClickListener(this);
        //mail
        mailButton = (ImageView) this.findViewById(R.id.img_to_mail);
        mailButton.setOnClickListener(this);
        //more
        moreButton = (ImageView) this.findViewById(R.id.img_to_more);
        moreButton.setOnClickListener(this);
        previewImage = (ImageView) this.findViewById(R.id.save_img);
        previewImage.setOnClickListener(this);
        saveToGalleryButton = (FrameLayout) this.findViewById(R.id.Save_toGallery);
        saveToGalleryButton.setOnClickListener(this);
        searchButton = (ImageView) this.findViewById(R.id.search);
        searchButton.setOnClickListener(this);

        saveImageButton = (ImageView) this.findViewById(R.id.save_img_btn);
        saveImageButton.setOnClickListener(this);

        saveOkButton = (ImageView) this.findViewById(R.id.save_ok_btn);
        saveOkButton.setOnClickListener(this);

        saveProgress = (ProgressBar) this.findViewById(R.id.save_pro);
        shareButtons = new ImageView[8];
        shareButtons[0] = instagramButton;
        shareButtons[1] = whatsappButton;
        shareButtons[2] = facebookButton;
        shareButtons[3] = messengerButton;
        shareButtons[4] = snapchatButton;
        shareButtons[5] = twitterButton;
        shareButtons[6] = mailButton;
        shareButtons[7] = moreButton;

        shareIconIds = new int[8];
        shareIconIds[0] = R.drawable.icon_share_instagram;
        shareIconIds[1] = R.drawable.icon_share_whatsapp;
        shareIconIds[2] = R.drawable.icon_share_facebook;
        shareIconIds[3] = R.drawable.icon_share_messenger;
        shareIconIds[4] = R.drawable.icon_share_snapchat;
        shareIconIds[5] = R.drawable.icon_share_twitter;
        shareIconIds[6] = R.drawable.icon_share_email;
        shareIconIds[7] = R.drawable.icon_share_more;


        // Each icon is requested at 38 dp square, converted to pixels by ScreenUtils, and also
        // gets press feedback.
        int sz = ScreenUtils.dpToPx(this, 38);

        for (int i = 0; i < shareButtons.length; ++i) {

            Glide.with(this)
                    .load(shareIconIds[i])
                    .override(sz, sz)
                    .into(shareButtons[i]);
            TouchFeedback.applyPressFeedback(shareButtons[i]);

        }

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            try {
                // The preview goes through an in-memory JPEG at quality 50, so Glide loads a
                // compressed byte array sized to 304 by 280 dp instead of the bitmap object
                // itself.
                ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputstream);
                byte[] byteArray = outputstream.toByteArray();
                Glide.with(this)
                        .load(byteArray)//要加载的图片
                        .override(ScreenUtils.dpToPx(this, 304), ScreenUtils.dpToPx(this, 280))//设置imageview大小
                        .into(previewImage);


                Logger.logObject("byte overd");


            } catch (Exception e) {
                e.printStackTrace();

                // If the byte path throws, the error is logged to analytics and the preview falls
                // back to setting resultBitmap directly; a second failure logs another event and
                // shows a toast.
                Bundle errorParams = new Bundle();
                errorParams.putString("shareBitmap", "error");
                this.analytics.logEvent("Error", errorParams);


                try {


                    previewImage.setImageBitmap(this.resultBitmap);
                } catch (Exception ie) {

                    Bundle fallbackParams = new Bundle();
                    fallbackParams.putString("saveImage", "error");
                    this.analytics.logEvent("Error", fallbackParams);

                    Toast.makeText(this, "there are some error occured ", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * True while the stored value for key is anything other than "first"; a null result also gives
     * true, because "first".equals(null) is false. So it reads true until saveFirstFlag(key) has
     * stored "first".
     */
    private boolean isFlagSet(String key) {
        String FIRST = "first";
        return !FIRST.equals(PrefsUtil.getString2(this, FIRST, key));
    }

    /**
     * Passed to RateManager.maybeShowRateDialog as its callback; it calls
     * SettingActivity.sendFeedbackEmail.
     */
    private void openSettings() {
        SettingActivity.sendFeedbackEmail(this);
    }

    private void closeScreen(View v) {
        this.finish();
    }

    /**
     * Positive-button action of the back-home dialog: it closes the dialog, opens HomeActivity and
     * finishes this screen.
     */
    private void goHome(final DialogInterface dialog, int which) {
        backHomeDialog.dismiss();
        startActivity(new Intent(this, HomeActivity.class));
        this.finish();
    }

    /**
     * Builds the confirmation dialog on first use and reuses it afterwards; the negative button
     * has no listener, so it only closes the dialog.
     */
    private void showBackDialog(View v) {
        if (backHomeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.backhome);

            builder.setPositiveButton(R.string.sure, (dialog, which) -> {
                goHome(dialog, which);
            });

            builder.setNegativeButton(R.string.nosure, null);

            backHomeDialog = builder.create();
        }
        backHomeDialog.show();
    }

    /**
     * Detaches overlayView from rootLayout and clears the field, so the next back press in
     * onKeyDown finishes the screen instead of fading an overlay.
     */
    private void removeOverlay() {
        rootLayout.removeView(overlayView);
        overlayView = null;
    }


    private void onPurchaseClick(View v) {

        startPurchase();
    }

    /**
     * Copies PhotoMakerApplication.entries into the "clip" prefs with index keys, for example
     * entries [a, b] become {"0": a, "1": b}.
     */
    private void saveClipboard() {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < PhotoMakerApplication.entries.size(); i++) {
            map.put(String.valueOf(i), PhotoMakerApplication.entries.get(i));
        }
        PrefsUtil.putStrings(this, "clip", map);
    }

    /**
     * Same pattern as showToastDelayed, but it takes a string resource and waits 500 ms.
     */
    public void showToast(int resId) {
        mainHandler.postDelayed(() -> {
            try {
                Toast.makeText(PhotoMakerApplication.appContext, resId, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    /**
     * Hides the navigation bar; from KitKat on, the sticky immersive flag also applies. onResume
     * calls this again so the flags are set again when the screen returns.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Starts the no-ads purchase only when the billing connection reports ready. billingHelper is
     * set in onStart only while ads are enabled, and updateAdUi wires this click only in that
     * state.
     */
    public void startPurchase() {
        if (billingHelper.isReady()) {
            billingHelper.purchase(this, "photomakerpro_noads");
        } else {
            Toast.makeText(this, R.string.forgoogleerrortoast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by the save error path to get a main-thread handler again after onDestroy has cleared
     * it.
     */
    public void recreateHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread after handleSavedPath has set savedPath. It swaps the save icon for
     * the done icon, hides the spinner, shows the search button and changes the label, then hands
     * over to rateOrInterstitial.
     */
    public void onSaveSuccess() {

        if (!TextUtils.isEmpty(savedPath) && showSavedToast) {
            Toast.makeText(this, "Saved in " + savedPath, Toast.LENGTH_SHORT).show();
            showSavedToast = false;
        }
        saveOkButton.setVisibility(View.VISIBLE);
        saveImageButton.setVisibility(View.INVISIBLE);
        saveProgress.setVisibility(View.GONE);
        String okText = getResources().getString(R.string.saveimgok);
        searchButton.setVisibility(View.VISIBLE);
        saveText.setText(okText);
        rateOrInterstitial();

    }

    /**
     * Looks up the remove-ad view once and keeps it in removeAdView. While ads are enabled it
     * wires the purchase click and plays a Tada animation; once ads are off, as after
     * onPurchasesUpdated, it hides the view. Called from onCreate and again after a purchase.
     */
    public void updateAdUi() {
        Logger.logExecute();

        if (removeAdView == null) {
            removeAdView = findViewById(R.id.Remove_ad);
            TouchFeedback.applyPressFeedback(removeAdView);
        }
        Logger.logObject(PhotoMakerApplication.getEnabled());

        if (PhotoMakerApplication.getEnabled()) {
            TextView removeTextView = findViewById(R.id.removetv);
            removeTextView.setTypeface(PhotoMakerApplication.gothamTypeface);
            removeAdView.setOnClickListener(v -> {
                onPurchaseClick(v);
            });

            YoYo.with(Techniques.Tada)
                    .duration(900)
                    .repeat(1)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Redraws the root layout once the Tada animation has finished.
                            rootLayout.invalidate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            Toast.makeText(ShareActivity.this, "canceled previous animation", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(removeAdView);
        } else {
            removeAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Each share method hands the current resultBitmap to a sharer helper, so it relies on
     * resultBitmap still holding the loaded picture.
     */
    public void shareFacebook() {
        ExternalSharer.facebook(this, resultBitmap);
    }

    public void shareInstagram() {
        InstagramSharer.share(this, resultBitmap, true);
    }

    public void shareMail() {
        MailSharer.share(this, resultBitmap);
    }

    public void shareMessenger() {
        ExternalSharer.messenger(this, resultBitmap);
    }

    public void shareMore() {
        SystemSharer.shareBitmap(this, resultBitmap);
    }

    /**
     * Disables the save area and shows the spinner before the save starts, so a second tap cannot
     * start another save while one runs. A null or recycled resultBitmap is reloaded from the disk
     * cache first. On failure the save area is enabled again; on success it stays disabled.
     */
    public void saveToGallery() {
        findViewById(R.id.Save_toGallery).setClickable(false);
        saveImageButton.setVisibility(View.GONE);
        if (saveProgress != null)
            saveProgress.setVisibility(View.VISIBLE);

        if (resultBitmap == null || resultBitmap.isRecycled()) {
            resultBitmap = BitmapDiskCache.loadBitmapWithSize(this, "result_photo_maker.jpg");
        }

        StorageDirs.saveBitmap(this, resultBitmap, SaveLocation.APPDIR, Bitmap.CompressFormat.JPEG, new SaveCallback() {
            @Override
            public void onSuccess(String filePath, Uri uri) {
                // Posting to the main-looper handler keeps view updates on the UI thread, whatever
                // thread the callback uses. If onDestroy has already cleared the handler, the
                // screen is gone and the result is dropped.
                if (mainHandler == null) return;
                mainHandler.post(() -> handleSavedPath(filePath));
            }

            @Override
            public void onError(Exception e) {

                Bundle errorParams = new Bundle();
                errorParams.putString("saveerror", e.getMessage());
                analytics.logEvent("Error", errorParams);

                if (mainHandler == null) recreateHandler();
                mainHandler.post(() -> handleSaveFailed());
            }

            // Builds a file Uri from the returned path. Setting savedPath here makes a later tap
            // on the save area show "Have Done" instead of saving again, as long as the file still
            // exists.
            private void handleSavedPath(String filePath) {

                savedUri = Uri.fromFile(new File(filePath));
                savedPath = filePath;
                onSaveSuccess();
                Logger.logExecute();
            }

            // Restores the save controls so the user can retry, and shows the failure toast 500 ms
            // later through showToast.
            private void handleSaveFailed() {
                findViewById(R.id.Save_toGallery).setClickable(true);
                if (saveProgress != null)
                    saveProgress.setVisibility(View.GONE);
                saveImageButton.setVisibility(View.VISIBLE);
                showToast(R.string.warning_failed_save);
                Logger.logExecute();
            }
        });
    }

    /**
     * Snapchat, Twitter and WhatsApp all go through ImageSharer with their package name from
     * SharePackages, the same "sharetw" tag and the caption from InstagramSharer.
     */
    public void shareSnapchat() {

        ImageSharer.shareBitmapToPackage(this, SharePackages.snapchatPackage, "sharetw", InstagramSharer.getCaption(this), resultBitmap);
    }

    public void shareTwitter() {
        ImageSharer.shareBitmapToPackage(this, SharePackages.twitterPackage, "sharetw", InstagramSharer.getCaption(this), resultBitmap);
    }

    public void shareWhatsapp() {
        ImageSharer.shareBitmapToPackage(this, SharePackages.whatsappPackage, "sharetw", InstagramSharer.getCaption(this), resultBitmap);
    }

    /**
     * Handles only request code 1 with RESULT_OK. A returned image Uri opens
     * TemplateSquareActivity with the Uri as a string extra and closes this screen; a null Uri
     * shows a toast and the screen stays open.
     */
    @Override
    public void onActivityResult(int request_code, int result_code, final Intent data) {

        super.onActivityResult(request_code, result_code, data);
        if (result_code != RESULT_OK) {
            return;
        }

        switch (request_code) {
            case 1:

                Uri uri = data.getData();
                if (uri != null) {

                    Intent intent = new Intent(this, TemplateSquareActivity.class);
                    intent.putExtra("uri", uri.toString());
                    startActivity(intent);
                    this.finish();
                    break;
                } else {
                    Toast.makeText(PhotoMakerApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // One Bundle is shared by whichever case runs; each share case calls its share method
        // first, then logs a Click_Options event inside a try so that an analytics failure is only
        // printed.
        Bundle b = new Bundle();
        //在ShareActivity页面在Save按钮监听中，保存截图到系统目录之前，判断是否已经执行过该操作，
        // 如果没有执行，进入保存截图流程，否则弹出提示信息。
        switch (v.getId()) {
            case R.id.Save_toGallery:
                // Saves when nothing has been saved yet, or when the saved file no longer exists;
                // if the file is still there, only a "Have Done" toast appears.
                if (TextUtils.isEmpty(savedPath)) {
                    Logger.logExecute();
                    saveToGallery();

                } else {
                    try {
                        File file = new File(savedPath);
                        if (file.exists()) {
                            showToastDelayed("Have Done");
                        } else {
                            Logger.logExecute();
                            saveToGallery();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.img_to_ins:
                shareInstagram();

                try {
                    b.putString("Select_Share", "click Instagram");
                    this.analytics.logEvent("Click_Options", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.img_to_whats:
                shareWhatsapp();

                try {
                    b.putString("Select_Share", "click WhatsApp");
                    this.analytics.logEvent("Click_Options", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shareStats.put("share", "_WhatsApp");
                break;
            case R.id.img_to_face:
                shareFacebook();

                try {
                    b.putString("Select_Share", "click Facebook");
                    this.analytics.logEvent("Click_Options", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shareStats.put("share", "_Facebook");
                break;
            case R.id.img_to_message:
                shareMessenger();

                try {
                    b.putString("Select_Share", "click Messenger");
                    this.analytics.logEvent("Click_Options", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shareStats.put("share", "_Messenger");
                break;
            case R.id.img_to_snap:
                shareSnapchat();
                try {
                    b.putString("Select_Share", "click SnapChat");
                    this.analytics.logEvent("Click_Options", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.img_to_tw:
                shareTwitter();

                try {
                    b.putString("Select_Share", "click Twitter");
                    this.analytics.logEvent("Click_Options", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shareStats.put("share", "_Twitter");
                break;
            case R.id.img_to_mail:
                shareMail();

                try {
                    b.putString("Select_Share", "click Mail");
                    this.analytics.logEvent("Click_Options", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shareStats.put("share", "_Mail");
                break;
            case R.id.img_to_more:
                shareMore();

                try {
                    b.putString("Select_Share", "click More");
                    this.analytics.logEvent("Click_Options", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shareStats.put("share", "_More");
                break;

            // Opens SharePhotoActivity on the saved file path, so it needs a finished save first.
            case R.id.search:

                if (!TextUtils.isEmpty(savedPath)) {
                    Intent intent = new Intent(this, SharePhotoActivity.class);
                    intent.putExtra("shareUri", savedPath);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Error,Image does not exist", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics is set up before initViews, whose error path logs through it.
        this.analytics = FirebaseAnalytics.getInstance(this);
        hideSystemUi();
        setContentView(R.layout.share_view_new);
        rootLayout = findViewById(R.id.root_layout);

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        // Loaded before initViews so the preview and every share method have the picture.
        resultBitmap = BitmapDiskCache.loadBitmapWithSize(this, "result_photo_maker.jpg");
        findViewById(R.id.btn_back).setOnClickListener(v -> {
            closeScreen(v);
        });
        View homeBtn = findViewById(R.id.save_btn_home);
        Glide.with(this)
                .load(R.drawable.home)
                .into((ImageView) findViewById(R.id.save_home));
        TouchFeedback.applyPressFeedback(homeBtn);
        homeBtn.setOnClickListener(v -> {
            showBackDialog(v);
        });
        saveText = (TextView) findViewById(R.id.savetv);
        tagText = (TextView) findViewById(R.id.tagtv);
        saveText.setTypeface(PhotoMakerApplication.gothamTypeface);
        tagText.setTypeface(PhotoMakerApplication.gothamTypeface);

        Intent intent = getIntent();
        hasBackground = intent.getBooleanExtra("hasbg", false);
        hasSticker = intent.getBooleanExtra("hassticker", false);

        initViews();
        updateAdUi();
    }

    @Override
    public void onDestroy() {

        // Saves the clip entries, then frees the bitmap and ends billing. Removing pending
        // callbacks and nulling mainHandler drops queued toasts and overlay removals, and tells
        // the save callbacks that the screen is gone.
        saveClipboard();
        super.onDestroy();
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
            resultBitmap = null;
        }

        if (billingHelper != null) {
             BillingManager.endConnection();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // With an overlay open, back fades it out over 200 ms and leaves the screen open;
                // with none, back finishes the screen.
                if (overlayView != null) {
                    AlphaAnimation anim = new AlphaAnimation(1, 0);
                    anim.setDuration(200);
                    overlayView.startAnimation(anim);
                    // The removal is posted after the same 200 ms as the fade, so the view stays
                    // attached until the animation ends.
                    mainHandler.postDelayed(() -> removeOverlay(), 200);
                    saveClipboard();
                    return false;
                }

                finish();

                return false;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    public void onStart() {
        // Connects billing only while ads are enabled. Both callbacks are created once for this
        // activity and reused on later starts. A successful purchase turns ads off for the whole
        // app, and updateAdUi then hides the remove-ad view.
        super.onStart();
        if (PhotoMakerApplication.getEnabled()) {
            if (purchaseListener == null)
                purchaseListener = new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchasesUpdated(List<Purchase> purchases) {
                        Logger.logObject("PurchaseSuccess");

                        AdStatus.applyPurchases(purchases);
                        PhotoMakerApplication.setEnabled(false);
                        showToast(R.string.forgooglebuyok);
                        updateAdUi();
                    }

                    @Override
                    public void onPurchaseNotReady() {
                        Logger.logObject("PurchaseError");
                        showToast(R.string.forgoogleerrortoast);
                    }

                    @Override
                    public void onPurchaseError(int responseCode) {
                        Logger.logObject("PurchaseFail" + responseCode);
                        showToast(R.string.forgooglefalse);
                    }
                };
            if (setupListener == null)
                setupListener = new BillingManager.ConnectionCallback() {
                    @Override
                    public void onServiceConnected() {
                        Logger.logObject("SetupError");
                    }

                    @Override
                    public void onSetupFailed(int responseCode) {
                        Logger.logObject("onSetupFail  responseCode==" + responseCode);
                    }

                    @Override
                    public void onServiceDisconnected() {
                        Logger.logObject("SetupSuccess");
                    }
                };

            billingHelper = BillingManager.getInstance().setPurchaseCallback(purchaseListener).setConnectionCallback(setupListener).connect();
        }
    }

    @Override
    public void onStop() {
        // Ends the connection that onStart opened; onStart connects again if the screen returns
        // while ads are still enabled.
        super.onStop();
        if (billingHelper != null) {
            BillingManager.endConnection();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // removeAdView is already set by updateAdUi in onCreate, which runs before the window can
        // gain focus, so the first-focus fade has a target.
        if (hasFocus) {
            if (firstFocus) {
                YoYo.with(Techniques.FadeIn)
                        .duration(900)
                        .playOn(removeAdView);
                firstFocus = false;
            }
        }
    }
}
