/*
 * Tests the card viewer started on series 0, set 0, at a given card position. Paging past the last
 * card wraps to the first, and starring a card puts a STARRED set first in the sets grid, holding
 * that card. Removing the only star empties the pager, shows a dialog and leads back to the sets
 * screen. The scratch toggle makes the pager refuse touches until it is toggled off.
 */
package com.vallavio.android.flashcards.cards;

import static com.vallavio.android.flashcards.Screens.follow;
import static com.vallavio.android.flashcards.Screens.grid;
import static com.vallavio.android.flashcards.Screens.idle;
import static com.vallavio.android.flashcards.Screens.start;
import static com.vallavio.android.flashcards.Screens.tapSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.vallavio.android.flashcards.FlashCardsApplication;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.Screens;
import com.vallavio.android.flashcards.StarsRepository;
import com.vallavio.android.flashcards.model.CardSet;
import com.vallavio.android.flashcards.sets.SetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardsActivityTest {

    private static CardsActivity cards(int cardPosition) {
        // The two extras pick the set and the pager's starting card; start() pauses any screen
        // left in front by an earlier step.
        Intent intent = Screens.intent(CardsActivity.class, "cardsets", 0)
                .putExtra("com.vallavio.android.flashcards.ACTIVE_SET_POSITION", 0)
                .putExtra("com.vallavio.android.flashcards.ACTIVE_CARD_POSITION", cardPosition);
        return start(CardsActivity.class, intent);
    }

    @Test
    public void pagingPastLastCardRepeatsFromFirst() {
        CardsActivity activity = cards(0);
        int count = activity.mPagerAdapter.getCount();
        // Each tap on next moves exactly one card, from 1 up to count - 1.
        for (int i = 1; i < count; i++) {
            activity.findViewById(R.id.btn_next).performClick();
            assertEquals(i, activity.mPager.getCurrentItem());
        }
        // One more tap on the last card wraps to card 0 rather than staying on the last card.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(0, activity.mPager.getCurrentItem());
    }

    @Test
    public void starredCardShowsInStarredSet() {
        CardsActivity activity = cards(0);
        String name = ((TextView) activity.findViewById(R.id.card_name)).getText().toString();
        activity.findViewById(R.id.card_star).performClick();
        activity.findViewById(R.id.btn_back).performClick();

        SetsActivity sets = follow(activity, SetsActivity.class);
        // After starring, the first cell of the sets grid must be the STARRED set, and opening it
        // must show the starred card.
        assertEquals("STARRED", ((CardSet) grid(sets).getAdapter().getItem(0)).getName());
        tapSet(sets, 0);
        CardsActivity starred = follow(sets, CardsActivity.class);
        assertEquals(name, ((TextView) starred.findViewById(R.id.card_name)).getText().toString());
    }

    @Test
    public void removingLastStarReloadsAndTellsStarsAreEmpty() {
        // Stars the second card of the first set directly in the repository before the viewer
        // opens.
        StarsRepository.getInstance().addCard(
                FlashCardsApplication.getInstance().getExpansionFileInfoManager()
                        .getFirstCardSets().get(0).getCards().get(1));
        CardsActivity activity = cards(-100);
        // The test expects the pager to hold exactly the one card starred above.
        assertEquals(1, activity.mPagerAdapter.getCount());
        activity.findViewById(R.id.card_star).performClick();
        // Moves the main looper clock 300 ms ahead, so that delayed work after unstarring has run
        // before the pager is checked.
        Screens.wait(300);
        assertEquals(0, activity.mPagerAdapter.getCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dismissing the dialog must lead to SetsActivity, which follow() asserts as the next
        // started screen.
        dialog.dismiss();
        idle();
        follow(activity, SetsActivity.class);
    }

    @Test
    public void scratchModeLocksPaging() {
        CardsActivity activity = cards(0);
        activity.findViewById(R.id.card_scratch_toggle).performClick();
        // With scratch mode on, the pager returns false for a down event, so swipes cannot page;
        // toggling again must make it accept the event.
        assertFalse(activity.mPager.onTouchEvent(down()));
        activity.findViewById(R.id.card_scratch_toggle).performClick();
        assertTrue(activity.mPager.onTouchEvent(down()));
    }

    private static MotionEvent down() {
        // A fresh ACTION_DOWN at (10, 10) stamped with the current uptime and no meta state.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }
}
