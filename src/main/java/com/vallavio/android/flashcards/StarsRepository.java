/*
 * Keeps the starred cards as one JSON list in the preferences and parses that list again on every
 * call, so no copy is held in memory between calls. Membership and removal use Card.equals, which
 * decides when two cards count as the same.
 */
package com.vallavio.android.flashcards;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallavio.android.flashcards.model.Card;
import com.vallavio.android.flashcards.model.CardSet;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Starred cards singleton, stores the cards as a JSON list in shared preferences.
 */
public class StarsRepository {

    private static final StarsRepository ourInstance = new StarsRepository();

    public static StarsRepository getInstance() {
        return ourInstance;
    }

    private final SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();
    private final Type type = new TypeToken<ArrayList<Card>>() {}.getType();
    private final Gson gson = new Gson();

    private StarsRepository() {
    }

    /**
     * With nothing saved yet this gives an empty list; otherwise each call parses the whole JSON
     * into a new list the caller may change.
     */
    private ArrayList<Card> getCards() {
        String json = preferences.getStarredCards();
        return json == null ? new ArrayList<>() : gson.fromJson(json, type);
    }

    public boolean isStarsEmpty() {
        return getCards().isEmpty();
    }

    public boolean isStarred(Card card) {
        return getCards().contains(card);
    }

    /**
     * A card already in the list is neither added twice nor written again.
     */
    public void addCard(Card card) {
        ArrayList<Card> cards = getCards();
        if (!cards.contains(card)) {
            cards.add(card);
            preferences.setStarredCards(gson.toJson(cards, type));
        }
    }

    /**
     * The list is written back even when the card was not in it.
     */
    public void removeCard(Card card) {
        ArrayList<Card> cards = getCards();
        cards.remove(card);
        preferences.setStarredCards(gson.toJson(cards, type));
    }

    /**
     * The starred cards come back as a set named STARRED with null for the two middle constructor
     * arguments.
     */
    public CardSet getStarsCardSet() {
        return new CardSet("STARRED", null, null, getCards());
    }
}
