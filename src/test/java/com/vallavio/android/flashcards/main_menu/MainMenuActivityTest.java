package com.vallavio.android.flashcards.main_menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.Screens;
import com.vallavio.android.flashcards.sets.SetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Test
    public void startsToMenuAndOpensFirstSeries() {
        MainMenuActivity<?> activity = Screens.start(MainMenuActivity.class, null);
        RecyclerView sets = activity.findViewById(R.id.rvSets);
        RecyclerView games = activity.findViewById(R.id.rvGames);
        assertEquals(2, sets.getAdapter().getItemCount());
        assertEquals(4, games.getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.slideshowButton).getVisibility());

        sets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("cardsets", -1));
    }
}
