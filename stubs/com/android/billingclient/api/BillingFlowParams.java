/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient, not served by any package
 * registry reached here). It connects at once, prices the app's products from its own list and
 * answers unpaid: a purchase flow ends cancelled and nothing is owned, unless a test calls
 * BillingClient.approveNextPurchase() first.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;

    public String getSku() {
        return sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
