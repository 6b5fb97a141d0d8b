/*
 * Shows cards in a pager, one page each, from one of three sources chosen by the intent: the
 * starred cards when the card position is STARRED_SET, all cards of the chosen sets when a
 * chosen-sets array is present, or else the set at the given set position. Each page carries the
 * picture, the name, a star toggle that writes to the starred cards and a scratch-layer toggle. In
 * slideshow mode a handler turns the page every four seconds, but only between resume and pause,
 * which also bound the bus registration. Subclasses decide whether paging wraps after the last
 * card and what the last screen is.
 */
package com.vallavio.android.flashcards.cards;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.vallavio.android.flashcards.FlashCardsApplication;
import com.vallavio.android.flashcards.MusicAbstractActivity;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.StarsRepository;
import com.vallavio.android.flashcards.events.CardDeletedFromStarsEvent;
import com.vallavio.android.flashcards.events.ScratchModeEnabledEvent;
import com.vallavio.android.flashcards.model.Card;
import com.vallavio.android.flashcards.model.CardSet;
import com.vallavio.android.flashcards.sets.AbstractSetsActivity;
import com.vallavio.android.flashcards.util.FeatureParams;
import com.vallavio.android.flashcards.util.TextViewUtils;
import com.vallavio.android.flashcards.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Card viewer: one page per card of the set, the starred set (card position -100) or, for the
 * slideshow, the chosen sets, which then advance by themselves.
 */
public abstract class AbstractCardsActivity extends MusicAbstractActivity {

    /**
     * Passed as the card position to ask for the starred cards; being negative, it can never be a
     * real page index.
     */
    public static final int STARRED_SET = -100;
    private static final long SLIDESHOW_DELAY_MS = 4000;

    /**
     * The cardsets extra, which picks the group of sets that the data manager returns.
     */
    protected int mSetType;
    protected CardsViewPager mPager;
    protected PagerAdapter mPagerAdapter;
    protected CardSet currentCardSet;

