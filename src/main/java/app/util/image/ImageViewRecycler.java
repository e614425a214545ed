package app.util.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Releases what an item view of a background list shows. Those images are loaded by Glide, which
 * owns their bitmaps, so the load is cleared through Glide instead of recycling the bitmap.
 */
public class ImageViewRecycler {

    public static void clear(ImageView imageView) {
        Glide.with(imageView).clear(imageView);
    }
}
