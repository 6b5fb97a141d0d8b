package com.vallavio.android.flashcards.main_menu.adapters;

import android.view.View;

import com.vallavio.android.flashcards.main_menu.models.MenuCardSetItem;

import java.util.List;

/**
 * Shows the card series tiles: a game tile with the count of sets and the series label.
 */
public class MenuSetsAdapter extends MenuGamesAdapter {

    /**
     * This is the same list the base holds, kept with its own type so count and series can be
     * read.
     */
    private final List<MenuCardSetItem> items;

    public MenuSetsAdapter(List<MenuCardSetItem> items) {
        super(items);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base binds colour, icon, title and the tap first; this adds the two labels.
        super.onBindViewHolder(holder, position);
        holder.count.setVisibility(View.VISIBLE);
        holder.count.setText(items.get(position).getCount());
        holder.series.setVisibility(View.VISIBLE);
        holder.series.setText(items.get(position).getSeries());
    }
}
