package com.vallavio.android.flashcards.events;

/**
 * Posted when the billing service cannot be reached.
 */
public class ProblemWithGooglePlayServicesEvent {
}
