/*
 * Immutable event that carries one product SKU string, fixed when it is built.
 */
package com.vallavio.android.flashcards.events;

public class ItemPurchasedEvent {

    private final String sku;

    public ItemPurchasedEvent(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
