/*
 * A child fragment holding a game's board: it inflates the layout id passed in its arguments and
 * calls back the hosting activity once that view exists.
 */
package com.vallavio.android.flashcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vallavio.android.flashcards.listeners.OnChildFragmentReady;

/**
 * A game's board: inflates the layout it is given and tells its activity once the views exist.
 */
public class GameBoardFragment extends Fragment {

    /**
     * The layout id goes into the arguments bundle rather than a field, because the framework
     * rebuilds fragments from their arguments after re-creation.
     */
    static GameBoardFragment newInstance(int layout) {
        Bundle arguments = new Bundle();
        arguments.putInt("layout", layout);
        GameBoardFragment fragment = new GameBoardFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt("layout"), container, false);
    }

    /**
     * The host activity must implement OnChildFragmentReady, or the cast throws
     * ClassCastException; calling it here means the board's views already exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((OnChildFragmentReady) requireActivity()).onChildFragmentReady(this);
    }
}
