package com.vallavio.android.flashcards.events;

/**
 * Bus event carrying the list position of a card set that was tapped.
 */
public class CardSetClickedEvent {
    /**
     * Index into the list of sets; nothing here checks its range.
     */
    private final int position;

    public CardSetClickedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
