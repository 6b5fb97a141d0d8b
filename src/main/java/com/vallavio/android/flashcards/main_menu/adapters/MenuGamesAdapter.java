/*
 * Binds a list of menu tiles to a RecyclerView grid. onCreateViewHolder inflates one item_menu
 * tile per holder, and onBindViewHolder copies the item at the bound position into the card
 * colour, icon and title, then sets a click listener that runs that item's action. The holder also
 * finds a count view and a series view, which this class leaves untouched and MenuSetsAdapter
 * fills after calling the base bind.
 */
package com.vallavio.android.flashcards.main_menu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.main_menu.models.MenuCardGameItem;

import java.util.List;

/**
 * Shows the main menu's tiles: each item's icon, colour and title; a tap runs its action.
 */
public class MenuGamesAdapter extends RecyclerView.Adapter<MenuGamesAdapter.ViewHolder> {

    /**
     * The list is held as passed in, and the wildcard lets MenuSetsAdapter hand over its List of
     * MenuCardSetItem.
     */
    private final List<? extends MenuCardGameItem> items;

    public MenuGamesAdapter(List<? extends MenuCardGameItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuCardGameItem item = items.get(position);
        holder.card.setCardBackgroundColor(item.getColour());
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        // The listener is set again on every bind, so a recycled holder runs the action of the
        // item it now shows and not the one it showed before.
        holder.itemView.setOnClickListener(v -> item.getAction().run());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final ImageView icon;
        final TextView title;
        final TextView count;
        final TextView series;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast only works while the root of item_menu is a CardView; any other root makes
            // the holder constructor throw ClassCastException.
            card = (CardView) itemView;
            icon = itemView.findViewById(R.id.menu_item_icon);
            title = itemView.findViewById(R.id.menu_item_title);
            count = itemView.findViewById(R.id.menu_item_count);
            series = itemView.findViewById(R.id.menu_item_series);
        }
    }
}
