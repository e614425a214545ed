/*
 * Forwards the BillingManager singleton's purchase and connection callbacks to two listeners kept
 * in one process-wide helper. Listeners are set first, then startConnection registers the
 * callbacks and connects. Each callback reads its listener field only when it fires, so a listener
 * replaced later still gets events and a null one drops them. isReady and launchPurchase depend on
 * startConnection having stored the manager. release and clearInstance act separately: one ends
 * the manager's connection, the other drops the helper so the next getInstance builds a new one
 * without listeners.
 */
package app.billing;

import android.app.Activity;

import app.billing2.BillingManager;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The purchase entry of the home and sticker screens: one connection at a time through
 * BillingManager, with its callbacks turned into purchase and setup listeners.
 */
public class BillingHelper {
    private static BillingHelper instance;
    private BillingListener billingListener;
    private SetupListener setupListener;
    private BillingManager billingManager;

    private BillingHelper() {
    }

    public static BillingHelper getInstance() {
        // The check and the creation both happen under the class lock, so concurrent first calls
        // get the same helper.
        synchronized (BillingHelper.class) {
            if (instance == null) {
                instance = new BillingHelper();
            }
            return instance;
        }
    }

    public BillingHelper setBillingListener(BillingListener billingListener) {
        this.billingListener = billingListener;
        return this;
    }

    public BillingHelper setSetupListener(SetupListener setupListener) {
        this.setupListener = setupListener;
        return this;
    }

    public BillingHelper startConnection(Activity activity) {
        // BillingManager.getInstance() clears the callbacks, so they are set after it.
        billingManager = BillingManager.getInstance()
                .setPurchaseCallback(new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchasesUpdated(List<Purchase> purchases) {
                        if (billingListener != null) {
                            billingListener.onPurchaseSuccess(purchases);
                        }
                    }

                    @Override
                    public void onPurchaseError(int responseCode) {
                        if (billingListener != null) {
                            billingListener.onPurchaseFail(responseCode);
                        }
                    }

                    @Override
                    public void onPurchaseNotReady() {
                        if (billingListener != null) {
                            billingListener.onPurchaseError();
                        }
                    }
                })
                .setConnectionCallback(new BillingManager.ConnectionCallback() {
                    @Override
                    public void onSetupFailed(int code) {
                        if (setupListener != null) {
                            setupListener.onSetupFail(code);
                        }
                    }

                    @Override
                    public void onServiceConnected() {
                        if (setupListener != null) {
                            setupListener.onSetupSuccess();
                        }
                    }

                    @Override
                    public void onServiceDisconnected() {
                        if (setupListener != null) {
                            setupListener.onSetupError();
                        }
                    }
                })
                .connect();
        return this;
    }

    public boolean isConnected() {
        return isReady();
    }

    public boolean isReady() {
        // False before startConnection has run; after that, whatever the manager reports.
        return billingManager != null && billingManager.isReady();
    }

    public void launchPurchase(Activity activity, String sku) {
        // Precondition: startConnection must have run first, because billingManager is null until
        // then and this line would throw NullPointerException.
        billingManager.purchase(activity, sku);
    }

    public static void release() {
        BillingManager.endConnection();
    }

    /**
     * Leaves the manager and its connection alone; a new helper has no listeners until they are
     * set again.
     */
    public static void clearInstance() {
        synchronized (BillingHelper.class) {
            instance = null;
        }
    }

    public interface BillingListener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail(int responseCode);

        void onPurchaseError();
    }

    public interface SetupListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }
}
