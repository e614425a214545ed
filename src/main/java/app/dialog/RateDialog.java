/*
 * A staged rating prompt that opens in the stage passed to the constructor. Each button press
 * either moves to another stage and redraws through updateContent, or reports the outcome to
 * RateManager and closes. From Like, the left button leads to Suggest. The right button leads to
 * Rate, to Share, or straight to closing, depending on randomStage and rateAllowed. The public
 * listener and flag fields are read at click time, so callers set them before the user presses a
 * button. The back key cannot dismiss the dialog, so only the button paths close it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvolix.photomaker.R;

import app.rating.RateConfig;
import app.rating.RateManager;
import app.dialog.callback.RateListener;
import app.dialog.callback.ShareListener;

import java.util.Random;

/**
 * 评分对话框
 */
public class RateDialog extends Dialog {


    private ImageView rateImage;
    private ImageView feedbackImage;
    private ImageView memdaImage;
    private TextView leftButtonText;
    private TextView rightButtonText;
    private TextView tipsText;
    public ShareListener shareListener;
    public RateListener rateListener;
    public RateStage stage;
    public Context context;
    /**
     * Read only when the right button is pressed in Like stage and randomStage is false. When
     * false, that press reports onLiked and closes the dialog instead of moving to Rate.
     */
    public boolean rateAllowed = true;
    /**
     * When true, the Like right button picks Share or Rate at random and ignores rateAllowed.
     */
    public boolean randomStage = false;
    public RateConfig rateConfig;

    public RateDialog(Context context, RateStage stage, RateConfig rateConfig) {
        super(context, R.style.dialog);
        this.stage = RateStage.Like;
        this.context = context;
        this.stage = stage;
        this.rateConfig = rateConfig;
    }

    /**
     * 根据评分阶段更新对话框内容
     */
    public void updateContent() {
        // Each stage touches only the views it needs. Like sets no button texts and Share changes
        // no images, so those views keep whatever they showed before.
        if (this.stage == RateStage.Like) {
            tipsText.setText(R.string.rate_like);
            memdaImage.setVisibility(View.INVISIBLE);
            feedbackImage.setVisibility(View.INVISIBLE);
            rateImage.setVisibility(View.VISIBLE);
        }
        if (this.stage == RateStage.Rate) {
            rateImage.setVisibility(View.INVISIBLE);
            memdaImage.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.rate_5stars);
            leftButtonText.setText(R.string.rate_5stars_left);
            rightButtonText.setText(R.string.star_rating);
        }
        if (this.stage == RateStage.Suggest) {
            rateImage.setVisibility(View.INVISIBLE);
            feedbackImage.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.rate_suggest);
            leftButtonText.setText(R.string.rate_suggest_left);
            rightButtonText.setText(R.string.rate_suggest_right);
        }
        if (this.stage == RateStage.Share) {
            tipsText.setText(R.string.rate_share_remind);
            leftButtonText.setText(R.string.rate_share_left);
            rightButtonText.setText(R.string.rate_share_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        rateImage = (ImageView) findViewById(R.id.img_rate);
        feedbackImage = (ImageView) findViewById(R.id.img_feedback);
        memdaImage = (ImageView) findViewById(R.id.img_memda);
        tipsText = (TextView) findViewById(R.id.tips);
        leftButtonText = (TextView) findViewById(R.id.leftbuttonText);
        rightButtonText = (TextView) findViewById(R.id.rightbuttonText);
        findViewById(R.id.leftbutton).setOnClickListener(new LeftButtonListener());
        findViewById(R.id.rightbutton).setOnClickListener(new RightButtonListener());
        // The views must be looked up before this call, because updateContent writes to them; the
        // initial stage is rendered here.
        updateContent();
        // The dialog is not cancelable, so the back key does not close it; only the button
        // handlers below do.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    private class LeftButtonListener implements android.view.View.OnClickListener {


        @Override
        public void onClick(View v) {
            // The return is needed because stage has just become Suggest. Falling through would
            // hit the Suggest check below and close the dialog on the same press.
            if (stage == RateStage.Like) {
                stage = RateStage.Suggest;
                updateContent();
                RateManager.onNotLiked(context);
                return;
            }
            // Rate, Suggest and Share leave stage unchanged, so at most one of the remaining
            // checks matches.
            if (stage == RateStage.Rate) {
                RateManager.onLater(context);
                cancel();
            }
            if (stage == RateStage.Suggest) {
                cancel();
                RateManager.dismissDialog();
            }
            if (stage == RateStage.Share) {

                cancel();
            }
        }
    }

    private class RightButtonListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (stage == RateStage.Like) {
                // nextInt(2) yields 0 or 1, so Share and Rate are each chosen about half the time.
                if (randomStage) {
                    Random random = new Random();
                    int ran = random.nextInt(2);
                    if (ran == 0) {
                        stage = RateStage.Share;
                    } else {
                        stage = RateStage.Rate;
                    }
                } else if(rateAllowed) {
                    stage = RateStage.Rate;
                }else{
                    //不允许评分时直接关闭对话框。
                    RateManager.onLiked(context);
                    cancel();
                    RateManager.dismissDialog();
                    return;
                }
                // This point is reached only after stage became Rate or Share. The return below
                // keeps that new stage's branch from running on the same press.
                updateContent();
                RateManager.onLiked(context);
                return;
            }

            // RateManager is told first, then the optional listener, and only then is the dialog
            // closed.
            if (stage == RateStage.Rate) {
                RateManager.onRated(context);
                if (rateListener != null) {
                    rateListener.onRated();
                }
                cancel();
            }
            if (stage == RateStage.Suggest) {
                RateManager.onFeedbackSubmitted(context, rateConfig);
                cancel();
            }
            if (stage == RateStage.Share) {

                if (shareListener != null) {
                    shareListener.onShared();
                }
                // A Share confirmation is reported as onNotLiked, the same call the Like left
                // button makes.
                RateManager.onNotLiked(context);
                cancel();
            }
        }
    }


    /**
     * 对话框阶段
     */
    public enum RateStage {
        Like, Rate, Suggest, Share
    }
}
