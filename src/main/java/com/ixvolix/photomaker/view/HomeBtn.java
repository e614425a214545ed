/*
 * A compound button that inflates home_btn into itself and keeps references to its rounded
 * background image, label and icon, which the setters then update.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

public class HomeBtn extends RelativeLayout {

    TextView label;
    ImageView imageView;
    Context context;
    XCRoundRectImageView rootImage;

    public HomeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_btn, this, true);
        rootImage = (XCRoundRectImageView) findViewById(R.id.rootimg);
        label = (TextView) findViewById(R.id.btntv);
        imageView = (ImageView) findViewById(R.id.btnimg);
        label.setTypeface(PhotoMakerApplication.gothamTypeface);
    }

    public void setLabel(float btnHeight, int id) {
        label.setText(id);
        // The btnHeight argument becomes the text size, which TextView reads as sp.
        label.setTextSize(btnHeight);

    }

    public void setImg(int id) {
        imageView.setImageResource(id);
    }

    public void setbc(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a string it cannot parse.
        rootImage.setColor(Color.parseColor(color));
    }
}
