package com.vallavio.android.flashcards.find_word;

import android.widget.ImageView;

import com.vallavio.android.flashcards.AbstractGameActivity;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.model.Card;
import com.vallavio.android.flashcards.util.Utils;

/**
 * Find word: the picture of a card is shown, and the child finds its name among a few.
 */
public abstract class AbstractFindWordActivity extends AbstractGameActivity {

    @Override
    protected int getBoardLayout() {
        return R.layout.board_find_word;
    }

    @Override
    protected void showRound() {
        Card target = cards.get(round);
        ((ImageView) board.findViewById(R.id.game_picture)).setImageBitmap(
                Utils.getBitmapFromExpansionFile(target.getImagePath(), 400, 400));
        // This game passes false and find card passes true; the flag is what tells the two games
        // apart.
        showChoices(target, false);
    }

    @Override
    protected void leaveGame() {
        showLastScreen();
    }

    abstract void showLastScreen();
}
