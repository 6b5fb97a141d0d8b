package com.vallavio.android.flashcards;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallavio.android.flashcards.model.Card;
import com.vallavio.android.flashcards.model.CardSet;
import com.vallavio.android.flashcards.sets.AbstractSetsActivity;
import com.vallavio.android.flashcards.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the three games share: the cards of the sets chosen on the sets screen, one round for each
 * card, the board in a child fragment that reports when it is ready, and the wake lock that keeps
 * the screen on while the game is in front.
 */
public abstract class AbstractGameActivity extends MusicAbstractActivity {

    private static final int[] OPTION_IDS = {R.id.game_option_1, R.id.game_option_2, R.id.game_option_3, R.id.game_option_4};
    private static final float WRONG_ALPHA = 0.3f;

    protected PowerManager.WakeLock wakeLock;
    protected final List<Card> cards = new ArrayList<>();
    protected int round;
    protected View board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "flashcards:game");
        // Not reference counted, so the single release in onPause frees it however often onResume
        // acquired it.
        wakeLock.setReferenceCounted(false);

        List<CardSet> cardSets = FlashCardsApplication.getInstance().getExpansionFileInfoManager()
                .getGameCardSet(getIntent().getIntExtra("cardsets", 0));
        // Positions index the card sets of the chosen type; a card in two chosen sets is kept
        // once, since contains compares by equals.
        for (int position : getIntent().getIntArrayExtra(AbstractSetsActivity.EXTRA_SELECTED_SETS)) {
            for (Card card : cardSets.get(position).getCards()) {
                if (!cards.contains(card)) {
                    cards.add(card);
                }
            }
        }
        // Shuffled anew on each creation, so a recreated game deals a different order.
        Collections.shuffle(cards);

        findViewById(R.id.btn_back).setOnClickListener(v -> leaveGame());
        // Only on first creation; after recreation the restored fragment reports ready again by
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.game_board, GameBoardFragment.newInstance(getBoardLayout()))
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onBackPressed() {
        leaveGame();
    }

    /**
     * Called whenever the board's views are created, so the game restarts from the first card each
     * time.
     */
    public void onChildFragmentReady(Fragment fragment) {
        board = fragment.requireView();
        round = 0;
        showRound();
    }

    /**
     * Goes on to the next card, or leaves the game after the last one.
     */
    protected void nextRound() {
        round++;
        if (round < cards.size()) {
            showRound();
        } else {
            leaveGame();
        }
    }

    /**
     * Shows the round's card among up to three others, as pictures or as names; a tap on the
     * right one goes on, a tap on a wrong one marks it.
     */
    protected void showChoices(Card target, boolean pictures) {
        List<Card> options = new ArrayList<>(cards);
        options.remove(target);
        Collections.shuffle(options);
        // At most three other cards, plus the target, for the four option slots. With only two
        // cards there are two options and the last two slots are hidden.
        options = new ArrayList<>(options.subList(0, Math.min(OPTION_IDS.length - 1, options.size())));
        options.add(target);
        Collections.shuffle(options);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            View option = board.findViewById(OPTION_IDS[i]);
            option.setVisibility(i < options.size() ? View.VISIBLE : View.GONE);
            if (i >= options.size()) {
                continue;
            }
            Card card = options.get(i);
            // Reset, because an earlier round may have dimmed this slot.
            option.setAlpha(1f);
            option.setContentDescription(card.getName());
            if (pictures) {
                ((ImageView) option).setImageBitmap(Utils.getBitmapFromExpansionFile(card.getImagePath(), 200, 200));
            } else {
                ((TextView) option).setText(card.getName());
            }
            option.setOnClickListener(v -> {
                // A wrong tap only dims that option; the round stays until the right card is
                // tapped.
                if (card.equals(target)) {
                    nextRound();
                } else {
                    v.setAlpha(WRONG_ALPHA);
                }
            });
        }
    }

    protected abstract int getBoardLayout();

    protected abstract void showRound();

    protected abstract void leaveGame();
}
