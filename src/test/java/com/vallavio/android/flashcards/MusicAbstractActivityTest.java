/*
 * Checks the shared background music by reading MusicAbstractActivity's private static MediaPlayer
 * through reflection after each menu lifecycle step. A pause that follows opening another screen
 * must leave the music playing, a pause with no screen opened must stop it, and resuming must
 * start it again.
 */
package com.vallavio.android.flashcards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.vallavio.android.flashcards.main_menu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MusicAbstractActivityTest {

    private static boolean isMusicPlaying() throws Exception {
        // The field is looked up on MusicAbstractActivity itself; get(null) works only because the
        // field is static, and a null player would make isPlaying throw a NullPointerException.
        Field player = MusicAbstractActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        return ((MediaPlayer) player.get(null)).isPlaying();
    }

    @Test
    public void musicPlaysAcrossScreensAndPausesWhenAppIsLeft() throws Exception {
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadow
        // player can be prepared and started without errors.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        assertTrue(isMusicPlaying());

        RecyclerView series = menu.get().findViewById(R.id.rvSets);
        // Tapping a series starts another screen, so the pause that follows counts as moving
        // within the app.
        series.findViewHolderForAdapterPosition(0).itemView.performClick();
        menu.pause();
        assertTrue(isMusicPlaying());

        // This pause has no screen started before it, so it counts as leaving the app, and the
        // music must stop.
        menu.resume().pause();
        assertFalse(isMusicPlaying());
        menu.resume();
        assertTrue(isMusicPlaying());
        menu.pause();
    }
}
