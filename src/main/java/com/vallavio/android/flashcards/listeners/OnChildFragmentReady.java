package com.vallavio.android.flashcards.listeners;

import androidx.fragment.app.Fragment;

/**
 * Implemented by an activity whose child fragment calls it once the fragment's views exist.
 */
public interface OnChildFragmentReady {
    /**
     * Called with the fragment itself once its views exist, so the activity can reach them.
     */
    void onChildFragmentReady(Fragment fragment);
}
