/*
 * Test screen that gives one asset background and one selection bitmap to two brush test views, so
 * both views can be compared side by side on the same inputs.
 */
package com.ixvolix.photomaker.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvolix.photomaker.utils.BitmapLoader;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.view.testbrush.Testview;
import com.ixvolix.photomaker.view.testbrush.Testview2;

public class TestBrushActivity extends AppCompatActivity {
	private Testview brushView;
	private Testview2 brushView2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_brush);
		brushView = findViewById(R.id.my_view);
		brushView2=findViewById(R.id.my_view2);
		Bitmap backgroud = BitmapLoader.decodeAsset(getResources(),
				"newbackgroud/color/36.jpg");
		brushView.setBitmap(backgroud);
		brushView2.setBitmap(backgroud);
		// Each view gets the same decoded bitmap instance for both the background and the
		// selection.
		Bitmap select=BitmapLoader.decodeAsset(getResources(),"newbackgroud/halloween/01.jpg");
		brushView.setSelectbitmap(select);
		brushView2.setSelectbitmap(select);
	}
}
