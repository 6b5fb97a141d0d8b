/*
 * Tests the sets screen for several series types passed as cardsets. Tapping a free set opens its
 * first card, a link set opens its link in a browser, chosen sets enable the start button and go
 * to the game in tap order, and a locked set leads through the parental gate to the purchase
 * screen. Starring a card adds a STARRED set that takes the first cell and pushes the other sets
 * one cell later across the pages.
 */
package com.vallavio.android.flashcards.sets;

import static com.vallavio.android.flashcards.Screens.answerGate;
import static com.vallavio.android.flashcards.Screens.follow;
import static com.vallavio.android.flashcards.Screens.grid;
import static com.vallavio.android.flashcards.Screens.idle;
import static com.vallavio.android.flashcards.Screens.intent;
import static com.vallavio.android.flashcards.Screens.start;
import static com.vallavio.android.flashcards.Screens.tapSet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.Screens;
import com.vallavio.android.flashcards.StarsRepository;
import com.vallavio.android.flashcards.cards.CardsActivity;
import com.vallavio.android.flashcards.find_card.FindCardActivity;
import com.vallavio.android.flashcards.model.CardSet;
import com.vallavio.android.flashcards.purchase.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetsActivityTest {

    private static SetsActivity sets(int type) {
        return start(SetsActivity.class, intent(SetsActivity.class, "cardsets", type));
    }

    @Test
    public void freeSetOpensCardViewer() {
        SetsActivity activity = sets(1);
        // Set 2 of series 1 must open the card viewer on the first card of that set.
        tapSet(activity, 2);
        CardsActivity cards = follow(activity, CardsActivity.class);
        TextView name = cards.findViewById(R.id.card_name);
        assertEquals(activity.getCardSets().get(2).getCards().get(0).getName(), name.getText().toString());
    }

    @Test
    public void linkSetOpensBrowser() {
        SetsActivity activity = sets(2);
        tapSet(activity, 1);
        // Set 1 of series 2 must start an ACTION_VIEW intent whose data is that set's link.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getCardSets().get(1).getmLink(), browser.getDataString());
    }

    @Test
    public void chosenSetsStartGame() {
        SetsActivity activity = sets(3);
        // The start button is disabled until a set is chosen; tapping set 0 a second time removes
        // it, so the game gets [2, 1] in tap order.
        assertFalse(activity.startButton.isEnabled());
        tapSet(activity, 0);
        tapSet(activity, 2);
        tapSet(activity, 0);
        tapSet(activity, 1);
        assertTrue(activity.startButton.isEnabled());
        activity.startButton.performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindCardActivity.class.getName(), game.getComponent().getClassName());
        assertArrayEquals(new int[]{2, 1}, game.getIntArrayExtra(AbstractSetsActivity.EXTRA_SELECTED_SETS));
    }

    @Test
    public void lockedSetLeadsToPurchaseScreen() {
        SetsActivity activity = sets(0);
        tapSet(activity, 3);
        // getNextStartedActivity removes the screen started by tapping set 3, so the later
        // follow() sees only the purchase screen.
        shadowOf(activity).getNextStartedActivity();
        activity.mPager.setCurrentItem(1);
        idle();
        tapSet(activity, 2);
        // Set 2 on the second page must ask for the gate; a right answer puts the screen into
        // pre-purchase, and 1600 ms later the purchase screen must have started.
        answerGate(activity, true);
        assertTrue(activity.isPrePurchase());
        Screens.wait(1600);
        follow(activity, PurchaseActivity.class);
    }

    @Test
    public void starredSetTakesFirstPlace() {
        SetsActivity activity = sets(0);
        int pages = activity.mPager.getAdapter().getCount();
        activity.mPager.setCurrentItem(1);
        idle();
        CardSet firstOfSecondPage = (CardSet) grid(activity).getAdapter().getItem(0);
        // The test expects 8 sets in series 0 split evenly over the pages; with 2 pages, perPage
        // is 4, so the second page opens with set index 4.
        int perPage = 8 / pages;
        assertEquals(activity.getCardSets().get(perPage), firstOfSecondPage);

        // Stars the first card of set 0 in the repository, then restarts the screen so the STARRED
        // set is built.
        StarsRepository.getInstance().addCard(activity.getCardSets().get(0).getCards().get(0));
        activity = sets(0);
        assertEquals("STARRED", ((CardSet) grid(activity).getAdapter().getItem(0)).getName());
        // The extra set adds one page, for example 2 pages become 3.
        assertEquals(pages + 1, activity.mPager.getAdapter().getCount());
        activity.mPager.setCurrentItem(1);
        idle();
        // With the starred set taking the first cell, the second page is expected to open with the
        // set at index perPage - 1, one earlier than before; tapping its first cell must open the
        // card viewer.
        assertEquals(activity.getCardSets().get(perPage - 1), grid(activity).getAdapter().getItem(0));
        tapSet(activity, 0);
        follow(activity, CardsActivity.class);
    }
}
