package com.vallavio.android.flashcards;

import android.media.MediaPlayer;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: one background music player for the whole app. It plays while a
 * screen of the app is in front; a screen that hands over to another one calls navigationStart
 * first, so its pause keeps the music playing, while any other pause (leaving the app) pauses it.
 */
public abstract class MusicAbstractActivity extends AppCompatActivity {

    /**
     * Static, so one player lives across all screens of the app.
     */
    private static MediaPlayer player;
    private boolean navigating;

    /**
     * Marks that this screen is handing over to another screen of the app.
     *
     * @param target the callers' code for the next screen; the music does not depend on it.
     */
    public void navigationStart(int target) {
        navigating = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume, so a hand-over flag left from earlier cannot keep music playing when
        // the app is left.
        navigating = false;
        if (player == null) {
            player = MediaPlayer.create(getApplicationContext(), R.raw.music);
            // create returns null when the player cannot be set up; the screen then runs silent
            // and the next resume tries again.
            if (player == null) {
                return;
            }
            player.setLooping(true);
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!navigating && player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
