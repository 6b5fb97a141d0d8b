/*
 * Screen listing the card sets for the list type given in the "cardsets" extra, paged by a
 * ViewPager whose page size comes from DrawHelper's rows and columns. onCreate clears every set's
 * selection and shows a disabled start button only for types 3 and up. showCards and startGame
 * leave for the card viewer or a game, passing on the list type, the current page and the chosen
 * positions, and then finish this screen. Back returns to the main menu.
 */
package com.vallavio.android.flashcards.sets;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallavio.android.flashcards.DrawHelper;
import com.vallavio.android.flashcards.FlashCardsApplication;
import com.vallavio.android.flashcards.MusicAbstractActivity;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.StarsRepository;
import com.vallavio.android.flashcards.cards.CardsActivity;
import com.vallavio.android.flashcards.events.CardSetClickedEvent;
import com.vallavio.android.flashcards.find_card.FindCardActivity;
import com.vallavio.android.flashcards.find_word.FindWordActivity;
import com.vallavio.android.flashcards.main_menu.MainMenuActivity;
import com.vallavio.android.flashcards.model.CardSet;
import com.vallavio.android.flashcards.puzzle.PuzzleActivity;
import com.vallavio.android.flashcards.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Card sets of one list ("cardsets": 0 and 1 the series, 2 study languages, 3 find card, 4 find
 * word, 5 puzzle, 6 slideshow) in pages of a grid; types 3 to 6 choose sets for the start button.
 */
public abstract class AbstractSetsActivity extends MusicAbstractActivity {

    /**
     * Key for the int array of chosen set positions handed to the next screen.
     */
    public static final String EXTRA_SELECTED_SETS = "selected_sets";

    protected View mTopView;
    protected boolean isBusRegistered;
    protected int mSetType;
    protected View startButton;
    protected List<Integer> selectedGameSets = new ArrayList<>();
    protected StarsRepository starsRepository = StarsRepository.getInstance();
    protected ViewPager mPager;
    private DrawHelper drawHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sets);
        // When the extra is missing, the type defaults to 0, the first series.
        mSetType = getIntent().getIntExtra("cardsets", 0);
        // The selection is kept on the CardSet objects themselves, so it is cleared here to start
        // each visit with nothing chosen.
        for (CardSet cardSet : getCardSets()) {
            cardSet.setCardSelection(false);
        }
        mTopView = findViewById(R.id.top_view);
        startButton = findViewById(R.id.start_button);
        startButton.setVisibility(mSetType >= 3 ? View.VISIBLE : View.GONE);
        startButton.setEnabled(false);
        startButton.setOnClickListener(v -> startGame());
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        drawHelper = new DrawHelper(this);
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new SetsPagerAdapter(getSupportFragmentManager()));
        mPager.setCurrentItem(getIntent().getIntExtra("page_number", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag stops a later onResume from registering the same activity on the bus a second
        // time.
        if (!isBusRegistered) {
            FlashCardsApplication.getInstance().getBus().register(this);
            isBusRegistered = true;
        }
    }

    @Override
    public void onBackPressed() {
        navigationStart(0);
        Intent intent = new Intent(this, MainMenuActivity.class);
        // CLEAR_TOP together with finish goes back to a running main menu rather than stacking a
        // new one on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IS_RETURN", true);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the pages, so locks and the pre-purchase look follow the current state.
     */
    public void notifyAdapterChanges() {
        mPager.getAdapter().notifyDataSetChanged();
    }

    public List<CardSet> getCardSets() {
        return FlashCardsApplication.getInstance().getExpansionFileInfoManager().getGameCardSet(mSetType);
    }

    /**
     * Opens the card viewer on the set at this position, or on the chosen sets for a slideshow; a
     * set with a link opens the link in a browser instead.
     */
    public void showCards(int position, boolean slideshow) {
        String link = getCardSets().get(position).getmLink();
        // A non-null link takes precedence over slideshow: the browser opens, and no navigation
        // call or finish follows.
        if (link != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            return;
        }
        navigationStart(2);
        Intent intent = new Intent(this, CardsActivity.class);
        intent.putExtra("com.vallavio.android.flashcards.ACTIVE_SET_POSITION", position);
        intent.putExtra("com.vallavio.android.flashcards.ACTIVE_CARD_POSITION", 0);
        if (slideshow) {
            intent.putExtra(EXTRA_SELECTED_SETS, getSelectedSets());
        }
        startWithList(intent);
    }

    private void startGame() {
        AnalyticsUtil.getInstance().logGameStart(mSetType);
        // The slideshow opens at the first chosen set and sends all chosen positions. An empty
        // selection throws IndexOutOfBoundsException here, so the start button has to stay
        // disabled until a set is chosen.
        if (mSetType == 6) {
            showCards(selectedGameSets.get(0), true);
            return;
        }
        navigationStart(2);
        // Type 3 opens find card and type 4 opens find word. Type 5 is the only other type with a
        // start button that reaches this line, and it opens the puzzle.
        Class<?> game = mSetType == 3 ? FindCardActivity.class
                : mSetType == 4 ? FindWordActivity.class : PuzzleActivity.class;
        Intent intent = new Intent(this, game);
        intent.putExtra(EXTRA_SELECTED_SETS, getSelectedSets());
        startWithList(intent);
    }

    private void startWithList(Intent intent) {
        // These are the same extras that onCreate reads, so passing them along keeps the list type
        // and the page number.
        intent.putExtra("cardsets", mSetType);
        intent.putExtra("page_number", mPager.getCurrentItem());
        startActivity(intent);
        finish();
    }

    private int[] getSelectedSets() {
        int[] sets = new int[selectedGameSets.size()];
        for (int i = 0; i < sets.length; i++) {
            sets[i] = selectedGameSets.get(i);
        }
        return sets;
    }

    private int getSetsPerPage() {
        // A page holds rows times columns places; for example, 3 rows by 4 columns give 12.
        return drawHelper.getCardSetRows() * drawHelper.getCardSetColumns();
    }

    abstract int getFreeCardsCount();

    public abstract void onCardSetClicked(CardSetClickedEvent event);

    /**
     * Pages of the grid; the starred set, shown for the two series when stars exist, takes the
     * first place of the first page.
     */
    private class SetsPagerAdapter extends FragmentStatePagerAdapter {

        SetsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // The extra starred place exists only for types 0 and 1, and only when at least one
            // card is starred.
            boolean stars = !starsRepository.isStarsEmpty() && (mSetType == 0 || mSetType == 1);
            int places = getCardSets().size() + (stars ? 1 : 0);
            // This is ceiling division: 13 places at 12 per page give (13 + 11) / 12 = 2 pages,
            // and no sets with no stars give 0 pages.
            return (places + getSetsPerPage() - 1) / getSetsPerPage();
        }

        @Override
        public Fragment getItem(int page) {
            int perPage = getSetsPerPage();
            Bundle arguments = new Bundle();
            // The range is inclusive and counts places rather than set indexes; with 12 per page,
            // page 1 covers places 12 to 23, and the last page's range can end past the last
            // place.
            arguments.putIntArray("cardsets_range", new int[]{page * perPage, page * perPage + perPage - 1});
            arguments.putInt("cardsets", mSetType);
            arguments.putInt("raw", drawHelper.getCardSetRows());
            arguments.putInt("column", drawHelper.getCardSetColumns());
            Fragment fragment = new SetsPageFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged recreate every page instead of
            // keeping the old fragments.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
