/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient, not served by any package
 * registry reached here). It connects at once, prices the app's products from its own list and
 * answers unpaid: a purchase flow ends cancelled and nothing is owned, unless a test calls
 * BillingClient.approveNextPurchase() first.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
