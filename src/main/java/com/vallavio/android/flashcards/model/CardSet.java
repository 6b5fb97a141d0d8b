package com.vallavio.android.flashcards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A card set as the data file gives it: name, image (under cardsets/, or icons/ for a set with a
 * link), an optional web link and its cards. The selection is screen state and is not stored.
 */
public class CardSet {
    private final String name;
    private final String image;
    /**
     * The JSON key is "link", which differs from the field name.
     */
    @SerializedName("link")
    private final String mLink;
    private final List<Card> cards;
    /**
     * Gson skips transient fields, so every set loads unselected and the selection is never
     * written out.
     */
    private transient boolean cardSelected;

    public CardSet(String name, String image, String link, List<Card> cards) {
        this.name = name;
        this.image = image;
        this.mLink = link;
        this.cards = cards;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Null when the set has no link; the sets screen then opens the set's cards.
     */
    public String getmLink() {
        return mLink;
    }

    public List<Card> getCards() {
        return cards;
    }

    public boolean isCardSelected() {
        return cardSelected;
    }

    public void setCardSelection(boolean selected) {
        cardSelected = selected;
    }
}
