package com.vallavio.android.flashcards.main_menu.models;

/**
 * A card series tile of the main menu: a game tile with the count of sets and the series label.
 */
public class MenuCardSetItem extends MenuCardGameItem {
    /**
     * Held as text, so the caller formats the number; setText shows it as given.
     */
    private final String count;
    private final String series;

    public MenuCardSetItem(int icon, int colour, String title, String count, String series, Runnable action) {
        super(icon, colour, title, action);
        this.count = count;
        this.series = series;
    }

    public String getCount() {
        return count;
    }

    public String getSeries() {
        return series;
    }
}
