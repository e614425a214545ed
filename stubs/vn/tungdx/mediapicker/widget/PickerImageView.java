/*
 * Stand-in for the media picker library's thumbnail view (the library is not served): an
 * ImageView that is as high as it is wide.
 */
package vn.tungdx.mediapicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PickerImageView extends ImageView {

    public PickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
