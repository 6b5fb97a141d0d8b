/*
 * Holds a card's display name and image key, builds the asset path from the key, and treats two
 * cards as equal only when both fields match.
 */
package com.vallavio.android.flashcards.model;

import java.util.Objects;

/**
 * A card: its name and its picture, cards/IMAGE.jpg in the assets.
 */
public class Card {
    private final String name;
    private final String image;

    public Card(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        // An image key of "cat" gives the path "cards/cat.jpg".
        return "cards/" + image + ".jpg";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Card && name.equals(((Card) o).name) && image.equals(((Card) o).image);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, image);
    }
}
