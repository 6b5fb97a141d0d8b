/*
 * Coordinates in-app purchases for seven fixed product ids through one shared instance that holds
 * the id list, a billing manager, the purchase repository and the app's event bus. initialize must
 * run before buy or any product-details query, because only it creates the billing manager those
 * calls use. When billing setup finishes, product details are refreshed into the repository.
 * Purchase updates are recorded in the repository and announced as bus events. The ownership
 * checks, detail getters and buy helpers each map one pack to a fixed product id and read or write
 * through the repository and billing manager.
 */
package com.vallavio.android.flashcards;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.vallavio.android.flashcards.billing.BillingManager;
import com.vallavio.android.flashcards.events.BadPurchaseResponseEvent;
import com.vallavio.android.flashcards.events.ItemPurchasedEvent;
import com.vallavio.android.flashcards.events.ProblemWithGooglePlayServicesEvent;
import com.vallavio.android.flashcards.events.SuccessPurchaseResponseEvent;
import com.vallavio.android.flashcards.repository.PurchaseRepository;
import com.vallavio.android.flashcards.util.AnalyticsUtil;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

//Manages the in-app purchases; a single instance (Singleton)
public class PurchaseController {
    private static final String TAG = "PurchaseController";
    /**
     * Built during class initialization, so the constructor's calls to the repository and
     * application singletons run then and need the application instance to already exist.
     */
    private static final PurchaseController ourInstance = new PurchaseController();

    /**
     * Null until initialize runs; every call that reaches the billing client goes through this
     * field.
     */
    private BillingManager mBillingManager;
    private final Bus mBus;
    /**
     * The full id list sent in each details query; its size is also compared with the number of
     * returned details to judge whether every product was found.
     */
    private List<String> skuList;
    private PurchaseRepository mPurchaseRepository;


    public static PurchaseController getInstance() {
        return ourInstance;
    }

    private PurchaseController() {
        skuList = new ArrayList<>();
        //in-app products
        skuList.add("com.vallavio.android.flashcards.allinone");
        skuList.add("com.vallavio.android.flashcards.promo");
        skuList.add("com.vallavio.android.flashcards.full_purchase");
        skuList.add("com.vallavio.android.flashcards.secondpak");
        skuList.add("com.vallavio.android.flashcards.full_game");
        skuList.add("com.vallavio.android.flashcards.findwordinapp");
        skuList.add("com.vallavio.android.flashcards.puzzleinapp");

        mPurchaseRepository = PurchaseRepository.getInstance();
        mBus = FlashCardsApplication.getInstance().getBus();

    }

