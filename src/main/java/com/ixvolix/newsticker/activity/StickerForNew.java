/*
 * Sticker picker screen: a ViewPager of sticker pages kept in step with a horizontal thumbnail
 * strip. Selection state lives in static fields that the pages share: selectedStickers and
 * selectedStickerMap. saveAndFinish copies that state into StickerCache before clearing it, while
 * back and onDestroy only clear it. The thumbnail list comes from OrderManager's banner ids, led
 * by a "recent" banner when StickerHistory has entries, and follows a saved comma-separated order.
 * Pages call back here to update the count, start a billing purchase or pick a gallery image,
 * which is then sent to CutoutActivity. Reward unlocks from RewardedActivity arrive as an intent
 * extra, in onCreate or onNewIntent.
 */
package com.ixvolix.newsticker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.viewpager.widget.ViewPager;

import app.log.Logger;
import app.core.base.activity.BaseActivity;
import com.ixvolix.photomaker.utils.BitmapLoader;
import com.ixvolix.photomaker.utils.ImageRecycler;
import app.billing.BillingHelper;
import app.billing.BillingUtil;
import app.cache.item.AssetItem;
import app.cache.type.StickerType;
import app.sticker2.StickerFragment;
import app.sticker3.StickerCache;
import app.sticker3.StickerHistory;
import app.touch.TouchFeedback;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.newsticker.activity.adapter.StickerPagerAdapter;
import com.ixvolix.newsticker.activity.adapter.ThumbnailAdapter;
import com.ixvolix.newsticker.setorder.OrderManager;
import com.ixvolix.newsticker.setorder.SetOrderActivity;
import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerForNew extends BaseActivity {


    /**
     * The static selection fields outlive a single activity instance. clearSelection resets them,
     * and saveAndFinish first copies them out.
     */
    public static List<String> selectedStickers = new ArrayList<>();
    /**
     * Kept across launches, so onCreate reopens the pager on the last page shown.
     */
    public static int currentPage = 1;
    public static Map<String, AssetItem> selectedStickerMap = new androidx.collection.ArrayMap<>();
    public static boolean stickersEnabled = true;
    /**
     * Built lazily by getSelectionMatrix and dropped by clearSelection.
     */
    private static boolean[][] selectionMatrix = null;

    public ViewPager viewPager;
    public TextView countText;
    public View deleteButton;
    public View orderButton;
    public StickerPagerAdapter pagerAdapter;
    public BillingHelper billingManager;
    public static Context appContext;

    ThumbnailAdapter thumbnailAdapter;
    private RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    public boolean scrolling = false;

    int centerPosition = 1;

    private ImageView blurBackground;
    private RewardedVideoAd rewardedAd;
    private FirebaseAnalytics firebaseAnalytics;
    private View orderIcon;
    private List<Integer> normalIconIds;
    private List<Integer> selectedIconIds;
    private List<Integer> normalBannerIds;
    private List<Integer> selectedBannerIds;

    /**
     * Rows cover every banner plus two extra pages, with 200 slots per page. For example, 10
     * banner ids give a 12 × 200 matrix. appContext must already be set by onCreate before the
     * first call.
     */
    public static boolean[][] getSelectionMatrix() {
        if (selectionMatrix == null) {
            // 按分页和位置记录贴纸的选中状态
            selectionMatrix = new boolean[OrderManager.getBannerIds(appContext).size() + 2][200];
            for (int i = 0; i < selectionMatrix.length; i++) {
                for (int j = 0; j < 200; j++) {
                    selectionMatrix[i][j] = false;
                }
            }
        }
        return selectionMatrix;
    }


    private void initViews() {
        countText = findViewById(R.id.showchoosetv);
        findViewById(R.id.btn_back_sticker).setOnClickListener(this::onBackClicked);
        findViewById(R.id.btn_selected).setOnClickListener(this::onSelectedClicked);
        deleteButton = findViewById(R.id.btn_delete);
        orderButton = findViewById(R.id.btn_order);

        orderIcon = findViewById(R.id.img_order);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        orderButton.setOnClickListener(this::onOrderClicked);

        // Pressing the order button also shows press feedback on its icon.
        TouchFeedback.applyPressFeedbackTo(orderButton, orderIcon);

        blurBackground = findViewById(R.id.pagerbcimg);
    }

    private void setupViewPager() {
        pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setPageListener(this::updateCount);
        pagerAdapter.setFragmentListener(this::onPurchaseRequested);
        pagerAdapter.setPageCallback(this::onPickImageRequested);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The delete button shows only on the first page after the optional "recent" page.
                // That is index 1 when history exists, and index 0 when it does not.
                if ((hasPurchasedItems() && position == 1) || (!hasPurchasedItems() && position == 0)) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
                orderButton.setVisibility(View.GONE);

                thumbnailAdapter.setSelectedIndex(position);
                currentPage = position;
                // A thumbnail tap sets scrolling so the strip is not scrolled twice. A swipe
                // leaves it false, so the strip follows the pager using currentPage.
                if (!scrolling) {
                    scrollToPage(-1);
                }
            }
        });
    }

    private void setupRecycler() {
        recyclerView = findViewById(R.id.myrec);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The banner lists must be built before the adapter is created, because the adapter
        // receives them.
        loadIconLists();

        thumbnailAdapter = new ThumbnailAdapter(this, normalBannerIds, selectedBannerIds);
        thumbnailAdapter.setOnThumbClickListener(this::onThumbnailSelected);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(thumbnailAdapter);
    }

    private void onBackClicked(View view) {
        clearSelection();
        finish();
    }

    private void onSelectedClicked(View view) {
        saveAndFinish();
    }

    /**
     * The delete button only asks the pager adapter to refresh its DIY page.
     */
    private void onDeleteClicked(View view) {
        refreshStickerPage();
    }

    private void onOrderClicked(View view) {
        startActivity(new Intent(this, SetOrderActivity.class));
        Bundle bundle = new Bundle();
        bundle.putString("Click_Order", "click");
        firebaseAnalytics.logEvent("Click_Order", bundle);
    }

    private void updateCount() {
        countText.setText(String.valueOf(selectedStickers.size()));
    }

    private void onPurchaseRequested(String productId, StickerType typeName) {
        startPurchase(productId, typeName);
    }

    private void onPickImageRequested() {
        pickImageFromGallery();
    }


    /**
     * scrolling is set before the pager moves, so the page listener skips its own strip scroll.
     * scrollToPage then scrolls to the tapped position and clears the flag.
     */
    private void onThumbnailSelected(int position) {
        if (position != thumbnailAdapter.getSelectedIndex()) {
            scrolling = true;
            viewPager.setCurrentItem(position);
            scrollToPage(position);
        }
    }


    /**
     * The normal and selected lists are filled in parallel, so index i means the same page in
     * both. Example: with history present and saved order "2,0", the normal list is [recent,
     * sticker, icon 2, icon 0]. Every entry in the order string must parse as an integer, or
     * Integer.valueOf throws. Each value must also be a valid index into normalIconIds.
     */
    private void buildIconLists() {
        normalBannerIds = null;
        selectedBannerIds = null;
        // 创建两个可变列表来存放最终的图标ID
        normalBannerIds = new ArrayList<>();
        selectedBannerIds = new ArrayList<>();

        // 如果有最近使用的贴纸，则优先展示“最近”图标
        if (hasPurchasedItems()) {
            Logger.logExecute();
            selectedBannerIds.add(R.drawable.banner_recent_selected);
            normalBannerIds.add(R.drawable.banner_recent);
        }

        // 添加默认图标
        normalBannerIds.add(R.drawable.banner_sticker);
        selectedBannerIds.add(R.drawable.banner_sticker_selected);

        // 根据保存的顺序排序其余图标
        String orderStr = OrderManager.getOrder(this);
        if (TextUtils.isEmpty(orderStr)) {
            // 没有自定义顺序，使用默认顺序
            normalBannerIds.addAll(normalIconIds);
            selectedBannerIds.addAll(selectedIconIds);
        } else {
            // 解析逗号分隔的索引字符串
            String[] parts = orderStr.split(",");
            for (String part : parts) {
                int index = Integer.valueOf(part);
                normalBannerIds.add(normalIconIds.get(index));
                selectedBannerIds.add(selectedIconIds.get(index));
            }
        }
    }


    /**
     * Reads through the static appContext, so it relies on onCreate having set it.
     */
    private void loadIconLists() {
        // 填充默认图标列表（根据当前顺序偏好）
        normalIconIds = OrderManager.getBannerIds(appContext);
        selectedIconIds = OrderManager.getSelectedBannerIds(appContext);
        buildIconLists();
    }

    public void clearSelection() {
        selectedStickers.clear();
        selectedStickerMap.clear();

        // Setting the matrix to null makes the next getSelectionMatrix call build a fresh
        // all-false one.
        selectionMatrix = null;
    }

    /**
     * Reloads history on every call. A null or empty list both count as no history.
     */
    public boolean hasPurchasedItems() {
        List<AssetItem> list = StickerHistory.getInstance(this).loadHistory();
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Pass -1 to use currentPage. A middle page scrolls one item past itself, away from the
     * strip's visible centre, so a neighbour is visible beside it. Example: with items 3 to 7
     * visible, the centre is 5; page 8 targets 9 and page 4 targets 3.
     */
    public void scrollToPage(int pos) {
        int pageIndex;
        int target;
        if (pos == -1) {
            pageIndex = currentPage;
        } else {
            pageIndex = pos;
        }

        // Index 0 and the last index are scrolled to exactly, with no offset.
        if (pageIndex != 0 && pageIndex != selectedBannerIds.size() - 1) {

            centerPosition = (layoutManager.findLastVisibleItemPosition() + layoutManager.findFirstVisibleItemPosition()) / 2;

            if (pageIndex > centerPosition) {
                target = pageIndex + 1;
            } else {
                target = pageIndex - 1;
            }
        } else {
            target = pageIndex;
        }

        // The flag is cleared right after starting the scroll, so only one page change is
        // suppressed per thumbnail tap.
        recyclerView.smoothScrollToPosition(target);

        scrolling = false;
    }

    /**
     * Copies go into new collections because clearSelection empties the originals right after. The
     * page index moves on by one when stickers were chosen but no history existed yet. That
     * matches the leading "recent" page that buildIconLists adds once history has entries.
     */
    public void saveAndFinish() {
        StickerCache.historyKeys = new ArrayList<String>(selectedStickers);
        StickerCache.stickerMap = new HashMap<String, AssetItem>(selectedStickerMap);
        if (selectedStickers != null && selectedStickers.size() > 0 && !hasPurchasedItems()) {
            currentPage++;
        }
        clearSelection();
        finish();
    }

    /**
     * Request code 9 is handled in onActivityResult. If the picker cannot be started, the
     * exception is only printed.
     */
    public void pickImageFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 9);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call builds both listeners and connects. The purchase then launches from
     * onSetupSuccess with the productId captured on that first call. Later calls launch directly
     * while connected; otherwise they reconnect and show an error toast, so the user has to try
     * again.
     */
    public void startPurchase(final String productId, final StickerType type) {
        if (billingManager == null) {
            if (purchaseListener == null) {
                purchaseListener = new BillingHelper.BillingListener() {
                    @Override
                    public void onPurchaseSuccess(List<Purchase> purchases) {
                        Logger.logObject("PurchaseSuccess");
                        BillingUtil.handlePurchases(purchases, StickerForNew.this);
                        Toast.makeText(StickerForNew.this, R.string.forgooglebuyok, Toast.LENGTH_SHORT).show();
                        // After a successful purchase, the current page hides its free-by-reward
                        // option.
                        pagerAdapter.getCurrentFragment().hideRewardFree();
                    }

                    @Override
                    public void onPurchaseFail(int responseCode) {
                        Logger.logObject("PurchaseFail" + responseCode);
                        // These are billing response codes: 3 billing unavailable, 4 item
                        // unavailable, 5 developer error, 7 item already owned. Any other code is
                        // only logged.
                        switch (responseCode) {
                            case 3:
                                // 平台不支持
                                Toast.makeText(StickerForNew.this, R.string.forgooglebuy_billing_unavailable, Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                Toast.makeText(StickerForNew.this, R.string.forgooglebuy_item_already_owned, Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                Toast.makeText(StickerForNew.this, R.string.forgooglebuy_item_unavailable, Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(StickerForNew.this, R.string.forgooglebuy_developer_error, Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onPurchaseError() {
                        Logger.logObject("PurchaseError");
                        Toast.makeText(StickerForNew.this, R.string.forgoogleerrortoast, Toast.LENGTH_SHORT).show();
                    }
                };
            }
            if (setupListener == null) {
                setupListener = new BillingHelper.SetupListener() {
                    @Override
                    public void onSetupSuccess() {
                        billingManager.launchPurchase(StickerForNew.this, productId);
                        Logger.logObject("SetupSuccess");
                    }

                    @Override
                    public void onSetupFail(int responseCode) {
                        // 连接失败
                        Logger.logObject("onSetupFail  responseCode==" + responseCode);
                        Toast.makeText(StickerForNew.this, R.string.forgoogleerrortoast, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSetupError() {
                        Logger.logObject("SetupError");
                        Toast.makeText(StickerForNew.this, R.string.forgoogleerrortoast, Toast.LENGTH_SHORT).show();
                    }
                };
            }
            billingManager = BillingHelper.getInstance()
                    .setBillingListener(purchaseListener)
                    .setSetupListener(setupListener)
                    .startConnection(this);

        } else {
            if (billingManager.isConnected()) {
                billingManager.launchPurchase(this, productId);
            } else {
                billingManager.startConnection(this);
                Toast.makeText(StickerForNew.this, R.string.forgoogleerrortoast, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private BillingHelper.BillingListener purchaseListener = null;
    private BillingHelper.SetupListener setupListener = null;
    private boolean cleanupOnDestroy = true;

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Log.e("StickerForNew", "StickerForNew========finalize: ");
    }

    public void refreshStickerPage() {
        pagerAdapter.refreshDiy();
    }


    /**
     * A picked image (code 9) is passed on to CutoutActivity as a URI string under request code
     * 4098. A 4098 result is handled only when resultCode is not RESULT_OK and data is non-null.
     * In that case this screen forwards code 4098 to its own caller and finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 9: {
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        Intent intent = new Intent(this, CutoutActivity.class);
                        intent.putExtra("uri", originalUri.toString());
                        startActivityForResult(intent, 4098);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.imgnotexist, Toast.LENGTH_LONG).show();
                    }

                }
                break;
                default:

                    break;
            }
        } else if (data != null) {

            switch (requestCode) {

                case 4098: {
                    setResult(4098, new Intent());
                    // Same page shift as in saveAndFinish, for when no history existed yet.
                    if (!hasPurchasedItems()) {
                        currentPage++;
                    }
                    finish();
                }
                break;

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything that reaches getSelectionMatrix or loadIconLists, since both
        // read appContext.
        appContext = getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_sticker_for_new);
        // Here pagerAdapter is still null, so a reward key received at creation is always stored
        // as a preference flag.
        applyRewardUnlock(getIntent());

        initViews();
        // The pager has to be found before setupViewPager attaches the adapter to it.
        viewPager = (ViewPager) findViewById(R.id.mypager);

        setupViewPager();
        setupRecycler();

        if (!hasPurchasedItems()) {
            // Sets the initial delete-button state for when page 0 is the sticker page.
            deleteButton.setVisibility(View.VISIBLE);
        }

        // Restores the static page index remembered from earlier launches.
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any selection not saved through saveAndFinish is discarded here. The billing singleton
        // is released only if this activity connected it.
        if (cleanupOnDestroy) {
            clearSelection();
            pagerAdapter.reset();
            thumbnailAdapter = null;
            pagerAdapter = null;
            recyclerView = null;
            if (rewardedAd != null) {
                rewardedAd.destroy(this);
                rewardedAd = null;
            }
            if (billingManager != null) {
                BillingHelper.release();
                BillingHelper.clearInstance();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity already has its pager, so the page showing the rewarded pack can
        // unlock at once.
        applyRewardUnlock(intent);
    }

    /**
     * RewardedActivity comes back with the key of the pack whose video was watched. The page
     * showing that pack opens at once; otherwise the flag its page reads is stored.
     */
    private void applyRewardUnlock(Intent intent) {
        String key = intent.getStringExtra("AppMeasurement.Param.TYPE");
        if (key == null) {
            return;
        }
        // Null while onCreate is still running, before the pager exists.
        StickerFragment page = pagerAdapter == null ? null : pagerAdapter.getCurrentFragment();
        if (page != null && key.equals(page.stickerKey)) {
            page.unlockSticker();
        } else {
            // Writes false under the key, in a preferences file named by the same key. commit
            // writes synchronously.
            getSharedPreferences(key, 0).edit().putBoolean(key, false).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The blur background is decoded on every start and recycled on every stop, so the bitmap
        // is held only while the screen is visible.
        blurBackground.setImageBitmap(BitmapLoader.decodeAsset(getResources(), "bg/blur.webp", 2));
    }

    @Override
    public void onStop() {
        super.onStop();
        ImageRecycler.recycleImage(blurBackground);
    }


}
