/*
 * Shows the image named by the "shareUri" string extra. When the string contains
 * "/external_primary/", it is treated as a content URI: the image is opened through the
 * ContentResolver and decoded to a bitmap. Otherwise it is treated as a file path and handed to
 * the ImageView. Each failure shows a toast and leaves the view empty. The back button only
 * finishes the activity.
 */
package com.ixvolix.photomaker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.base.activity.BaseActivity;
import app.log.Logger;

import com.ixvolix.photomaker.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class SharePhotoActivity extends BaseActivity {
   ImageView photoView;

    private void finishActivity(View view) {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_photo);
        photoView = findViewById(R.id.SharePhoto);

        String uriString = getIntent().getStringExtra("shareUri");

        // A missing or empty extra ends setup here, so the back button below is never wired for
        // that case.
        if (TextUtils.isEmpty(uriString)) {
            Toast.makeText(this, "Error,Image does not exist", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isAndroid10 = uriString.contains("/external_primary/");
        if (isAndroid10) {
            try {
                Uri uri = Uri.parse(uriString);
                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                // The bitmap is fully decoded by this point, so the descriptor can be closed
                // before the bitmap is used.
                parcelFileDescriptor.close();

                // decodeFileDescriptor returns null rather than throwing when the data is not a
                // decodable image, so that case needs its own toast.
                if (image != null) {
                    try {
                        photoView.setImageBitmap(image);
                        Logger.logExecute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error,Image does not exist", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Error，Image does not exist", Toast.LENGTH_SHORT).show();
                }

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Error，Image does not exist", Toast.LENGTH_SHORT).show();
            }
        } else {
            File file = new File(uriString);

            // A missing file is caught here, before setImageURI, which would otherwise fail
            // without telling the user.
            if (file.exists()) {
                try {
                    photoView.setImageURI(Uri.fromFile(file));
                    Logger.logExecute();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error,Image does not exist", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "Error，Image does not exist", Toast.LENGTH_SHORT).show();
            }
        }

        findViewById(R.id.btn_back).setOnClickListener(v ->
                finishActivity(v));

    }

}
