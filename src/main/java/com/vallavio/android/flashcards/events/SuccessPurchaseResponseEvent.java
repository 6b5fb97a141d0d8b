/*
 * Field-less bus event; MainMenuActivity re-checks its offer card when it arrives.
 */
package com.vallavio.android.flashcards.events;

public class SuccessPurchaseResponseEvent {
}
