package com.vallavio.android.flashcards.main_menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallavio.android.flashcards.MusicAbstractActivity;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.sets.SetsActivity;
import com.vallavio.android.flashcards.tutorial.TutorialFragment;
import com.vallavio.android.flashcards.util.TutorialUtils;

/**
 * Main menu screen: binds the layout and opens the sets screen for a list; the subclass fills the
 * offer banner, the series and the games.
 */
public abstract class MainMenuAbstractActivity extends MusicAbstractActivity {

    /**
     * Tiles per row of every grid given to setLayoutManager.
     */
    private static final int MENU_COLUMNS = 2;

    /**
     * True only until the first pause, which clears it.
     */
    protected boolean isFirstVisit = true;
    protected CardView imageProposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every later onResume is a return to the menu.
        isFirstVisit = false;
    }

    /**
     * The offer card is looked up before initProposition, which fills it.
     */
    public void initViews() {
        imageProposition = findViewById(R.id.offer_card);
        initProposition();
        initSetsView();
        initGamesView();
    }

    /**
     * Shows the tutorial on the first start, and again once its version changes.
     */
    public void showTutorial() {
        // Either flag shows the tutorial; both cases use the same images and tag.
        if (TutorialUtils.isTutorialVisible(this) || TutorialUtils.isTutorialUpdateVisible(this)) {
            TutorialFragment.newInstance(R.array.tutorial_images).show(getSupportFragmentManager(), "tutorial");
        }
    }

    /**
     * Opens the app's store page for a review.
     */
    public void requestReview() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app on the device: nothing to ask for.
        }
    }

    /**
     * setType is sent as the "cardsets" extra, which the sets screen reads as its list type.
     */
    public void startSetsActivity(int setType) {
        navigationStart(1);
        Intent intent = new Intent(this, SetsActivity.class);
        intent.putExtra("cardsets", setType);
        startActivity(intent);
    }

    public void setLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, MENU_COLUMNS));
    }

    public abstract void checkReview();

    public abstract void initProposition();

    public abstract void initSetsView();

    public abstract void initGamesView();
}
