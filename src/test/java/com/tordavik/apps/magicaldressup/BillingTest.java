/*
 * Drives the app's in-app purchase messages against the billing client's static store. Products
 * and ownership are set before start, the ready message makes the app list them, and
 * payNextPurchase decides whether the next purchase flow pays or cancels. It checks the IAPListed
 * encoding, the IAPSuccess replies, which products get consumed, and that cancelled or unknown
 * purchases send nothing.
 */
package com.tordavik.apps.magicaldressup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class BillingTest extends GameTest {

    private static void addProducts() {
        BillingClient.addProduct("coins_100", "100 Coins", "$0.99");
        BillingClient.addProduct("remove_ads", "Remove Ads", "$1.99");
    }

    @Test
    public void listsProductsWithOwnedNonConsumables() {
        addProducts();
        BillingClient.setOwned("remove_ads");
        start();
        send("{'type':'game','action':'ready'}");
        // Each product is sku_K_price_K_owned flag, joined with _#_ in catalog order; remove_ads
        // ends in 1 because it was set owned before start.
        assertTrue(received().contains(json("{'type':'IAPListed','value':'coins_100_K_$0.99_K_0_#_remove_ads_K_$1.99_K_1'}")));
    }

    @Test
    public void paidPurchaseSucceedsAndOnlyConsumablesAreConsumed() {
        addProducts();
        start();
        send("{'type':'game','action':'ready'}");
        assertTrue(received().contains(json("{'type':'IAPListed','value':'coins_100_K_$0.99_K_0_#_remove_ads_K_$1.99_K_0'}")));
        received().clear();

        BillingClient.payNextPurchase();
        send("{'type':'iap','product':'coins_100'}");
        assertEquals(List.of(json("{'type':'IAPSuccess','value':'coins_100'}")), received());
        // coins_100 is consumed after payment, so the store no longer holds it; remove_ads, below,
        // stays owned.
        assertFalse(BillingClient.isOwned("coins_100"));

        BillingClient.payNextPurchase();
        send("{'type':'iap','product':'remove_ads'}");
        // Index 1 because the coins_100 success is still in the list from the first purchase.
        assertEquals(json("{'type':'IAPSuccess','value':'remove_ads'}"), received().get(1));
        assertTrue(BillingClient.isOwned("remove_ads"));
    }

    @Test
    public void unpaidOrUnlistedPurchaseSendsNothing() {
        addProducts();
        startReady();
        send("{'type':'iap','product':'coins_100'}");
        send("{'type':'iap','product':'gems_500'}");
        // coins_100 is refused because its flow was cancelled rather than paid, and gems_500 is
        // not in the catalog; neither may answer the game or leave anything owned.
        assertTrue(received().isEmpty());
        assertFalse(BillingClient.isOwned("coins_100"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
        assertEquals("Billing Not Ready", logs.get(logs.size() - 1).msg);
    }
}
