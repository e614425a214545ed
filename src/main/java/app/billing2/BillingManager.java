/*
 * Wraps one shared Play Billing client for one-time in-app purchases: connect builds the client
 * once, only when Google Play services is available, and starts the connection; purchase launches
 * the billing flow; queryInApp reads owned purchases. The client, its builder and all three
 * callbacks live in static fields, so every caller shares them. getInstance clears the callbacks,
 * so the setters must be called after it and before connect. Connection results arrive
 * asynchronously through ConnectionCallback. Purchase results arrive through the private
 * PurchaseListener, which forwards them to PurchaseCallback and consumes in-app items when
 * autoConsume is set.
 */
package app.billing2;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import java.util.Arrays;
import java.util.List;

import app.log.Logger;

public class BillingManager {
    /**
     * Eagerly created singleton, also used as the lock in connect's synchronized blocks.
     */
    private static final BillingManager instance = new BillingManager();

    /**
     * Null until connect runs with Play services available, and set back to null by endConnection;
     * every method checks it before use.
     */
    public static BillingClient billingClient;
    public static PurchaseCallback purchaseCallback;
    public static PurchaseFinishedListener purchaseFinishedListener;
    public static BillingManager.ConnectionCallback connectionCallback;
    /**
     * Kept so later connect calls and reset can replace or clear the purchase listener on the
     * builder the client came from.
     */
    private static BillingClient.Builder pendingBuilder;

    /**
     * 配置Google Play中的应用内商品相对应的ID集合
     */
    public String[] inAppSkus = {"photomakerpro_noads","deletead_test"};
    /* 配置Google Play中的注册会员商品相对应的ID集合 */
    public String[] subSkus = {};

    /**
     * 是否自动消费购买成功的内购商品
     */
    public boolean autoConsume = false;

    private BillingManager(){
    }

    /**
     * Clears the three static callbacks and detaches the builder's listener; the built client is
     * kept, so a later connect reuses it.
     */
    public static void reset() {
        purchaseCallback = null;
        purchaseFinishedListener = null;
        connectionCallback = null;

        BillingClient.Builder _pendingBuilder = pendingBuilder;
        if (_pendingBuilder != null) {
            _pendingBuilder.setListener(null);
        }
    }

    /**
     * Ends and drops the client only while it is ready; a client that is still connecting or
     * already disconnected stays in place.
     */
    public static void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();

