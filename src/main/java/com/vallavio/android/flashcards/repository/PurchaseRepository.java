/*
 * Keeps purchased product ids as one JSON array of strings in shared preferences, reading the
 * whole list on each check and rewriting it on each add. The ownership queries map to fixed
 * product ids through isPurchased, except the old-purchase flag, which is read straight from
 * preferences. Product details are stored and restored per name as Gson JSON.
 */
package com.vallavio.android.flashcards.repository;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallavio.android.flashcards.SharedPreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Purchase repository singleton, stores purchases in shared preferences.
 */
public class PurchaseRepository {

    private static final PurchaseRepository ourInstance = new PurchaseRepository();

    public static PurchaseRepository getInstance() {
        return ourInstance;
    }

    private final SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();
    /**
     * Gson needs this reflective type to parse the stored JSON into an ArrayList<String> rather
     * than a raw list.
     */
    private final Type type = new TypeToken<ArrayList<String>>() {}.getType();
    private final Gson gson = new Gson();
    private PurchaseRepository() {
    }

    public void addPurchase (String id) {
        final String oldJsonIds = preferences.getPurchaseList();
        ArrayList<String> ids;
        // A null stored value means nothing was ever saved, so the list starts empty; otherwise
        // the saved array is parsed and extended.
        if (oldJsonIds == null) {
            ids = new ArrayList<>();
        } else {
            ids = gson.fromJson(oldJsonIds, type);
        }

        // Skipping ids already present keeps the stored list duplicate-free, so adding the same id
        // twice stores it once.
        if (!ids.contains(id))
            ids.add(id);
        String purchase = gson.toJson(ids, type);
        preferences.setPurchaseList(purchase);
    }

    public boolean isPurchased(String id) {
        final String jsonAllIds = preferences.getPurchaseList();
        ArrayList<String> allIds;
        // With no stored list, every id reports as not purchased.
        if (jsonAllIds == null) {
            allIds = new ArrayList<>();
        } else {
            allIds = gson.fromJson(jsonAllIds, type);
        }
        return allIds.contains(id);
    }

    public void clear() {
        // Writes an empty JSON array instead of removing the key, so later reads take the parse
        // branch and find no ids.
        ArrayList<String> newIds = new ArrayList<>();
        String purchase = gson.toJson(newIds, type);
        preferences.setPurchaseList(purchase);
    }

    public boolean isOldPurchaseOwned() {
        return preferences.getOldPurchaseOwned();
    }

    public boolean isNewPurchaseOwned() {
        return isPurchased("com.vallavio.android.flashcards.full_purchase");
    }

    public boolean isSecondPackOwned() {
        return isPurchased("com.vallavio.android.flashcards.secondpak");
    }

    public boolean isFindPictureOwned() {
        return isPurchased("com.vallavio.android.flashcards.full_game");
    }

    public boolean isFindWordOwned() {
        return isPurchased("com.vallavio.android.flashcards.findwordinapp");
    }

    public boolean isPuzzleOwned() {
        return isPurchased("com.vallavio.android.flashcards.puzzleinapp");
    }

    public boolean isAllOwned() {
        // Either of two product ids counts as owning everything.
        return isPurchased("com.vallavio.android.flashcards.allinone") || isPurchased("com.vallavio.android.flashcards.promo");
    }

    public void saveProductDetails(String named, SkuDetails skuDetails) {

        preferences.saveProductDetails(named, gson.toJson(skuDetails));
    }

    public SkuDetails getProductDetails(String named) {
        return gson.fromJson(preferences.getJsonProductDetails(named), SkuDetails.class);
    }

    public void saveFirstPurchaseTime () {
        preferences.saveFirstPurchaseTime();
    }

}
