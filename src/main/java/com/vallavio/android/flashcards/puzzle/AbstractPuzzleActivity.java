/*
 * Puzzle board. showRound cuts the current card's picture into GRID by GRID square bitmaps,
 * shuffles their places and draws them. onPieceTapped takes two taps, swaps those two places in
 * order, and then either redraws the board or moves to the next round once isSolved holds. The
 * pieces and order lists and selectedPlace carry state between these steps and are reset at the
 * start of each round.
 */
package com.vallavio.android.flashcards.puzzle;

import android.graphics.Bitmap;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.vallavio.android.flashcards.AbstractGameActivity;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puzzle: each card's picture is cut into a grid of pieces, shown shuffled; tapping two pieces
 * swaps them, and the next card comes when every piece is in its place.
 */
public abstract class AbstractPuzzleActivity extends AbstractGameActivity {

    private static final int GRID = 3;
    private static final int PICTURE_SIZE = 300;
    private static final float SELECTED_ALPHA = 0.5f;

    private final List<Bitmap> pieces = new ArrayList<>();
    // order.get(place) is the piece shown at that place.
    private final List<Integer> order = new ArrayList<>();
    private int selectedPlace = -1;

    @Override
    protected int getBoardLayout() {
        return R.layout.board_puzzle;
    }

    @Override
    protected void showRound() {
        Bitmap picture = Utils.getBitmapFromExpansionFile(cards.get(round).getImagePath(), PICTURE_SIZE, PICTURE_SIZE);
        // Pieces are square and cut from the top-left corner. For a 300 by 225 picture, size is
        // 75, so the rightmost 75 columns of pixels are left out.
        int size = Math.min(picture.getWidth(), picture.getHeight()) / GRID;
        pieces.clear();
        order.clear();
        for (int i = 0; i < GRID * GRID; i++) {
            // Piece i comes from row i / GRID and column i % GRID; with GRID 3, piece 5 starts at
            // x = 2 * size, y = 1 * size.
            pieces.add(Bitmap.createBitmap(picture, i % GRID * size, i / GRID * size, size, size));
            order.add(i);
        }
        // The loop shuffles again while the order is still the solved one, so a round never starts
        // already solved.
        while (isSolved()) {
            Collections.shuffle(order);
        }
        selectedPlace = -1;
        showPieces();
    }

    private void showPieces() {
        GridLayout grid = board.findViewById(R.id.puzzle_grid);
        grid.removeAllViews();
        grid.setColumnCount(GRID);
        for (int place = 0; place < order.size(); place++) {
            ImageView piece = new ImageView(this);
            piece.setImageBitmap(pieces.get(order.get(place)));
            piece.setTag(order.get(place));
            piece.setAlpha(place == selectedPlace ? SELECTED_ALPHA : 1f);
            final int tapped = place;
            piece.setOnClickListener(v -> onPieceTapped(tapped));
            grid.addView(piece);
        }
    }

    private void onPieceTapped(int place) {
        if (selectedPlace < 0) {
            selectedPlace = place;
            showPieces();
            return;
        }
        // Tapping the selected piece a second time swaps it with itself, which only clears the
        // selection.
        Collections.swap(order, selectedPlace, place);
        selectedPlace = -1;
        if (isSolved()) {
            nextRound();
        } else {
            showPieces();
        }
    }

    private boolean isSolved() {
        for (int place = 0; place < order.size(); place++) {
            if (order.get(place) != place) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void leaveGame() {
        showLastScreen();
    }

    abstract void showLastScreen();
}
