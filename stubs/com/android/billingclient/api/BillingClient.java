// Stand-in for the Play Billing client (not served by any registry here): only what the app calls.
// Its store is shared by every client, as the device's store is. It owns nothing, knows no product
// and cancels every purchase flow, until a test's own call says otherwise. Answers come back on the
// main looper, as a service's would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNextPurchase;
    private static int openConnections;
    private static int lastToken;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the context, which the library's client uses to bind to the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always reports OK and never disconnects, unlike the library, whose setup can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        openConnections++;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        openConnections--;
    }

    /**
     * Ignores skuType and returns every owned sku, where the library returns only purchases of
     * that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned.values()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            if (catalog.containsKey(sku)) {
                details.add(catalog.get(sku));
            }
        }
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /**
     * Shows no purchase screen; payNextPurchase alone decides paid or cancelled, where the library
     * lets the user choose in Play's flow.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!payNextPurchase) {
            mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
            return BillingResponse.OK;
        }
        payNextPurchase = false;
        final List<Purchase> purchases = Collections.singletonList(own(params.skuDetails.getSku()));
        mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int response = BillingResponse.ITEM_NOT_OWNED;
        for (Purchase purchase : owned.values()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase.getSku());
                response = BillingResponse.OK;
                break;
            }
        }
        final int result = response;
        mainHandler.post(() -> consumeListener.onConsumeResponse(result, purchaseToken));
    }

    // The store's side, set only by a test's own call.

    public static void addProduct(String sku, String title, String price) {
        catalog.put(sku, new SkuDetails(sku, title, price));
    }

    public static void setOwned(String sku) {
        own(sku);
    }

    private static Purchase own(String sku) {
        Purchase purchase = new Purchase(sku, sku + ".token." + (++lastToken));
        owned.put(sku, purchase);
        return purchase;
    }

    public static void payNextPurchase() {
        payNextPurchase = true;
    }

    public static boolean isOwned(String sku) {
        return owned.containsKey(sku);
    }

    public static int openConnections() {
        return openConnections;
    }

    public static void reset() {
        catalog.clear();
        owned.clear();
        payNextPurchase = false;
        openConnections = 0;
    }
}
