package com.vallavio.android.flashcards;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Reads and writes the app's preferences: purchases, product details, stars and the review
 * counter.
 */
public class SharedPreferencesManager {
    private static final String PURCHASE_LIST = "purchase_list";
    // Set by an older version of the app when its single full purchase was bought.
    private static final String OLD_PURCHASE_OWNED = "is_full_version_purchased";
    private static final String PRODUCT_DETAILS = "product_details_";
    private static final String FIRST_PURCHASE_TIME = "first_purchase_time";
    private static final String STARRED_CARDS = "starred_cards";
    private static final String RETURNS_TO_MENU = "returns_to_menu";
    private static final String REVIEW_ASKED = "review_asked";
    // Returns to the main menu before the review is asked for.
    private static final int RETURNS_BEFORE_REVIEW = 3;

    private static final SharedPreferencesManager ourInstance = new SharedPreferencesManager();

    public static SharedPreferencesManager getInstance() {
        return ourInstance;
    }

    private SharedPreferencesManager() {
    }

    private SharedPreferences preferences() {
        // Looked up on every call through the application instance, so it works only after
        // FlashCardsApplication.onCreate has run.
        return PreferenceManager.getDefaultSharedPreferences(FlashCardsApplication.getInstance());
    }

    public String getPurchaseList() {
        // Null when nothing was ever stored.
        return preferences().getString(PURCHASE_LIST, null);
    }

    public void setPurchaseList(String purchaseList) {
        preferences().edit().putString(PURCHASE_LIST, purchaseList).apply();
    }

    public boolean getOldPurchaseOwned() {
        return preferences().getBoolean(OLD_PURCHASE_OWNED, false);
    }

    public void saveProductDetails(String name, String jsonDetails) {
        // One key per product: the prefix plus its name.
        preferences().edit().putString(PRODUCT_DETAILS + name, jsonDetails).apply();
    }

    public String getJsonProductDetails(String name) {
        return preferences().getString(PRODUCT_DETAILS + name, null);
    }

    public void saveFirstPurchaseTime() {
        // Written only once; later purchases keep the first time.
        if (!preferences().contains(FIRST_PURCHASE_TIME)) {
            preferences().edit().putLong(FIRST_PURCHASE_TIME, System.currentTimeMillis()).apply();
        }
    }

    public String getStarredCards() {
        return preferences().getString(STARRED_CARDS, null);
    }

    public void setStarredCards(String starredCards) {
        preferences().edit().putString(STARRED_CARDS, starredCards).apply();
    }

    /**
     * Counts a return to the main menu; true once, on the return that reaches the threshold.
     */
    public boolean isTimeToReviewApp() {
        // Once the review has been asked for, returns stop being counted.
        if (preferences().getBoolean(REVIEW_ASKED, false)) {
            return false;
        }
        // For example, the first and second returns give false; the third gives true and sets the
        // flag, so it never fires again.
        int returns = preferences().getInt(RETURNS_TO_MENU, 0) + 1;
        boolean isTime = returns >= RETURNS_BEFORE_REVIEW;
        // Counter and flag are saved in one edit, so they cannot get out of step.
        preferences().edit().putInt(RETURNS_TO_MENU, returns).putBoolean(REVIEW_ASKED, isTime).apply();
        return isTime;
    }
}
