package com.vallavio.android.flashcards;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the card set grid, from the screen's metrics: a column for each 150dp of width, square
 * set images, and as many rows as fit under the top bar with each set's name below its image.
 */
public class DrawHelper {
    private static final int COLUMN_WIDTH_DP = 150;
    private static final int MARGIN_DP = 8;
    private static final int TOP_BAR_DP = 64;
    private static final int NAME_HEIGHT_DP = 40;

    private final DisplayMetrics metrics;

    public DrawHelper(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getCardSetColumns() {
        // At least two columns. At 360dp wide that gives 2; at 600dp it gives 4.
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / COLUMN_WIDTH_DP));
    }

    public int getCardSetRows() {
        int available = metrics.heightPixels - dp(TOP_BAR_DP);
        // Never fewer than one row, even if one image and name do not fit.
        return Math.max(1, available / (getCardSetImageHeight() + dp(NAME_HEIGHT_DP)));
    }

    public int getCardSetImageWidth() {
        // For example, 1080px at density 3 with 2 columns: 540 - 2 * 24 = 492px.
        return metrics.widthPixels / getCardSetColumns() - 2 * dp(MARGIN_DP);
    }

    public int getCardSetImageHeight() {
        return getCardSetImageWidth();
    }

    private int dp(int value) {
        return (int) (value * metrics.density);
    }
}
