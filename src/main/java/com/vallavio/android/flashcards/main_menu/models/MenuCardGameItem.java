package com.vallavio.android.flashcards.main_menu.models;

/**
 * A game tile of the main menu: icon, colour, title and the action run on a tap.
 */
public class MenuCardGameItem {
    /**
     * icon is a drawable resource id and colour a colour int, as the adapter uses them.
     */
    private final int icon;
    private final int colour;
    private final String title;
    /**
     * Run on the main thread when the tile is tapped.
     */
    private final Runnable action;

    public MenuCardGameItem(int icon, int colour, String title, Runnable action) {
        this.icon = icon;
        this.colour = colour;
        this.title = title;
        this.action = action;
    }

    public int getIcon() {
        return icon;
    }

    public int getColour() {
        return colour;
    }

    public String getTitle() {
        return title;
    }

    public Runnable getAction() {
        return action;
    }
}
