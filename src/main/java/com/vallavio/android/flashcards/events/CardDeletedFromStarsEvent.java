package com.vallavio.android.flashcards.events;

/**
 * Posted when a card is taken out of the starred set while that set is shown.
 */
public class CardDeletedFromStarsEvent {
}
