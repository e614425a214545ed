// Stand-in for the Play billing library's connection callback (billing service not rebuilt).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(int responseCode);
}
