package com.ixvolix.photomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the home-screen widget's button: hands over to the home screen and leaves no entry
 * of its own.
 */
public class WidgetActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.startActivity(new Intent(this, HomeActivity.class));
        this.finish();
    }
}