            billingClient = null;
        }
    }

    /**
     * 获取当前对象
     */
    public static BillingManager getInstance() {
        // Because reset runs on every call, getInstance().setPurchaseCallback(cb).connect() keeps
        // cb, but calling getInstance() again afterwards clears it.
        reset();
        return instance;
    }

    public static boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability gApiAvailable = GoogleApiAvailability.getInstance();
        // Only ConnectionResult.SUCCESS counts; missing, outdated or disabled services all give
        // false, and connect then skips building the client.
        return gApiAvailable!=null && gApiAvailable.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * 连接到谷歌支付中心
     */
    public BillingManager connect() {
        // The null test is repeated under the lock, so a client built by another thread in the
        // meantime is reused rather than rebuilt.
        if (billingClient == null) {
            synchronized (instance) {
                if (billingClient != null) {
                    pendingBuilder.setListener(new PurchaseListener());
                } else {
                    if (isPlayServicesAvailable(PhotoMakerApplication.appContext)) {
                        pendingBuilder = BillingClient.newBuilder(PhotoMakerApplication.appContext);
                        billingClient = pendingBuilder
                                .setListener(new PurchaseListener())
                                .build();
                    }
                }
            }
        } else {
            pendingBuilder.setListener(new PurchaseListener());
        }

        // The return value is ignored here, so the connection outcome is only seen through
        // ConnectionCallback.
        synchronized (instance) {
            instance.ensureConnected();
            return instance;
        }
    }

    /**
     * 单个消费商品
     */
    public void consumePurchase(String token) {
        // The result is only logged by ConsumeListener; with no client nothing happens.
        if (billingClient != null) {
            billingClient.consumeAsync(token, new ConsumeListener());
        }
    }

    /**
     * @return 当前SKU商品是内购商品还是注册会员商品
     */
    @Nullable
    public String getSkuType(String sku) {
        // With subSkus empty this yields INAPP for "photomakerpro_noads" or "deletead_test" and
        // null for any other id.
        String skuType = null;
        if (Arrays.asList(inAppSkus).contains(sku)) {
            skuType = BillingClient.SkuType.INAPP;
        } else if (Arrays.asList(subSkus).contains(sku)) {
            skuType = BillingClient.SkuType.SUBS;
        }
        return skuType;
    }

    public boolean isReady() {
        return billingClient!=null && billingClient.isReady();
    }

    /**
     * 购买商品 无订阅功能
     */
    public void purchase(Activity activity,String sku){
        // The type is always INAPP, so subscriptions are never launched through this path.
        launchPurchase(activity, sku, BillingClient.SkuType.INAPP);
    }

    /**
     * 查询已购买商品
     */
    public List<Purchase> queryInApp() {
        // May return null when there is no client, when it is not yet connected (a connection is
        // then started) or on a non-OK response.
        return queryPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * 添加购买回调监听
     */
    public BillingManager setPurchaseCallback(PurchaseCallback tempPurchaseCallback) {
        purchaseCallback = tempPurchaseCallback;
        return instance;
    }

    /**
     * 添加购买结束回调监听
     */
    public BillingManager setPurchaseFinishedListener(PurchaseFinishedListener tempPurchaseFinishedListener) {
        purchaseFinishedListener = tempPurchaseFinishedListener;
        return instance;
    }

    /**
     * 设置连接回调
     */
    public BillingManager setConnectionCallback(ConnectionCallback tempConnectionCallback) {
        connectionCallback = tempConnectionCallback;
        return instance;
    }

    /**
     * 保证连接到谷歌支付中心
     *
     * @return true表示已连接且成功
     */
    public boolean ensureConnected() {
        // Returns true only if already connected; otherwise it starts an asynchronous connection
        // and returns false at once, so the first call after connect usually gives false even if
        // setup later succeeds.
        if (billingClient == null) return false;
        if (billingClient.isReady()) return true;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                if (connectionCallback != null) {
                    connectionCallback.onServiceDisconnected();
                }
            }

            @Override
            public void onBillingSetupFinished(final int responseCode) {
                // Any code other than OK goes to onSetupFailed with the raw code;
                // connectionCallback is read when the result arrives, so a callback set after
                // starting still fires.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    if (connectionCallback != null) {
                        connectionCallback.onServiceConnected();
                    }
                } else {
                    if (connectionCallback != null) {
                        connectionCallback.onSetupFailed(responseCode);
                    }
                }
            }
        });

        return false;
    }

    /**
     * 启动购买流程
     */
    private void launchPurchase(Activity activity, String sku, @BillingClient.SkuType String skuType) {

        //未连接则调用回调
        if (billingClient == null) {
            if(purchaseCallback != null)
                purchaseCallback.onPurchaseNotReady();
            return;
        }

        //确保已连接
        if (!ensureConnected()) {
            // A client that is not ready gets a connection attempt, but this purchase is not
            // retried; the caller gets onPurchaseNotReady and must try again once connected.
            if(purchaseCallback == null) return;
            Logger.logExecute();
            purchaseCallback.onPurchaseNotReady();
            return;
        }

        // The outcome arrives later through PurchaseListener.onPurchasesUpdated, not as a return
        // value here.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * 查询 商品/会员 是否已存在商品
     * @param skuType 查询的类型:商品或会员  SkuType.INAPP | SkuType.SUBS
     */
    private List<Purchase> queryPurchases(String skuType) {

        if(billingClient == null){
            return null;
        }

        if(!billingClient.isReady())
            ensureConnected();
        else {
            Purchase.PurchasesResult result =  billingClient.queryPurchases(skuType);
            // 0 is BillingResponse.OK; a null result or any other code falls through to the final
            // return null.
            if(result != null && result.getResponseCode() == 0) {
                List<Purchase> purchaseList = result.getPurchasesList();
                Logger.logObject("searchok");
                //自动消费内购商品
                if (autoConsume && purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        // The check is on the queried type, so for INAPP every returned purchase
                        // is consumed when autoConsume is true; autoConsume defaults to false.
                        if (skuType.equals(BillingClient.SkuType.INAPP)) {
                            consumePurchase(purchase.getPurchaseToken());
                        }
                    }
                }
                return purchaseList;
            }
        }

        return null;
    }

    /**
     * 商品消费结果监听
     */
    private class ConsumeListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(@BillingClient.BillingResponse final int responseCode, final String purchaseToken) {
            // Failed consumptions are ignored without any log or callback.
            if (responseCode == BillingClient.BillingResponse.OK) {
                Logger.logObject("商品已被消费");
            }
        }
    }

    /**
     * 商品/会员 购买结果监听
     */
    private class PurchaseListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(@BillingClient.BillingResponse final int responseCode, final List<Purchase> purchases) {

            //未监听,导致未绑定回调,提示
            if(purchaseCallback==null){
                // Without a callback the update is dropped, auto-consume included; nothing is kept
                // for later delivery.
                Logger.logWithTag("GoogleBillingUtil","警告:接收到购买回调，但购买商品接口为Null，请设置购买接口。eg:setOnPurchaseFinishedListener()");
                return;
            }

            // An OK code with a null list goes to onPurchaseError with the OK code; cancellations
            // and other failures arrive there with their own codes.
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                if (autoConsume) {
                    //自动消费内购商品
                    for (Purchase purchase : purchases) {
                        String sku = purchase.getSku();
                        if (sku != null) {
                            // Only ids listed in inAppSkus are consumed; other ids are still
                            // passed to the callback.
                            String skuType = getSkuType(sku);
                            if (skuType != null && skuType.equals(BillingClient.SkuType.INAPP)) {
                                consumePurchase(purchase.getPurchaseToken());//消费
                            }
                        }
                    }
                }
                //购买完成回调
                purchaseCallback.onPurchasesUpdated(purchases);
            } else {
                //购买失败回调
                purchaseCallback.onPurchaseError(responseCode);
            }
        }
    }

    /**
     * 购买回调监听
     */
    public interface PurchaseCallback {
        /**
         * 购买返回结果
         */
        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * 购买失败
         */
        void onPurchaseError(int responseCode);

        /**
         * 购买未准备好,无连接
         */
        void onPurchaseNotReady();
    }

    /**
     * Declares no methods; it is only stored by its setter and cleared by reset.
     */
    public interface PurchaseFinishedListener {
    }

    /**
     * Google支付中心的连接回调
     */
    public interface ConnectionCallback {
        /**
         * 连接尝试失败
         */
        void onSetupFailed(int code);

        /**
         * 成功连接到服务
         */
        void onServiceConnected();

        /**
         * 与服务断开连接
         */
        void onServiceDisconnected();
    }
}
