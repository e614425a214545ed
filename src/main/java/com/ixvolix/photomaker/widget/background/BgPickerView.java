/*
 * Picker panel that inflates bg_pageritem, fills its horizontal RecyclerView with one of three
 * adapters chosen by type and square, and relays their clicks to a
 * BackgroundPickerView.BackgroundClickListener. Non-home types use AssetBgAdapter; the home type
 * uses MixedBgAdapter when square and BlurBgAdapter otherwise. setupAdapter reads type, square and
 * imageUris, so setIssquare, setLayoutList and setType come before it. setType also decides
 * whether the ad view and its reward button show, from an app-wide flag, the type's highlight and
 * a per-type preference.
 */
package com.ixvolix.photomaker.widget.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.models.ImageItem;
import app.touch.TouchFeedback;
import app.util.prefs.ScreenUtils;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.widget.SelectionItemDecoration;

import java.util.List;

public class BgPickerView extends RelativeLayout {

    /**
     * Also picks which BackgroundManager instance the asset adapter lists and the asset click
     * handler looks items up in.
     */
    public boolean square = true;

    private View rewardView;
    private View adView;

    public Context context;

    /**
     * Receives every selection; the item click handlers call it without a null check, so it has to
     * be set before the list can be clicked.
     */
    public BackgroundPickerView.BackgroundClickListener bgClickListener;
    private RecyclerView recyclerView;
    public AssetBgAdapter assetAdapter;
    private MixedBgAdapter mixedAdapter;
    private BlurBgAdapter blurAdapter;

    private BackgroundType type;

    /**
     * Held so setupAdapter can hand it to whichever home adapter it builds.
     */
    private List<Uri> imageUris;

    public BgPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        this.context = getContext();
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.bg_pageritem, this, true);

        recyclerView = findViewById(R.id.list_second);
        rewardView = findViewById(R.id.rewarde_img);
        adView = findViewById(R.id.adview);
        // Only the reward view gets press feedback here; its click handler is attached later by
        // setadvisable.
        TouchFeedback.applyPressFeedback(rewardView);

    }

    /**
     * 普通的背景点击回调
     */
    private void onAssetItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked position is looked up in the same BackgroundManager instance and type that
        // the adapter lists, so the position names the item it drew.
        bgClickListener.onItemSelected((ImageItem) BackgroundManager.getInstance(context, square).getByType(position, assetAdapter.getType()));
    }

    /**
     *  首页混合背景点击回调
     */
    private void onMixedItemClick(Uri uri, int position, String name) {
        // Asset tiles arrive here with a null uri and their name, photo tiles with their uri and a
        // null name.
        bgClickListener.onImageSelected(uri, position, name);
    }

    private void onBlurItemClick(Uri uri, int position) {
        // uri = null 即选择的是第一个原图
        bgClickListener.onImageSelected(uri, position, null);
    }

    /**
     * 点击奖励图片回调
     */
    private void onRewardClick(BackgroundType type, View view) {
        // Reward clicks report only the type, and unlike item clicks they are dropped when no
        // listener is set.
        if (bgClickListener != null) {
            bgClickListener.onTypeSelected(type);
        }
    }

    public boolean isAdVisible(BackgroundType type) {
        // Reads the boolean stored under the type's label in the private "bgadshow" preferences; a
        // type never written counts as visible.
        SharedPreferences preferences = context.getSharedPreferences("bgadshow", Context.MODE_PRIVATE);
        return preferences.getBoolean(type.getLabel(), true);
    }

    public void hideAd() {
        if (this.adView.getVisibility() != View.GONE) {
            this.adView.setVisibility(View.GONE);
        }
    }

    public void setupAdapter() {
        BackgroundType type = this.type;
        if (type != BackgroundType.home) {
            assetAdapter = new AssetBgAdapter(context, type,square);
            assetAdapter.setItemListener((adapterView, view, position, id) ->
                    onAssetItemClick(adapterView, view, position, id));
            recyclerView.setAdapter(assetAdapter);
        } else if (square) {
            mixedAdapter = new MixedBgAdapter(context, this.imageUris);
            mixedAdapter.setListener((uri, position, name) ->
                    onMixedItemClick(uri, position, name));
            recyclerView.setAdapter(mixedAdapter);
        } else {
            // No loading listener is passed, so the blurring the adapter starts on construction
            // runs without progress callbacks.
            blurAdapter = new BlurBgAdapter(context, this.imageUris, null);
            blurAdapter.setCallback((uri, position) ->
                    onBlurItemClick(uri, position));
            recyclerView.setAdapter(blurAdapter);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Only the item at adapter position 0 gets an 8dp left inset; every other item keeps the
        // offsets passed in.
        recyclerView.addItemDecoration(new SelectionItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                if (recyclerView.getChildAdapterPosition(view) == 0) {
                    rect.left = ScreenUtils.dpToPx(context, 8.0F);
                }
            }
        });
    }

    public void setBgClick(BackgroundPickerView.BackgroundClickListener clickListener) {
        bgClickListener = clickListener;
    }

    /**
     * Only the blur adapter shows a first uri; with the other adapters, or before setupAdapter,
     * the call does nothing.
     */
    public void setFirsturi(Uri uri) {
        if (blurAdapter != null) {
            blurAdapter.setFirstUri(uri);
        }
    }

    public void setIssquare (boolean square) {
        this.square = square;
    }

    public void setLayoutList(List<Uri> uris) {
        this.imageUris = uris;
        // Only an existing mixed adapter is refreshed; a blur adapter keeps the list it was built
        // with.
        if (mixedAdapter != null)
            mixedAdapter.setUris(uris);
    }

    public void setType(BackgroundType type) {
        this.type= type;
        // Ad visibility follows the new type at once, even before setupAdapter runs.
        setadvisable(type);
    }

    /**
     * 将需要显示的广告设为可见
     * @param type 当前类型
     */
    public void setadvisable(BackgroundType type) {
        // All three must hold: the app-level enable flag, a highlighted type and the type's stored
        // ad flag; otherwise the ad view is hidden and no reward handler is attached.
        if (PhotoMakerApplication.getEnabled() && type.isHighlighted() && isAdVisible(type) ) {
            adView.setVisibility(View.VISIBLE);
            adView.setOnClickListener(view -> {
            });
            rewardView.setOnClickListener(view -> onRewardClick(type, view));
        } else {
            hideAd();
        }
    }
}
