/*
 * Holds one compile-time constant that switches the favorites feature on.
 */
package com.vallavio.android.flashcards.util;

public class FeatureParams {
    public static final boolean IS_FAVORITES_ENABLED = true;
}
