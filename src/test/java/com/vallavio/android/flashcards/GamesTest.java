/*
 * Drives the three game screens under Robolectric by tapping their option views or puzzle pieces
 * and checking the round counter, the tapped views and the intent started after the last round.
 * Each game starts through the game() helper with sets 0 and 1 chosen, or, in one test, through
 * the real path from the main menu. The option() helper finds answers by content description, so
 * it relies on each option describing the card it shows. After the final round a game must have
 * released its wake lock and started SetsActivity with the cardsets value it was given.
 */
package com.vallavio.android.flashcards;

import static com.vallavio.android.flashcards.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallavio.android.flashcards.find_card.FindCardActivity;
import com.vallavio.android.flashcards.find_word.FindWordActivity;
import com.vallavio.android.flashcards.main_menu.MainMenuActivity;
import com.vallavio.android.flashcards.puzzle.PuzzleActivity;
import com.vallavio.android.flashcards.sets.AbstractSetsActivity;
import com.vallavio.android.flashcards.sets.SetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Ids of the four option views, in the order option() scans them; hidden ones are skipped
     * there, so a hidden option is never returned.
     */
    private static final int[] OPTIONS = {R.id.game_option_1, R.id.game_option_2, R.id.game_option_3, R.id.game_option_4};

    /**
     * Builds the intent the sets screen would send, with the cardsets type plus selected set
     * indices 0 and 1, then starts the game through Screens.start, which pauses and stops the
     * previous front screen first.
     */
    private static <T extends AbstractGameActivity> T game(Class<T> screen, int type) {
        Intent intent = Screens.intent(screen, "cardsets", type)
                .putExtra(AbstractSetsActivity.EXTRA_SELECTED_SETS, new int[]{0, 1});
        return start(screen, intent);
    }

    /** The option that names, or shows, the round's card; a wrong one when right is false. */
    private static View option(Activity game, String answer, boolean right) {
        for (int id : OPTIONS) {
            View option = game.findViewById(id);
            // Comparing contentEquals with right picks a match when right is true and a mismatch
            // when it is false; the first visible option in OPTIONS order is returned, so a wrong
            // pick always comes from the lowest such id.
            if (option.getVisibility() == View.VISIBLE && answer.contentEquals(option.getContentDescription()) == right) {
                return option;
            }
        }
        // Reached when no visible option fits, for example when right is true and no description
        // equals the answer.
        throw new AssertionError("no option for " + answer);
    }

    /**
     * Checks the end of a game: the latest wake lock is no longer held, and the next started
     * activity is SetsActivity carrying the given cardsets value; the default of -1 makes a
     * missing extra fail the comparison.
     */
    private static void assertBackOnSets(Activity game, int type) {
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent sets = shadowOf(game).getNextStartedActivity();
        assertEquals(SetsActivity.class.getName(), sets.getComponent().getClassName());
        assertEquals(type, sets.getIntExtra("cardsets", -1));
    }

    @Test
    public void findCardPlayedThroughEndsOnSets() {
        // Starts at the main menu so the whole path is covered: first game item, sets screen, two
        // sets tapped, start button, then the game.
        MainMenuActivity menu = start(MainMenuActivity.class, null);
        ((RecyclerView) menu.findViewById(R.id.rvGames)).findViewHolderForAdapterPosition(0).itemView.performClick();
        SetsActivity sets = Screens.follow(menu, SetsActivity.class);
        Screens.tapSet(sets, 0);
        Screens.tapSet(sets, 1);
        sets.findViewById(R.id.start_button).performClick();
        FindCardActivity game = Screens.follow(sets, FindCardActivity.class);
        // The wake lock must be held while the game runs; assertBackOnSets checks that it is
        // released at the end.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        TextView prompt = game.findViewById(R.id.game_prompt);
        // One round per card in game.cards; since the prompt must name the current round's card,
        // the loop also checks that rounds follow the list order.
        for (int round = 0; round < game.cards.size(); round++) {
            assertEquals(game.cards.get(round).getName(), prompt.getText().toString());
            // A right tap advances the round; after the last card, the game is expected to have
            // started the sets screen.
            option(game, prompt.getText().toString(), true).performClick();
        }
        // The test expects the value 3 to reach the game through the menu and sets screens and to
        // come back unchanged.
        assertBackOnSets(game, 3);
    }

    @Test
    public void findCardWrongTapKeepsRound() {
        FindCardActivity game = game(FindCardActivity.class, 3);
        String name = ((TextView) game.findViewById(R.id.game_prompt)).getText().toString();
        View wrong = option(game, name, false);
        // A wrong tap must not advance: the round stays 0 and the tapped option's alpha changes
        // from 1, with a delta of 0 making that comparison exact.
        wrong.performClick();
        assertEquals(0, game.round);
        assertNotEquals(1f, wrong.getAlpha(), 0f);
    }

    @Test
    public void findWordPlayedThroughEndsOnSets() {
        FindWordActivity game = game(FindWordActivity.class, 4);
        // This game shows no prompt check here; the right option is found straight from the
        // current round's card name.
        for (int round = 0; round < game.cards.size(); round++) {
            option(game, game.cards.get(round).getName(), true).performClick();
        }
        assertBackOnSets(game, 4);
    }

    @Test
    public void findWordWrongTapKeepsRound() {
        FindWordActivity game = game(FindWordActivity.class, 4);
        // With right set to false, the first visible option not naming card 0 is tapped, and the
        // round must stay 0.
        option(game, game.cards.get(0).getName(), false).performClick();
        assertEquals(0, game.round);
    }

    /** Puts each piece in its place: a tap on the place, then a tap on where its piece lies. */
    private static void solve(ViewGroup grid) {
        for (int place = 0; place < grid.getChildCount(); place++) {
            // Each child's tag is read as the index of the piece it shows, so a place is solved
            // when its tag equals its position.
            if ((Integer) grid.getChildAt(place).getTag() != place) {
                // Only later children are searched, because every earlier place is already solved
                // by the time the loop reaches this one.
                for (int other = place + 1; other < grid.getChildCount(); other++) {
                    if ((Integer) grid.getChildAt(other).getTag() == place) {
                        // A tap on the place and then a tap on the child holding its piece swaps
                        // them; for example, tags [2,0,1] become [0,2,1] after place 0 swaps with
                        // child 1, then [0,1,2] after place 1 swaps with child 2.
                        grid.getChildAt(place).performClick();
                        grid.getChildAt(other).performClick();
                        // The grid is fetched again through the root view, so the following steps
                        // act on the grid now in the window rather than on an earlier reference.
                        grid = (ViewGroup) grid.getRootView().findViewById(R.id.puzzle_grid);
                        break;
                    }
                }
            }
        }
    }

    @Test
    public void puzzleSolvedThroughSwapsEndsOnSets() {
        PuzzleActivity game = game(PuzzleActivity.class, 5);
        // Each loop solves one picture; checking round against the loop index first proves that
        // each solve advances exactly one round.
        for (int round = 0; round < game.cards.size(); round++) {
            assertEquals(round, game.round);
            solve(game.findViewById(R.id.puzzle_grid));
        }
        assertBackOnSets(game, 5);
    }

    @Test
    public void puzzleSwapLeavingPiecesOutKeepsPicture() {
        PuzzleActivity game = game(PuzzleActivity.class, 5);
        ViewGroup grid = game.findViewById(R.id.puzzle_grid);
        int pieceAtFirst = (Integer) grid.getChildAt(0).getTag();
        // A swap with a place that does not hold piece 0 leaves the first place wrong.
        int other = (Integer) grid.getChildAt(1).getTag() == 0 ? 2 : 1;
        // The first place is tapped first, then the chosen other place, the same order solve()
        // uses for a swap.
        grid.getChildAt(0).performClick();
        grid.getChildAt(other).performClick();
        assertEquals(0, game.round);
        // Tags are distinct, so after the swap the first place holds the other child's piece
        // instead of its own; the round stays 0 because the picture is still unsolved.
        assertNotEquals(pieceAtFirst, ((Integer) grid.getChildAt(0).getTag()).intValue());
    }
}
