/*
 * Wraps a billing client. The constructor starts the connection and, once it is ready, reports
 * setup and the owned in-app purchases to the updates listener. Later requests go through
 * executeServiceRequest, which runs them at once while connected or reconnects first and runs them
 * when that connection succeeds. Purchase flow results come back through onPurchasesUpdated: good
 * ones go to the updates listener, others to the optional bad-response listener. A failed
 * connection is reported through onProblemWithGooglePlayService, and the waiting request is then
 * not run.
 */
package com.vallavio.android.flashcards.billing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects the billing client and passes its answers on: the setup, the purchases owned and the
 * outcome of each purchase flow.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onProblemWithGooglePlayService(int responseCode);
    }

    public interface OnBadResponseListener {
        void onResponse(int responseCode);
    }

    private final BillingClient mBillingClient;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Optional; while it is null, bad response codes are not passed on.
     */
    private OnBadResponseListener mOnBadResponseListener;
    /**
     * True only after a setup answered OK, and cleared again when the service disconnects.
     */
    private boolean mIsServiceConnected;

    public BillingManager(Application application, BillingUpdatesListener updatesListener) {
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(application).setListener(this).build();
        // The owned purchases are queried inside the connection callback, since the client cannot
        // answer before it is connected.
        startServiceConnection(() -> {
            mBillingUpdatesListener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    public void setOnBadResponse(OnBadResponseListener listener) {
        mOnBadResponseListener = listener;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code with a null purchase list takes the second branch, so the bad-response
        // listener receives OK in that case.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (mOnBadResponseListener != null) {
            mOnBadResponseListener.onResponse(responseCode);
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        executeServiceRequest(() -> mBillingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList).build(), listener));
    }

    /**
     * Only the code of launching the flow is checked here; the purchase outcome itself arrives
     * later through onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(Activity activity, String skuId, String billingType) {
        executeServiceRequest(() -> {
            int responseCode = mBillingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSku(skuId).build());
            if (responseCode != BillingClient.BillingResponse.OK && mOnBadResponseListener != null) {
                mOnBadResponseListener.onResponse(responseCode);
            }
        });
    }

    /**
     * Only in-app items are queried, and a result that is not OK is not reported to anyone.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    /**
     * While disconnected, each call starts its own connection attempt and the request runs in that
     * attempt's callback.
     */
    private void executeServiceRequest(Runnable request) {
        if (mIsServiceConnected) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    private void startServiceConnection(Runnable onConnected) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    onConnected.run();
                } else {
                    mBillingUpdatesListener.onProblemWithGooglePlayService(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }
}