    private boolean starredSetShown;
    private boolean slideshow;
    /**
     * Created on the main thread, so slideshow steps run there and may touch the pager.
     */
    private final Handler slideshowHandler = new Handler();
    /**
     * Each step posts itself again, so the single post in onResume starts a loop that keeps going
     * until onPause removes it.
     */
    private final Runnable slideshowStep = new Runnable() {
        @Override
        public void run() {
            showNextCard();
            slideshowHandler.postDelayed(this, SLIDESHOW_DELAY_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        mSetType = getIntent().getIntExtra("cardsets", 0);
        int cardPosition = getIntent().getIntExtra("com.vallavio.android.flashcards.ACTIVE_CARD_POSITION", 0);
        int setPosition = getIntent().getIntExtra("com.vallavio.android.flashcards.ACTIVE_SET_POSITION", 0);
        int[] chosenSets = getIntent().getIntArrayExtra(AbstractSetsActivity.EXTRA_SELECTED_SETS);
        List<CardSet> cardSets = FlashCardsApplication.getInstance().getExpansionFileInfoManager().getGameCardSet(mSetType);
        // The starred check comes first, so the starred cards win even when a chosen-sets array is
        // also present.
        starredSetShown = cardPosition == STARRED_SET;
        slideshow = chosenSets != null;
        if (starredSetShown) {
            currentCardSet = StarsRepository.getInstance().getStarsCardSet();
        } else if (slideshow) {
            // Sets are joined in the order chosen, and a card found in two chosen sets appears
            // twice.
            List<Card> cards = new ArrayList<>();
            for (int position : chosenSets) {
                cards.addAll(cardSets.get(position).getCards());
            }
            currentCardSet = new CardSet(getString(R.string.slideshow), null, null, cards);
        } else {
            currentCardSet = cardSets.get(setPosition);
        }
        mPager = findViewById(R.id.pager);
        mPagerAdapter = new CardsPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        // Clamps the sentinel to the first page; for example STARRED_SET, -100, gives page 0.
        mPager.setCurrentItem(Math.max(cardPosition, 0));
        findViewById(R.id.btn_back).setOnClickListener(v -> showLastScreen());
        findViewById(R.id.btn_next).setOnClickListener(v -> showNextCard());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the two calls paired, as the bus
        // rejects unregistering an object that is not registered.
        FlashCardsApplication.getInstance().getBus().register(this);
        if (slideshow) {
            // The first step comes a full delay after resume, so the current card stays for four
            // seconds before the first turn.
            slideshowHandler.postDelayed(slideshowStep, SLIDESHOW_DELAY_MS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending step ends the loop; otherwise pages would keep turning while the
        // screen is hidden.
        slideshowHandler.removeCallbacks(slideshowStep);
        FlashCardsApplication.getInstance().getBus().unregister(this);
    }

    @Override
    public void onBackPressed() {
        showLastScreen();
    }

    /**
     * Moves to the next card; after the last one, back to the first or to the last screen.
     */
    private void showNextCard() {
        // With five cards and page 4 showing, next is 5, which is not below the count of 5, so the
        // pager either wraps to page 0 or leaves; an empty set takes the same path.
        int next = mPager.getCurrentItem() + 1;
        if (next < mPagerAdapter.getCount()) {
            mPager.setCurrentItem(next);
        } else if (shouldRepeatCard()) {
            mPager.setCurrentItem(0);
        } else {
            showLastScreen();
        }
    }

    protected void showEmptyStarsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_starred_cards)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> showLastScreen())
                .show();
    }

    /**
     * These are package-private, so subclasses must live in this package to implement them.
     */
    abstract boolean shouldRepeatCard();

    abstract void showLastScreen();

    private class CardsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return currentCardSet.getCards().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to drop and rebuild every page whenever
            // notifyDataSetChanged is called, instead of keeping pages it already built.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Card card = currentCardSet.getCards().get(position);
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_card, container, false);
            ((ImageView) page.findViewById(R.id.card_image)).setImageBitmap(
                    Utils.getBitmapFromExpansionFile(card.getImagePath(), 480, 480));
            TextView name = page.findViewById(R.id.card_name);
            TextViewUtils.setFont(name, "calibri");
            name.setText(card.getName());

            ImageView star = page.findViewById(R.id.card_star);
            // The flag only hides the star; its click listener is still attached below.
            star.setVisibility(FeatureParams.IS_FAVORITES_ENABLED ? View.VISIBLE : View.GONE);
            showStar(star, card);
            star.setOnClickListener(v -> {
                StarsRepository stars = StarsRepository.getInstance();
                // The stored state is read at tap time, so the tap flips what is saved even if the
                // icon were stale; the deletion event is posted only while the starred cards are
                // on screen.
                if (stars.isStarred(card)) {
                    stars.removeCard(card);
                    if (starredSetShown) {
                        FlashCardsApplication.getInstance().getBus().post(new CardDeletedFromStarsEvent());
                    }
                } else {
                    stars.addCard(card);
                }
                showStar(star, card);
            });

            View scratch = page.findViewById(R.id.card_scratch);
            page.findViewById(R.id.card_scratch_toggle).setOnClickListener(v -> {
                // The new state is the opposite of what is shown: a hidden layer becomes visible
                // and the event carries true.
                boolean enabled = scratch.getVisibility() != View.VISIBLE;
                scratch.setVisibility(enabled ? View.VISIBLE : View.GONE);
                FlashCardsApplication.getInstance().getBus().post(new ScratchModeEnabledEvent(enabled));
            });
            // The pager needs the adapter to add the page to the container itself and to return an
            // object that isViewFromObject matches; the page view serves as both.
            container.addView(page);
            return page;
        }

        private void showStar(ImageView star, Card card) {
            boolean starred = StarsRepository.getInstance().isStarred(card);
            star.setImageResource(starred ? R.drawable.featured : R.drawable.star_off);
            star.setContentDescription(getString(starred ? R.string.starred : R.string.not_starred));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
