/*
 * Ends the puzzle flow by releasing the wake lock, calling navigationStart(3), then opening
 * SetsActivity with cardset type 5 and the incoming page number before finishing.
 */
package com.vallavio.android.flashcards.puzzle;

import android.content.Intent;

import com.vallavio.android.flashcards.listeners.OnChildFragmentReady;
import com.vallavio.android.flashcards.sets.SetsActivity;

public class PuzzleActivity extends AbstractPuzzleActivity implements OnChildFragmentReady {

    @Override
    void showLastScreen() {
        try {
            // Any exception from release is swallowed so the navigation below still runs.
            wakeLock.release();
        } catch (Exception e) { // ignored
        }

        navigationStart(3);

        Intent intent = new Intent(this, SetsActivity.class);
        intent.putExtra("cardsets", 5);
        intent.putExtra("page_number", getIntent().getIntExtra("page_number", 0));
        startActivity(intent);
        finish();
    }
}
