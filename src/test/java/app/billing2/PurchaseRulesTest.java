/*
 * Tests the purchase rules under Robolectric, where Play billing never becomes ready. A purchase
 * cannot start there, only the no-ads product turns the local_showad flag on, and a sticker
 * purchase stays valid while its stored buy date is at most thirty days old. Purchases are built
 * from JSON, and the shared list of bought SKUs is cleared after each test so that one test's
 * purchases do not reach the next.
 */
package app.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import app.billing.BillingHelper;
import app.billing.BillingUtil;

import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    @After
    public void nothingBought() {
        // boughtSkus is static, so without this step every later test would see the SKUs bought
        // here.
        BillingUtil.boughtSkus.clear();
    }

    private static Purchase purchase(String sku) throws Exception {
        // The JSON carries the product id and a token made from it, for example productId
        // buy_artfont_sticker with token t-buy_artfont_sticker; the signature is left empty.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\"}", "");
    }

    @Test
    public void withoutPlayBillingAPurchaseCannotStartAndNothingIsBought() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener count calls, because it can only capture
        // variables that are effectively final.
        int[] errors = {0};
        BillingHelper helper = BillingHelper.getInstance().setBillingListener(new BillingHelper.BillingListener() {
            @Override
            public void onPurchaseSuccess(List<Purchase> purchases) {
                throw new AssertionError("nothing can be bought");
            }

            @Override
            public void onPurchaseFail(int responseCode) {
                errors[0]++;
            }

            @Override
            public void onPurchaseError() {
                errors[0]++;
            }
        }).startConnection(activity);
        // Without Play billing the connection never becomes ready.
        assertFalse(helper.isReady());
        helper.launchPurchase(activity, "photomakerpro_noads");
        // The failed launch must report exactly once, through either onPurchaseFail or
        // onPurchaseError.
        assertEquals(1, errors[0]);
        assertEquals(null, BillingManager.getInstance().queryInApp());
    }

    @Test
    public void onlyTheNoAdsProductTurnsAdsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty purchase list turns nothing off.
        assertFalse(AdStatus.applyPurchases(Collections.emptyList()));
        assertFalse(AdStatus.applyPurchases(Arrays.asList(purchase("buy_artfont_sticker"))));
        // The read defaults to false, so this check passes only while the flag is unset or false.
        assertFalse(context.getSharedPreferences("local_showad", Context.MODE_PRIVATE).getBoolean("local_showad", false));
        // One no-ads purchase among others is enough to turn ads off.
        assertTrue(AdStatus.applyPurchases(Arrays.asList(purchase("buy_artfont_sticker"), purchase("photomakerpro_noads"))));
        assertTrue(context.getSharedPreferences("local_showad", Context.MODE_PRIVATE).getBoolean("local_showad", false));
    }

    @Test
    public void aStickerPurchaseHoldsForThirtyDaysThenLapses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(BillingUtil.isPurchaseValid(context, "checkLife"));
        BillingUtil.handlePurchases(Arrays.asList(purchase("buy_artfont_sticker")), context);
        assertTrue(BillingUtil.isPurchaseValid(context, "checkLife"));

        // 31 days is 2,678,400,000 ms, which exceeds the int maximum of 2,147,483,647; the 31L
        // literal keeps the product in long arithmetic.
        long thirtyOneDaysAgo = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
        // commit writes synchronously, so the next read sees the backdated date.
        context.getSharedPreferences("local_stickBuy", Context.MODE_PRIVATE).edit().putLong("lastBuydate", thirtyOneDaysAgo).commit();
        assertFalse(BillingUtil.isPurchaseValid(context, "checkLife"));
        // The read defaults to true, so false shows that the lapse wrote the flag down.
        assertFalse(context.getSharedPreferences("local_stickBuy", Context.MODE_PRIVATE).getBoolean("local_stickBuy", true));
    }
}
