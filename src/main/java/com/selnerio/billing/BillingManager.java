/*
 * Owns one Play Billing connection for an Activity and turns its callbacks into
 * BillingUpdatesListener calls. The constructor builds the client with itself as the purchase
 * listener and starts connecting at once, so callers need no separate start call. Purchase results
 * from startPurchaseFlow come back through onPurchasesUpdated and take the same listener path as
 * the owned list. consumeAsync reports through onConsumeFinished, and destroy ends the connection.
 */
package com.selnerio.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the billing service and reports to BillingUpdatesListener. Once connected, the owned
 * in-app purchases are reported first, even when there are none; later, each paid purchase.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    /**
     * Kept for startPurchaseFlow, which launches the purchase screen from this activity.
     */
    private Activity activity;
    private BillingClient billingClient;
    private BillingUpdatesListener billingUpdatesListener;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdate(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        this.activity = activity;
        this.billingUpdatesListener = updatesListener;
        // setListener(this) sends every purchase flow's result to onPurchasesUpdated;
        // startConnection follows at once, so the manager is connecting as soon as it exists.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "Setup finished, response " + responseCode);
                // Any other code leaves the listener without its setup call and without the owned
                // list, and nothing retries the connection.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    billingUpdatesListener.onBillingClientSetupFinished();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected");
            }
        });
    }

    private void queryPurchases() {
        // Synchronous, so the owned list reaches the listener within the same setup callback,
        // right after onBillingClientSetupFinished.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        billingUpdatesListener.onPurchasesUpdate(result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A closed purchase screen comes back as USER_CANCELED with a null list, so it is only
        // logged and the listener hears nothing.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            billingUpdatesListener.onPurchasesUpdate(purchases);
        } else {
            Log.d(TAG, "Purchase not completed, response " + responseCode);
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void startPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(activity, params);
    }

    public void consumeAsync(String purchaseToken) {
        // The client answers in the order (code, token) but the listener takes (token, result);
        // the call below swaps them.
        billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                billingUpdatesListener.onConsumeFinished(token, responseCode);
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
