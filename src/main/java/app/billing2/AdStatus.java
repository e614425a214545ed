/*
 * Scans billing purchases for a no-ads product and, on a match, records the ad flag in private
 * preferences. applyPurchases calls saveShowAdFlag, which writes the boolean and, only when it is
 * true, the current time in milliseconds.
 */
package app.billing2;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import java.util.List;

import app.log.Logger;

public class AdStatus {
    /**
     * Returns false for a null or empty list and when no sku contains either id; matching is by
     * substring, so "photomakerpro_noads_2" also counts.
     */
    public static boolean applyPurchases(List<Purchase> purchases) {
        if (purchases==null || purchases.size()==0){
            Logger.logObject("list=========null");
            return false;
        }
        Logger.logObject(purchases.size());
        // the first purchase of a no-ads product unlocks the flag
        for (Purchase purchase : purchases) {
            String sku = purchase == null ? null : purchase.getSku();
            if (sku != null && (sku.contains("photomakerpro_noads") || sku.contains("deletead_test"))) {
                Logger.logObject(saveShowAdFlag(true));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the commit result, so false means the write failed; commit writes synchronously on
     * the calling thread.
     */
    public static boolean saveShowAdFlag(boolean showAd){
        SharedPreferences.Editor editor = PhotoMakerApplication.appContext.getSharedPreferences("local_showad", Context.MODE_PRIVATE).edit();
        editor.putBoolean("local_showad", showAd);
        if (showAd){
            editor.putLong("lastdate",System.currentTimeMillis());
        }
        return editor.commit();
    }
}
