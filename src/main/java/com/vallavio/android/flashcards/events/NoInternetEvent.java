package com.vallavio.android.flashcards.events;

/**
 * Posted when a pack fetch needs a network and none is connected.
 */
public class NoInternetEvent {
}
