/*
 * Tracks two sticker purchases in two places: an in-memory set of SKUs, and a SharedPreferences
 * flag with a timestamp for each product. handlePurchases records every purchase SKU in memory and
 * saves the local flag with the current time. isPurchaseValid checks that flag for "checkLife" or
 * "checkNeon" against a 30-day window and clears it once it has expired. isUnpurchased combines
 * both sources. The SKU "buy_artfont_sticker" is stored in file "local_stickBuy" and
 * "buy_fantasy_neon_sticker" in "local_Neon_sticker".
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.Logger;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingUtil {
    /**
     * Keys are SKUs from handlePurchases; the values are always false, so only a key's presence
     * matters, and the map lasts only for the life of the process.
     */
    public static Map<String, Boolean> boughtSkus = new HashMap<>();

    /**
     * Returns -1 when the key matches neither file or when no timestamp has been stored.
     */
    public static long getLastBuyDate(Context context, String key) {
        long lastBuydate = -1;
        if (key.equals("local_stickBuy")) {
            SharedPreferences mySharedPreferences = context.getSharedPreferences("local_stickBuy", Context.MODE_PRIVATE);
            lastBuydate = mySharedPreferences.getLong("lastBuydate", -1);
        }
        if (key.equals("local_Neon_sticker")) {
            SharedPreferences mySharedPreferences = context.getSharedPreferences("local_Neon_sticker", Context.MODE_PRIVATE);
            lastBuydate = mySharedPreferences.getLong("lastNeonBuydate", -1);
        }
        return lastBuydate;
    }

    public static boolean isPurchaseValid(Context context, String productId) {
        long lastBuy = 0;
        // Any productId other than the two check ids skips both blocks and ends at the final
        // false.
        if (productId.equals("checkLife")) {
            boolean hasStickerFont = false;
            SharedPreferences mySharedPreferences = context.getSharedPreferences("local_stickBuy", Context.MODE_PRIVATE);
            hasStickerFont = mySharedPreferences.getBoolean("local_stickBuy", false);
            if (hasStickerFont) {
                lastBuy = getLastBuyDate(context, "local_stickBuy");
                if (lastBuy == -1) return false;
                // a purchase stays valid for 30 days
                boolean isPuchaseValid = System.currentTimeMillis() - lastBuy <= 2592000000L;
                if (isPuchaseValid) {
                    return true;
                } else {
                    // Only the flag is reset; the old timestamp stays. The next check then finds
                    // the flag false and logs "nosp", and this call falls through to return false.
                    savePurchase(false, context, "buy_artfont_sticker");
                }
            } else Logger.logObject("nosp");

        }

        if (productId.equals("checkNeon")) {
            Logger.logObject("sp");
            SharedPreferences mySharedPreferences = context.getSharedPreferences("local_Neon_sticker", Context.MODE_PRIVATE);
            boolean hasStickerFont = mySharedPreferences.getBoolean("local_Neon_sticker", false);
            if (hasStickerFont) {

                long lastNeonBuydate = getLastBuyDate(context, "local_Neon_sticker");
                if (lastNeonBuydate == -1) return false;
                // Uses the same 30-day window as the art-font check, measured from the neon
                // purchase's own timestamp.
                boolean isPuchaseValid = System.currentTimeMillis() - lastNeonBuydate <= 2592000000L;
                if (isPuchaseValid) {
                    return true;
                } else {
                    savePurchase(false, context, "buy_fantasy_neon_sticker");
                }
            } else Logger.logObject("nosp");
        }
        return false;
    }

    public static boolean isUnpurchased(Context context, String productId) {
        // isPurchaseValid can be true only for the two check ids, so for a SKU argument the answer
        // depends on boughtSkus alone.
        return !boughtSkus.containsKey(productId) && !isPurchaseValid(context, productId);
    }

    /**
     * A null or empty list returns at once; the method returns false on every path.
     */
    public static boolean handlePurchases(List<Purchase> purchases, Context context) {
        if (purchases == null || purchases.size() == 0) {
            return false;
        }
        for (Purchase purchase : purchases) {
            // A repeated SKU simply overwrites the entry, and each purchase is saved locally again
            // with a fresh time.
            boughtSkus.put(purchase.getSku(), false);
            //save local
            boolean isSave = savePurchase(true, context, purchase.getSku());
            Logger.logObject(isSave);
        }
        return false;
    }

    /**
     * Uses commit, so the write is synchronous and its success is returned. An unknown productId
     * writes nothing and returns true.
     */
    public static boolean savePurchase(boolean booleanValue, Context context, String productId) {
        if (productId.equals("buy_artfont_sticker")) {
            SharedPreferences mySharedPreferences = context.getSharedPreferences("local_stickBuy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();

            boolean isSuccess;
            editor.putBoolean("local_stickBuy", booleanValue);
            // The timestamp is written only when the flag is set to true, so clearing a flag keeps
            // the old purchase date.
            if (booleanValue) editor.putLong("lastBuydate", System.currentTimeMillis());
            isSuccess = editor.commit();
            return isSuccess;
        }
        if (productId.equals("buy_fantasy_neon_sticker")) {
            SharedPreferences mySharedPreferences = context.getSharedPreferences("local_Neon_sticker", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();

            boolean isSuccess;
            editor.putBoolean("local_Neon_sticker", booleanValue);
            if (booleanValue) editor.putLong("lastNeonBuydate", System.currentTimeMillis());
            isSuccess = editor.commit();
            return isSuccess;
        }
        return true;
    }
}
