/*
 * Lists a photo tile followed by one blurred thumbnail per uri, for the non-square home background
 * choice. The constructor starts a worker thread that, for each uri, loads a small scaled bitmap,
 * squares it, blurs it, lightens it and writes it as a JPEG under cacheNames[i], then posts to the
 * main thread, which sets blurReady and refreshes the list. Until then getItemCount reports zero,
 * so no row is bound before the worker finishes. Binding reads those cache files, and a click
 * reports a null uri for the photo tile or the matching uri for a blurred tile.
 */
package com.ixvolix.photomaker.widget.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.blur.stack.StackBlur;
import app.storage.BitmapDiskCache;
import com.shared.lib.image.BitmapUtils;
import app.util.image.ImageViewRecycler;
import app.util.prefs.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.CacheConfig;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.utils.BitmapLoader;
import com.ixvolix.photomaker.utils.transform.RoundedCornerTransform;
import com.ixvolix.photomaker.view.CollageOperationView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BlurBgAdapter extends RecyclerView.Adapter<BlurBgAdapter.BlurViewHolder> {

    /**
     * Image shown on tile 0; null falls back to a bundled asset photo.
     */
    private Uri firstUri;
    public List<Uri> uris;
    /**
     * Adapter position of the highlighted tile, -1 for none; selecting tile 0 draws no highlight.
     */
    private int selected;

    /**
     * Cache file names indexed like uris: entry i is "bg_image_blur_cache" + i + ".jpg", filled
     * for indexes 0 to 8.
     */
    public String[] cacheNames;
    int iconSize;

    public BlurBgAdapter.OnBlurSelectListener blurCallback;
    public Context context;
    private List<BlurBgAdapter.BlurViewHolder> holders;

    public CollageOperationView.CollageLoadingListener collageListener;
    /**
     * Bound to the main looper so the worker thread can hand completion back to the UI thread,
     * where adapter notifications run.
     */
    public Handler handler;
    /**
     * Set only in onBlurFinished on the main thread; while false the list reports no rows.
     */
    public boolean blurReady;
    Runnable blurTask;

    public BlurBgAdapter(Context context, List<Uri> uris, CollageOperationView.CollageLoadingListener collageListener) {
        this.cacheNames = new String[9];
        this.handler = new Handler(Looper.getMainLooper());
        this.blurReady = false;
        this.blurTask = new Runnable() {
            @Override
            public void run() {
                // A null list skips all work and never posts completion, so blurReady stays false
                // and the list stays empty.
                if (BlurBgAdapter.this.uris != null) {
                    if (BlurBgAdapter.this.collageListener != null)
                        BlurBgAdapter.this.collageListener.onLoadStarted();
                    // Edge length in pixels of each blurred square: 160, or 100 when CacheConfig
                    // reports a small screen.
                    int smallImg = 160;
                    if (CacheConfig.isSmallScreen())
                        smallImg = 100;
                    for (int i = 0; i < BlurBgAdapter.this.uris.size(); i++) {
                        Bitmap source = BitmapLoader.loadScaled(BlurBgAdapter.this.context, BlurBgAdapter.this.uris.get(i), smallImg);
                        // Scaling to smallImg by smallImg makes the image square before blurring;
                        // the source is recycled right after, since only the scaled copy is used
                        // below.
                        Bitmap resized = BitmapUtils.scale(source, smallImg, smallImg);
                        if (source != null && !source.isRecycled()) source.recycle();
                        Bitmap b;
                        try {
                            // Stack blur with radius 11; a failure is printed and leaves b null
                            // instead of ending the loop, so the remaining uris are still
                            // processed.
                            b = StackBlur.stackBlur(resized, 11, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            b = null;
                        }
                        // 在模糊图上叠加一层半透明白色
                        if (b != null && !b.isRecycled())
                            new Canvas(b).drawColor(Color.argb(51, 0xff, 0xff, 0xff));
                        // Uri i pairs with cacheNames[i], the same name onBindViewHolder reads for
                        // position i + 1.
                        BitmapDiskCache.saveBitmapAsJpeg(BlurBgAdapter.this.context, cacheNames[i], b);
                        // Only the saved file is used from here on, so the blurred bitmap is
                        // recycled.
                        if (b != null && !b.isRecycled()) b.recycle();
                    }
                    handler.post(() -> onBlurFinished());
                }
            }

            private void onBlurFinished() {
                // Set before the refresh so getItemCount already returns uris.size() + 1 when the
                // list redraws; for 3 uris that is 4 rows.
                blurReady = true;
                if (collageListener != null)
                    collageListener.onLoadFinished();
                // An exception from the refresh is printed rather than thrown, after the listener
                // has already been told loading finished.
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.iconSize = -1;
        this.firstUri = null;
        this.selected = -1;
        this.context = context;
        this.holders = new ArrayList<>();
        this.uris = uris;
        // 保存大小为9的string数组用来保存模糊背景图路径
        for (int i = 0; i < 9; ++i) {
            this.cacheNames[i] = "bg_image_blur_cache" + i + ".jpg";
        }
        this.setCollageListener(collageListener);
        // The thread reads context, uris and cacheNames, all of which are assigned above this
        // line.
        new Thread(blurTask).start();
    }

    private void onItemClick(int position, View view) {
        // Clicks are ignored when no callback is set. Position 0 reports a null uri. Other
        // positions report uris.get(position - 1) only when it is non-null, but the selection moves
        // either way.
        if (blurCallback != null && uris != null) {
            if (position == 0)
                blurCallback.onSelect(null, position);
            else {
                Uri uri = uris.get(position - 1);
                if (uri != null) {
                    blurCallback.onSelect(uri, position);
                }
            }
            this.selectPosition(position);
        }
    }

    @Override
    public void onBindViewHolder(BlurBgAdapter.BlurViewHolder holder, int position) {
        if (this.iconSize == -1) {
            this.iconSize = ScreenUtils.dpToPx(this.context, 70.0f);
        }
        // Tile 0 is the photo tile: firstUri when set, otherwise the bundled asset image, labelled
        // with the photo string.
        if (position == 0) {
            RequestBuilder<Drawable> request;
            if (this.firstUri == null) {
                request = Glide.with(this.context).load(
                        "file:///android_asset/newbackgroud/home/img_bg_photo.jpg")
                        .override(this.iconSize, this.iconSize)
                        .transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2));

            } else {

                request = Glide.with(this.context).load(this.firstUri)
                        .override(this.iconSize, this.iconSize)// 最大宽高
                        .transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2));
            }
            request.into(holder.image);
            holder.label.setText(this.context.getString(R.string.photo));
        } else {
            // 从缓存中取模糊图，没有则取原图
            ByteArrayOutputStream baos;
            final Bitmap bitmap;
            baos = new ByteArrayOutputStream();
            // Position p shows the blur cached for uri p - 1; position 1 reads
            // bg_image_blur_cache0.jpg.
            bitmap = BitmapDiskCache.loadBitmap(this.context, this.cacheNames[position - 1]);

            RequestBuilder<Drawable> request;
            if (bitmap != null) {
                // The cached bitmap is re-encoded as lossless PNG bytes and loaded through Glide
                // with the same size and transforms as the other tiles.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                request = Glide.with(this.context).load(baos.toByteArray())
                        .override(this.iconSize, this.iconSize)
                        .transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2));
            } else {
                // Without a readable cache file the unblurred image at uris.get(p - 1) is shown
                // instead.
                request = Glide.with(this.context).load(this.uris.get(position - 1))
                        .override(this.iconSize, this.iconSize)
                        .transform(new CenterCrop(), new RoundedCornerTransform(this.context, 2));
            }
            request.into(holder.image);
            // Numbering starts at 2 because tile 0 carries the photo label: position 1 shows "2".
            holder.label.setText("" + (position + 1));
        }
        // The photo tile never shows the mask, even when selected; any other tile shows it only
        // when its position equals selected.
        if (position != this.selected || this.selected == 0) {
            holder.mask.setVisibility(View.INVISIBLE);
            holder.label.setTextColor(Color.parseColor("#4dffffff"));
        } else {
            holder.mask.setVisibility(View.VISIBLE);
            holder.label.setTextColor(Color.WHITE);
        }
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public BlurBgAdapter.BlurViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_bg_image_item, null);
        // Inflated without a parent, the row gets explicit params here: wrap content in width,
        // fill the list's height.
        inflate.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        BlurBgAdapter.BlurViewHolder viewHolder = new BlurBgAdapter.BlurViewHolder(inflate);
        this.holders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(BlurBgAdapter.BlurViewHolder blurViewHolder) {
        ImageViewRecycler.clear(blurViewHolder.image);
    }

    /**
     * Redraws both the new and the previous tile so the highlight moves; on the first selection
     * previous is -1.
     */
    public void selectPosition(int position) {
        int previous = this.selected;
        this.selected = position;
        this.notifyItemChanged(position);
        this.notifyItemChanged(previous);
    }

    public void setCallback(BlurBgAdapter.OnBlurSelectListener onBlurSelectListener) {
        this.blurCallback = onBlurSelectListener;
    }

    public void setFirstUri(Uri uri) {
        this.firstUri = uri;
        // Only tile 0 shows firstUri, so only it is redrawn.
        this.notifyItemChanged(0);
    }

    public void setCollageListener(CollageOperationView.CollageLoadingListener collageListener) {
        this.collageListener = collageListener;
    }


    //item数量
    @Override
    public int getItemCount() {
        // Zero until the worker has finished; afterwards one photo tile plus one tile per uri.
        if (blurReady)
            return uris.size() + 1;
        else
            return 0;
    }

    public interface OnBlurSelectListener {
        void onSelect(Uri uri, int position);
    }

    public class BlurViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View mask;
        public TextView label;

        public BlurViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.bg_icon_image);
            this.mask = view.findViewById(R.id.bg_icon_image_mask);
            this.label = (TextView) view.findViewById(R.id.bg_itme_name);
            this.label.setTypeface(PhotoMakerApplication.gothamTypeface);
        }
    }
}
