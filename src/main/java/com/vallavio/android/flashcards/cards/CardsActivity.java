/*
 * Card-viewing screen on AbstractCardsActivity: at the end it opens the sets list, it rebuilds the
 * pager from the starred set when a star is removed, and it ties pager swiping to scratch mode.
 */
package com.vallavio.android.flashcards.cards;

import android.content.Intent;
import android.os.Handler;

import com.vallavio.android.flashcards.StarsRepository;
import com.vallavio.android.flashcards.events.CardDeletedFromStarsEvent;
import com.vallavio.android.flashcards.events.ScratchModeEnabledEvent;
import com.vallavio.android.flashcards.sets.SetsActivity;
import com.squareup.otto.Subscribe;

public class CardsActivity extends AbstractCardsActivity {
    @Override
    boolean shouldRepeatCard() {
        return true;
    }

    @Override
    void showLastScreen() {
        navigationStart(3);
        Intent intent = new Intent(CardsActivity.this, SetsActivity.class);
        // Passes on the set type and the launch page number (0 if absent), so SetsActivity gets
        // what this screen was started with.
        intent.putExtra("cardsets", mSetType);
        intent.putExtra("page_number", getIntent().getIntExtra("page_number", 0));
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onStarCardRemoved(final CardDeletedFromStarsEvent event) {
        Handler handler = new Handler();
        // The reload runs 200 ms later. Detaching and reattaching the adapter makes the pager
        // rebuild its pages from the reloaded starred set, and the saved index is then restored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentPage = mPager.getCurrentItem();
                mPager.setAdapter(null);
                currentCardSet = StarsRepository.getInstance().getStarsCardSet();
                mPager.setAdapter(mPagerAdapter);
                mPager.setCurrentItem(currentPage);
                if (currentCardSet.getCards().size() == 0) {
                    showEmptyStarsDialog();
                }
            }
        }, 200);
    }

    @Subscribe
    public void onScratchEnabledEvent(ScratchModeEnabledEvent event) {
        if (event.isEnabled()) {
            // Swiping is off exactly while scratch mode is on.
            mPager.enableSwipe(false);
        } else {
            mPager.enableSwipe(true);
        }
    }
}
