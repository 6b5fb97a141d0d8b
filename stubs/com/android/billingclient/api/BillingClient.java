/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient, not served by any package
 * registry reached here). It connects at once, prices the app's products from its own list and
 * answers unpaid: a purchase flow ends cancelled and nothing is owned, unless a test calls
 * BillingClient.approveNextPurchase() first.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    /** Price list of this stand-in, in micros of US dollars. */
    private static final Map<String, Long> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("com.vallavio.android.flashcards.allinone", 9_990_000L);
        PRICES.put("com.vallavio.android.flashcards.promo", 6_990_000L);
        PRICES.put("com.vallavio.android.flashcards.full_purchase", 2_990_000L);
        PRICES.put("com.vallavio.android.flashcards.secondpak", 2_990_000L);
        PRICES.put("com.vallavio.android.flashcards.full_game", 1_990_000L);
        PRICES.put("com.vallavio.android.flashcards.findwordinapp", 1_990_000L);
        PRICES.put("com.vallavio.android.flashcards.puzzleinapp", 1_990_000L);
    }

    private static boolean nextPurchaseApproved;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** For tests only: the next purchase flow ends in a purchase instead of a cancellation. */
    public static void approveNextPurchase() {
        nextPurchaseApproved = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK and never disconnects, unlike the real library, which binds to the Play
     * Store service and can fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    /**
     * Ignores skuType and returns only purchases approved on this instance, unlike the real call,
     * which reads purchases cached by the Play Store.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (PRICES.containsKey(sku)) {
                details.add(new SkuDetails(sku, PRICES.get(sku), "USD"));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /**
     * Shows no purchase screen: the flow ends USER_CANCELED unless approveNextPurchase was called,
     * whereas the real library lets the user pay through Play.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!PRICES.containsKey(params.getSku())) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        boolean approved = nextPurchaseApproved;
        nextPurchaseApproved = false;
        mainHandler.post(() -> {
            if (approved) {
                Purchase purchase = new Purchase(params.getSku());
                owned.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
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
}
