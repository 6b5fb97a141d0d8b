package com.vallavio.android.flashcards.find_card;

import android.widget.TextView;

import com.vallavio.android.flashcards.AbstractGameActivity;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.model.Card;

/**
 * Find card: the name of a card is shown, and the child finds its picture among a few.
 */
public abstract class AbstractFindCardActivity extends AbstractGameActivity {

    @Override
    protected int getBoardLayout() {
        return R.layout.board_find_card;
    }

    @Override
    protected void showRound() {
        // round indexes cards, so it must stay below cards.size() whenever a round is shown.
        Card target = cards.get(round);
        ((TextView) board.findViewById(R.id.game_prompt)).setText(target.getName());
        // This game passes true and find word passes false; the flag is what tells the two games
        // apart.
        showChoices(target, true);
    }

    @Override
    protected void leaveGame() {
        showLastScreen();
    }

    abstract void showLastScreen();
}
