/*
 * Hosts an image view and a cutout overlay, and sizes the overlay to match the image as it is
 * displayed. Shortly after construction, a delayed main-thread task measures the scaled image,
 * gives both views that size centred in the layout, and tells the overlay how far it is inset.
 * Callers set the source with setEditBitmap. getResultBitmap then hands that bitmap and the
 * image's current matrix to the overlay to produce the cut-out result, and stores the overlay's
 * path for getPath.
 */
package com.ixvolix.newsticker.cutout.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvolix.newsticker.cutout.view.CutoutView;
import com.ixvolix.photomaker.R;

public class CutoutLayout extends FrameLayout {
    private ImageView editImage;
    private View progressBackground;
    public CutoutView cutoutView;
    private ProgressBar progressBar;
    private Bitmap editBitmap;
    private Path path;
    public int cutoutWidth;
    public int cutoutHeight;

    public CutoutLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_cutout, this, true);
        this.editImage = findViewById(R.id.img_edit);
        this.cutoutView = findViewById(R.id.cutout_view);
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBackground = findViewById(R.id.bg_progressbar);
        // The 300 ms delay on the main thread is there so that centerCutout reads the view's sizes
        // after the view has been laid out.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            centerCutout();
        }, 300);
    }

    private void centerCutout() {
        updateLayoutSize();
        // If the image fills the full height, the overlay gets a horizontal inset, and otherwise a
        // vertical one. For example, a 1080x1920 layout showing the image at 1080x810 gives a
        // vertical offset of (1920-810)/2 = 555.
        if (getHeight() == cutoutHeight) {
            cutoutView.setHandleConfig(true, (getWidth() - cutoutWidth) / 2.0f, 0.0f);
        } else {
            cutoutView.setHandleConfig(false, 0.0f, (getHeight() - cutoutHeight) / 2.0f);
        }
    }

    public boolean isCutoutReady() {
        // Reports ready when there is no overlay at all.
        CutoutView cutoutView = this.cutoutView;
        if (cutoutView != null) {
            return this.cutoutView.hasCutout();
        } else {
            return true;
        }
    }

    public void updateLayoutSize() {
        // With no drawable, the overlay simply takes the layout's own size.
        cutoutWidth = getWidth();
        cutoutHeight = getHeight();
        ImageView imageView = this.editImage;
        if (imageView != null && imageView.getDrawable() != null) {
            // Size the overlay to the image as it is scaled on screen
            int width = this.editImage.getDrawable().getBounds().width();
            int height = this.editImage.getDrawable().getBounds().height();
            float[] values = new float[10];
            this.editImage.getImageMatrix().getValues(values);
            // The matrix's scale entries turn the drawable's intrinsic bounds into its on-screen
            // size. For example, a 2000x1500 drawable at scale 0.54 becomes 1080x810.
            float maxScaleX = values[Matrix.MSCALE_X];
            float maxScaleY = values[Matrix.MSCALE_Y];
            cutoutWidth = Math.round(maxScaleX * ((float) width));
            cutoutHeight = Math.round(maxScaleY * ((float) height));
        }
        // The same centred size goes to both views, so the overlay covers exactly the displayed
        // image.
        LayoutParams layoutParams = new LayoutParams(cutoutWidth, cutoutHeight);
        layoutParams.gravity = Gravity.CENTER;
        this.cutoutView.setLayoutParams(layoutParams);
        this.editImage.setLayoutParams(layoutParams);
    }

    public void setCutoutBitmap(Bitmap bitmap, int index) {
        this.cutoutView.setCutoutBitmap(bitmap, index);
    }

    public int[] getLocation() {
        int[] location = new int[2];
        this.cutoutView.getLocationInWindow(location);
        return location;
    }

    public Path getPath() {
        return this.path;
    }

    public Bitmap getResultBitmap() {
        // With no source bitmap set, a blank 20x20 bitmap is returned and the overlay is not
        // called.
        if (this.editBitmap == null) {
            return Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        }
        Bitmap result = this.cutoutView.cutout(this.editBitmap, this.editImage.getImageMatrix(), this.editImage.getWidth(), this.editImage.getHeight());
        // path stays null until this line runs, so getPath only returns a path after
        // getResultBitmap has had a bitmap to work on.
        this.path = this.cutoutView.getPath();
        return result;
    }

    public void setDraw(boolean drawing) {
        this.cutoutView.setDraw(drawing);
    }

    public void setEditBitmap(Bitmap bitmap) {
        // The replaced bitmap is recycled, so callers must not keep using it after passing in a
        // new one.
        Bitmap previousBitmap = this.editBitmap;
        if (previousBitmap != null && !previousBitmap.isRecycled()) {
            this.editBitmap.recycle();
            this.editBitmap = null;
        }
        this.editBitmap = bitmap;
        this.editImage.setImageBitmap(this.editBitmap);
    }

    public void setLocationParam(Activity activity) {
        // The overlay's window position reflects the current layout, so call this after the view
        // has been laid out.
        this.cutoutView.setHostActivity(activity, getLocation());
    }

    public void setMaskBitmap(Bitmap bitmap) {
        this.cutoutView.setMaskBitmap(bitmap);
    }

    public void setOnPointerMoveListener(CutoutView.PointerMoveListener pointerMoveListener) {
        CutoutView cutoutView = this.cutoutView;
        if (cutoutView != null) {
            cutoutView.setOnPointerMoveListener(pointerMoveListener);
        }
    }
}