    /**
     * Creates the billing manager with callbacks that turn billing results into bus events, then
     * registers a listener for non-OK purchase flow responses. Calling it again replaces the
     * manager and its listeners.
     */
    public void initialize() {
        mBillingManager = new BillingManager(FlashCardsApplication.getInstance(), new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                Log.i(TAG, "onBillingClientSetupFinished");
                //update product details
                updateProductDetails(null);
            }

            @Override
            public void onConsumeFinished(String token, int result) {
                Log.i(TAG, "onConsumeFinished");
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Log.i(TAG, "onPurchasesUpdated: " + purchases.size());
                for (Purchase purchase : purchases) {

                    Log.i(TAG, "Purchase updated: " + purchase.getSku());
                    // Ids already in the repository are skipped, so a purchase that reappears in
                    // later updates posts ItemPurchasedEvent only the first time it is seen; the
                    // success event below is posted either way.
                    if (!mPurchaseRepository.isPurchased(purchase.getSku())) {
                        mPurchaseRepository.addPurchase(purchase.getSku());//add purchase to repository
                        Log.i(TAG, "Purchase success: " + purchases.size());
                        mBus.post(new ItemPurchasedEvent(purchase.getSku()));
                    } else {
                        Log.i(TAG, "Purchase success purchased: " + purchases.size());
                    }
                }
                // Runs on every non-empty update, including one that holds only already-known
                // purchases.
                if (purchases.size() > 0) {
                    mPurchaseRepository.saveFirstPurchaseTime();
                }

                //notify listeners that the purchase response succeeded
                mBus.post(new SuccessPurchaseResponseEvent());
            }

            @Override
            public void onProblemWithGooglePlayService(int responseCode) {
                // The response code is dropped here, so subscribers only learn that a problem
                // occurred.
                mBus.post(new ProblemWithGooglePlayServicesEvent());
            }
        });
        //init handle non 0 response for purchase intent
        mBillingManager.setOnBadResponse(new BillingManager.OnBadResponseListener() {
            @Override
            public void onResponse(int responseCode) {
                // Unlike the service-problem event, this one carries the raw response code to
                // subscribers.
                mBus.post(new BadPurchaseResponseEvent(responseCode));
            }
        });
    }

    //load product details without listener
    public void updateProductDetails() {
        updateProductDetails(null);
    }

    /*
     * product details query; stores the details of every returned sku.
     * With a null listener it only refreshes the stored product info.
     */
    public void updateProductDetails(final OnProductDetailsListener listener) {
        querySkuDetailsAsync(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        //save product details to holder;
                        String sku = details.getSku();
                        //save to storage
                        mPurchaseRepository.saveProductDetails(sku, details);
                    }
                    //check if all good
                    if (skuList.size() == skuDetailsList.size()) {
                        if (listener != null) {
                            listener.onResult(BillingClient.BillingResponse.OK);
                        }
                    } else {//some sku's not found in google play
                        if (listener != null) {
                            // Only sizes are compared, so the listener cannot tell which id was
                            // missing; isProductDetailsLoaded checks each id individually.
                            listener.onResult(-2);//-2 for this case - sku has not found
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(responseCode);
                    }
                }
            }
        });
    }

    private void querySkuDetailsAsync(SkuDetailsResponseListener responseListener) {
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, responseListener);
    }

    public boolean isAnyPurchasePresent() {
        // Each check reads a separate repository flag, and the first true one short-circuits the
        // rest.
        return (isOldPurchaseOwned() || isNewPurchaseOwned() || isFindPictureOwned() || isFindWordOwned() || isPuzzleOwned()
                || isSecondPackOwned() || isAllInOnePurchaseOwned());
    }


    /**
     * Launches the flow with the in-app product type, the same type used by the details query.
     */
    public void buy(Activity activity, String sku) {
        mBillingManager.initiatePurchaseFlow(activity, sku, BillingClient.SkuType.INAPP);
    }

    public boolean isOldPurchaseOwned() {
        return  mPurchaseRepository.isOldPurchaseOwned();
    }

    public boolean isNewPurchaseOwned() {
        return mPurchaseRepository.isNewPurchaseOwned();
    }

    public boolean isAllInOnePurchaseOwned() {
        return mPurchaseRepository.isAllOwned();
    }


    public boolean isSecondPackOwned() {
        return mPurchaseRepository.isSecondPackOwned();
    }

    public boolean isFindPictureOwned() {
        return mPurchaseRepository.isFindPictureOwned();
    }

    public boolean isFindWordOwned() {
        return mPurchaseRepository.isFindWordOwned();
    }

    public boolean isPuzzleOwned() {
       return mPurchaseRepository.isPuzzleOwned();
    }

    /**
     * buy first set purchase.
     *
     * @param activity - host activity.
     */
    public void buyFirstPack(Activity activity) {
        // Each buy helper logs an analytics click label before launching the flow, so the click is
        // recorded whether or not the purchase later completes.
        AnalyticsUtil.getInstance().logPurchaseClick("full");
        buy(activity, "com.vallavio.android.flashcards.full_purchase");
    }

    /**
     * buy second set purchase.
     *
     * @param activity - host activity.
     */
    public void buySecondPack(Activity activity) {
        AnalyticsUtil.getInstance().logPurchaseClick("second_pack");

        buy(activity, "com.vallavio.android.flashcards.secondpak");
    }

    /**
     * buy find images pack purchase.
     *
     * @param activity - host activity.
     */
    public void buyFindCardPack(Activity activity) {
        AnalyticsUtil.getInstance().logPurchaseClick("find_card_pack");
        buy(activity, "com.vallavio.android.flashcards.full_game");
    }

    /**
     * buy find words purchase.
     *
     * @param activity - host activity.
     */
    public void buyFindWordCardPack(Activity activity) {
        AnalyticsUtil.getInstance().logPurchaseClick("find_word_pack");
        buy(activity, "com.vallavio.android.flashcards.findwordinapp");
    }

    public void buyPuzzlePack(Activity activity) {
        AnalyticsUtil.getInstance().logPurchaseClick("puzzle");
        buy(activity, "com.vallavio.android.flashcards.puzzleinapp");
    }

    //buy all in one for offer page. if promo is on - substitute purchase  with promo, else - offer page display all in one purchase offer
    public void buyAll(Activity activity) {
        //-----check promo
        if (FlashCardsApplication.getInstance().isRemoteConfigSpecialOfferInAppIdPromo()) {
            // The same remote config flag picks the id in getAllInOneDetails, so the details shown
            // for the offer match the product bought here.
            AnalyticsUtil.getInstance().logPurchaseClick("all_in_promo");
            buy(activity, "com.vallavio.android.flashcards.promo");
        } else {////-----all in one if promo is off
            AnalyticsUtil.getInstance().logPurchaseClick("all_in_one");
            buy(activity, "com.vallavio.android.flashcards.allinone");
        }
    }

    public boolean isProductDetailsLoaded() {
        // True only when details for all seven ids are stored; if one id is absent, for example
        // when the details query did not return the promo product, the result is false.
        return  mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.allinone") != null
                && mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.promo") != null
                && mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.full_purchase") != null
                && mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.secondpak") != null
                && mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.full_game") != null
                && mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.findwordinapp") != null
                && mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.puzzleinapp") != null;
    }

    /**
     * Receives the result from updateProductDetails: a billing response code, or -2 for a count
     * mismatch.
     */
    public interface OnProductDetailsListener {
        void onResult(int result);
    }

    /**
     * These getters can return null for an id whose details no successful query has stored yet.
     */
    public SkuDetails getFirstSetDetails() {
        return mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.full_purchase");
    }

    public SkuDetails getSecondSetDetails() {
        return mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.secondpak");
    }


    public SkuDetails getGameSetDetails() {
        return mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.full_game");
    }

    public SkuDetails getFindWordSetDetails() {
        return mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.findwordinapp");
    }

    public SkuDetails getPuzzleSetDetails() {
        return mPurchaseRepository.getProductDetails("com.vallavio.android.flashcards.puzzleinapp");
    }

    public SkuDetails getAllInOneDetails() {
        // Checks the remote flag at call time, returning the promo details when it is on and the
        // all-in-one details otherwise.
        return  mPurchaseRepository.getProductDetails(FlashCardsApplication.getInstance().isRemoteConfigSpecialOfferInAppIdPromo() ?
                "com.vallavio.android.flashcards.promo" : "com.vallavio.android.flashcards.allinone");
    }
}
