/*
 * Lets the user crop the image stored as ori_photo_maker.jpg, with a free frame or a fixed-ratio
 * frame picked from a horizontal list. Confirming writes the crop to photo_maker.jpg and to
 * ori_photo_maker.jpg, then 500 ms later hides the progress and finishes with result code 100. The
 * back button finishes without setting a result.
 */
package com.ixvolix.photomaker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.activity.BaseActivity;
import app.storage.BitmapDiskCache;
import app.settings.CropAdapter;
import app.gallery.models.SizedItem;
import app.log.Logger;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

public class CropActivity extends BaseActivity {

    public CropImageView cropView;

    /**
     * The tapped item's SizedItem tag decides the mode: a zero width or height means free
     * cropping, while otherwise width and height become a custom ratio, for example 4 and 3 gives
     * a 4:3 frame.
     */
    private void onCropModeSelected(View v, final int pos) {
        SizedItem item = (SizedItem) v.getTag();
        if (item.getWidth() != 0 && item.getHeight() != 0) {
            cropView.setCropMode(CropImageView.CropMode.CUSTOM);
            cropView.setCustomRatio(item.getWidth(), item.getHeight());
        } else {
            cropView.setCropMode(CropImageView.CropMode.FREE);
        }
    }

    private void onCropBackClicked(View v) { finish(); }

    private void finishWithCrop() {
        hideProgress();
        // Result code 100, with an intent naming TemplateSquareActivity as the result data.
        setResult(100, new Intent(this, TemplateSquareActivity.class));
        CropActivity.this.finish();
    }

    /**
     * Each save crops again through getCroppedBitmap. Because ori_photo_maker.jpg is overwritten
     * too, the next visit to this screen starts from the cropped image.
     */
    private void onCropEnterClicked(View v) {
        Logger.logExecute();
        showProgress();
        BitmapDiskCache.saveBitmapRaw(this, "photo_maker.jpg",  cropView.getCroppedBitmap());
        BitmapDiskCache.saveBitmapRaw(this, "ori_photo_maker.jpg",  cropView.getCroppedBitmap());
        BitmapDiskCache.saveBitmapRaw(this, "photo_maker.jpg",  cropView.getCroppedBitmap());
        // Finishing is posted on cropView 500 ms later, so the progress stays on screen for that
        // time after the saves return.
        cropView.postDelayed(() -> finishWithCrop(),500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        cropView = (CropImageView) findViewById(R.id.cropImageView);
        cropView.setTouchPaddingInDp(6);
        // The crop frame starts at scale 1.0, which covers the whole image.
        cropView.setInitialFrameScale(1.00f);
        cropView.setBackgroundColor(Color.BLACK);
        cropView.setCropMode(CropImageView.CropMode.FREE);
        cropView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropView.setImageBitmap(BitmapDiskCache.loadBitmapWithSize(this, "ori_photo_maker.jpg"));

        RecyclerView listView = (RecyclerView) findViewById(R.id.crop_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);

        CropAdapter adapter = new CropAdapter(this);
        listView.setAdapter(adapter);

        adapter.setClickListener((v, pos) -> onCropModeSelected(v, pos));

        findViewById(R.id.btn_crop_back).setOnClickListener(v -> onCropBackClicked(v));

        findViewById(R.id.btn_crop_enter).setOnClickListener(v -> onCropEnterClicked(v));

        TextView logo = (TextView) findViewById(R.id.app_logo_txt);
        logo.setTypeface(PhotoMakerApplication.gothamTypeface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
