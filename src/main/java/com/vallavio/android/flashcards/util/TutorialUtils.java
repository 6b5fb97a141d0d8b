/*
 * Reads and writes two tutorial settings in the default shared preferences: whether the app
 * tutorial is shown, and which tutorial version is stored. The update tutorial counts as visible
 * until setTutorialVersion writes version 1.
 */
package com.vallavio.android.flashcards.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class TutorialUtils {
    /**
     * Shared Preferences constants
     */
    private static final String SHOW_APP_TUTORIAL = "show_app_tutorial";
    private static final String TUTORIAL_VERSION = "tutorial_version";

    public static boolean isTutorialVisible(Context context) {
        // Defaults to shown when the preference was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_APP_TUTORIAL, true);
    }

    public static void setTutorialVisible(Context context, boolean tutorialVisible) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_APP_TUTORIAL, tutorialVisible).apply();
    }

    public static boolean isTutorialUpdateVisible(Context context) {
        // Returns true when the version was never written, since the default is 0, and for any
        // stored value other than 1.
        return 1 !=
                PreferenceManager.getDefaultSharedPreferences(context).getInt(TUTORIAL_VERSION, 0);
    }

    public static void setTutorialVersion(Context context) {
        // Always writes 1, the value that isTutorialUpdateVisible compares against.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(TUTORIAL_VERSION,
                1).apply();
    }
}
