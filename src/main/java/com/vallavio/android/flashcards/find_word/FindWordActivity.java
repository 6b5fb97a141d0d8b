/*
 * Find-word game screen. Its last step opens SetsActivity with cardsets 4, the type the main menu
 * uses for this game, and with the page it was launched with.
 */
package com.vallavio.android.flashcards.find_word;

import android.content.Intent;

import com.vallavio.android.flashcards.listeners.OnChildFragmentReady;
import com.vallavio.android.flashcards.sets.SetsActivity;

/**
 * Find word game activity
 */

public class FindWordActivity extends AbstractFindWordActivity implements OnChildFragmentReady {

    @Override
    void showLastScreen() {
        // A failed wake lock release is swallowed, so the return to the sets list still happens.
        try {
            wakeLock.release();
        } catch (Exception e) {
        }
        navigationStart(3);
        Intent intent = new Intent(FindWordActivity.this, SetsActivity.class);
        intent.putExtra("cardsets", 4);
        intent.putExtra("page_number", getIntent().getIntExtra("page_number", 0));
        startActivity(intent);
        finish();
    }
}
