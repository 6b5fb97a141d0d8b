/*
 * Otto bus event that carries the integer code of a failed purchase response.
 */
package com.vallavio.android.flashcards.events;

public class BadPurchaseResponseEvent {
    private int code;

    public BadPurchaseResponseEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
