/*
 * Shows a full-screen balloon animation over a transparent surface, then an interstitial ad. It
 * finishes once the ad is shown, or opens Imagedownload_ad if the ad fails to load. onCreate sizes
 * the window, reads two ad unit ids from AdConfig, builds the interstitial in loadAd and creates
 * the BarrageManager. It then starts a thread that posts message 0 and, about two seconds later,
 * message 1. The main-looper handler turns message 0 into 75 balloons and starts the animation,
 * and turns any other message into showAd, which requests the ad that the listener later shows.
 */
package com.android.liuzhuang.library.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.ads.config.AdConfig;

import app.barrage.BarrageManager;
import app.barrage.model.BarrageBean;

import com.android.liuzhuang.library.ui.BarrageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixvolix.newsticker.activity.Imagedownload_ad;
import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdActivity extends Activity {

    private BarrageView barrageView;
    BarrageManager barrageManager;

    public InterstitialAd interstitialAd;
    private Bitmap balloon1,balloon2, balloon3,balloon4;

    /**
     * Filled with the four decoded balloon bitmaps at the end of onCreate; the handler picks from
     * it by index 0 to 3.
     */
    ArrayList<Bitmap> balloonBitmaps = new ArrayList<>();
    /**
     * Window width set in onCreate; it bounds the random x of every balloon.
     */
    int screenWidth = 0 ;
    private  String appKey;
    private  String giftKey;
    Random random = new Random ();
    @SuppressLint("HandlerLeak")
    public Handler handler =new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                List<BarrageBean> list = new ArrayList<>();

                // First wave: 5 balloons with delay values below 2000 and speeds 10 to 14.
                int size1 = 5,wight1 = 10;
                for (int i = 0; i <size1; i++) {
                    int num = new Random().nextInt (4);
                    // size is 4 to 11, and the first two Bounds values are 413 and 613 scaled by
                    // size/15: size 4 gives 110 and 163, size 11 gives 302 and 449, keeping the
                    // same proportion.
                    int size = random.nextInt (8) + 4;
                    // Random.nextInt throws for a bound of 0, so screenWidth must already be set;
                    // num selects one of the four bitmaps.
                    BarrageBean barrageBean1 = new BarrageBean.Builder()
                            .setDelay (random.nextInt (2000))
                            .setX (random.nextInt (screenWidth))
                            .setSpeed (random.nextInt (5)+wight1)
                            .setBitmap (balloonBitmaps.get (num))
                            .setBounds (new BarrageBean.Bounds ((int) (413.0 * (size / 15.0)),(int) ((size / 15.0) * 613.0),0,0))
                            .setRepeat (false)
                            .setDirection (0)
                            .setType (3)
                            .build ();
                    list.add (barrageBean1);
                }

                // Second wave: 70 slower balloons with speeds 5 to 9, spread over delay values
                // below 60000.
                int size2 = 70,wight2 = 5;
                for (int i = 0; i <size2; i++) {
                    int num = new Random().nextInt (4);
                    int size = random.nextInt (8)  + 4;

                    BarrageBean barrageBean1 = new BarrageBean.Builder()
                            .setDelay (random.nextInt (60000))
                            .setX (random.nextInt (screenWidth))
                            .setSpeed (random.nextInt (5)+wight2)
                            .setBitmap (balloonBitmaps.get (num))
                            .setBounds (new BarrageBean.Bounds ((int) ((size / 15.0) * 413.0),(int) ((size / 15.0) * 613.0),0,0))
                            .setRepeat (false)
                            .setDirection (0)
                            .setType (3)
                            .build ();
                    list.add (barrageBean1);
                }

                // Both waves are handed over in one call before start.
                barrageManager.addBarrages(list);

                barrageManager.start ();
            }else {
                // Any message other than 0 triggers the ad; the worker thread sends 1.
                showAd ();
            }

        }
    };

    private void loadAd() {
        //you need init
        MobileAds.initialize (this, new OnInitializationCompleteListener () {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });




        // Only configures the ad here; no request is sent until showAd calls loadAd.
        interstitialAd = new InterstitialAd (this);
        interstitialAd.setAdUnitId (giftKey);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Intent intent = new Intent(AdActivity.this, Imagedownload_ad.class);
                AdActivity.this.startActivity(intent);
                AdActivity.this.finish();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // Shows the ad as soon as it loads and then finishes this activity; an
                    // exception while showing also closes it.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                        close ();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    close ();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

    }

    public void showAd(){
        try {
            // After onStop sets interstitialAd to null, this throws NullPointerException and the
            // catch closes the activity.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                // The first call from message 1 lands here, and the ad appears later through
                // onAdLoaded unless onAdFailedToLoad takes over.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd (adRequest);
                interstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            close ();
        }
    }
    public void close(){
        // Clearing the handler drops a pending message 1, so showAd cannot run after finishing.
        finish ();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back goes through close() so that pending handler messages are dropped as well.
        close ();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_ad_test);

        Display display = getWindow()
                .getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        lp.height = display.getHeight();                                 //设置高度
        getWindow().setAttributes (lp);
        screenWidth = lp.width;
        appKey = AdConfig.getInstance ().getAdUnitId ("Appkey");
        giftKey = AdConfig.getInstance ().getAdUnitId ("giftkey");
        loadAd();
        barrageView = (BarrageView) findViewById (R.id.barrage);
        // The barrage view is sized and placed to cover the whole window, from 0 to the width and
        // from 0 to the height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (lp.width, lp.height);
        barrageView.setLayoutParams (layoutParams);
        barrageView.setLeft (0);
        barrageView.setRight (lp.width);
        barrageView.setTop (0);
        barrageView.setBottom (lp.height);
        barrageManager = new BarrageManager (AdActivity.this, barrageView);

        new Thread (){
            @Override
            public void run() {
                super.run();
                try {
                    // Message 0 goes out almost at once and message 1 about two seconds later, so
                    // the animation runs for a while before the ad is requested.
                    Thread.sleep(5);
                    Message message = Message.obtain();
                    message.what = 0;
                    handler.sendMessage(message);
                    Thread.sleep(2000);
                    Message message1 = Message.obtain();
                    message1.what = 1;
                    handler.sendMessage(message1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start ();

        // Decoded after the thread starts but still within onCreate, which runs before the handler
        // can process message 0.
        balloon1 = BitmapFactory.decodeResource(getResources (), R.mipmap.ballon1);

        balloon2 = BitmapFactory.decodeResource(getResources (), R.mipmap.ballon2);
        balloon3 = BitmapFactory.decodeResource(getResources (), R.mipmap.ballon3);
        balloon4 = BitmapFactory.decodeResource(getResources (), R.mipmap.ballon4);
        balloonBitmaps.clear ();
        balloonBitmaps.add(balloon1);
        balloonBitmaps.add(balloon2);
        balloonBitmaps.add(balloon3);
        balloonBitmaps.add(balloon4);
    }

    @Override
    public void onDestroy() {
        Log.e("AdActivity", "onDestroy: ");
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The ad reference is released once the activity is no longer visible; showAd handles the
        // null by closing.
        interstitialAd = null;
    }

}
