// Stand-in for the Play billing library client (billing service not rebuilt): the service is
// never available, so setup answers BILLING_UNAVAILABLE, purchases cannot be launched and the
// purchase query returns nothing bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Setup always reports BILLING_UNAVAILABLE on the main thread, where the real Play billing client
 * binds to the Play service and can report OK.
 */
public final class BillingClient {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return false;
    }

    public void endConnection() {
    }

    public void startConnection(BillingClientStateListener listener) {
        this.handler.post(() -> listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        this.handler.post(() -> listener.onConsumeResponse(BillingResponse.BILLING_UNAVAILABLE, purchaseToken));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.BILLING_UNAVAILABLE, new ArrayList<>());
    }

    public static final class Builder {
        /**
         * The listener is dropped here, so no purchase update ever arrives, unlike the real
         * client, which delivers results of launched purchases to it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }
}
