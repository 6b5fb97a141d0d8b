/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient, not served by any package
 * registry reached here). It connects at once, prices the app's products from its own list and
 * answers unpaid: a purchase flow ends cancelled and nothing is owned, unless a test calls
 * BillingClient.approveNextPurchase() first.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
