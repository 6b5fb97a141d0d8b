package com.vallavio.android.flashcards.events;

/**
 * Posted when a pack waits for Wi-Fi and the user was not yet asked about mobile data.
 */
public class RequestMobileDataLoadingEvent {
}
