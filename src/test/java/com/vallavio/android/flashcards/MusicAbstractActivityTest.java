package com.vallavio.android.flashcards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.vallavio.android.flashcards.main_menu.MainMenuActivity;
import com.vallavio.android.flashcards.sets.SetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicAbstractActivityTest {

    @Test
    public void musicPlaysAcrossScreensAndPausesWhenAppIsLeft() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainMenuActivity<?> menu = Screens.start(MainMenuActivity.class, null);
        assertTrue(MusicAbstractActivity.isMusicPlaying());

        RecyclerView series = menu.findViewById(R.id.rvSets);
        series.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.follow(menu, SetsActivity.class);
        assertTrue(MusicAbstractActivity.isMusicPlaying());

        Screens.leave();
        assertFalse(MusicAbstractActivity.isMusicPlaying());
    }
}
