// Stand-in for the Play billing library's purchase record (billing service not rebuilt): the
// stand-in client never creates one; only a test's own call builds a purchase from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return this.json.optString("productId", null);
    }

    public String getPurchaseToken() {
        return this.json.optString("purchaseToken", null);
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return this.responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return this.purchasesList;
        }
    }
}
