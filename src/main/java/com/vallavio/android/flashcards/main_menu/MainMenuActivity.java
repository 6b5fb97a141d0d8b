/*
 * Main menu that fills two RecyclerViews with card-set and game tiles, each of which calls
 * startSetsActivity with a fixed numeric type. It also runs a special-offer card whose texts,
 * colours and target come from remote config. checkAnyPurchase shows the card with an endless
 * pulse or hides it; it runs after setup, on each later resume and when either purchase response
 * event arrives. Tapping the card opens an alert whose Yes button, possibly behind a parental
 * gate, either opens a web link or starts an in-app purchase. The Otto subscription is kept
 * through onPause while a purchase is pending, so its response is not lost.
 */
package com.vallavio.android.flashcards.main_menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallavio.android.flashcards.FlashCardsApplication;
import com.vallavio.android.flashcards.PurchaseController;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.SharedPreferencesManager;
import com.vallavio.android.flashcards.events.BadPurchaseResponseEvent;
import com.vallavio.android.flashcards.events.SuccessPurchaseResponseEvent;
import com.vallavio.android.flashcards.main_menu.adapters.MenuGamesAdapter;
import com.vallavio.android.flashcards.main_menu.adapters.MenuSetsAdapter;
import com.vallavio.android.flashcards.main_menu.models.MenuCardGameItem;
import com.vallavio.android.flashcards.main_menu.models.MenuCardSetItem;
import com.vallavio.android.flashcards.parent_gate.ParentGateDialog;
import com.vallavio.android.flashcards.util.AnalyticsUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MainMenuActivity extends MainMenuAbstractActivity {

    /**
     * True while this activity is registered on the bus. It prevents a second register or an
     * unbalanced unregister, both of which Otto rejects with IllegalArgumentException.
     */
    private boolean busRegistered;
    /**
     * Set just before a purchase starts and cleared by either purchase response event. While it is
     * true, onPause keeps the bus registration.
     */
    private boolean purchaseFlowActive;
    /**
     * Alert title, message, button labels and payload, read once in setupProposalAlert. The
     * payload is either an http(s) link or a product id passed to PurchaseController.buy.
     */
    private String proposalAllertHeadStr;
    private String proposalAllertBodyStr;
    private String proposalAllertYesStr;
    private String proposalAllertNoStr;
    private String proposalAllertPayloadStr;

    private AppCompatTextView menuSpecialOfferTitle;
    private AppCompatTextView menuSpecialOfferDescription;
    private AppCompatTextView menuSpecialOfferButtonGet;
    private AppCompatImageView menuSpecialOfferBackground;

    @Override
    protected void onPause() {
        super.onPause();
        // Keeping the subscription during a purchase lets the success or failure event reach this
        // screen even if the purchase flow pauses it.
        if (!purchaseFlowActive) {
            FlashCardsApplication.getInstance().getBus().unregister(this);
            busRegistered = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers only when no registration was kept, which happens when the screen resumes
        // after a pause during a purchase.
        if (!busRegistered) {
            FlashCardsApplication.getInstance().getBus().register(this);
            busRegistered = true;
        }
        // isFirstVisit is inherited. On later resumes the offer visibility is worked out again
        // from the current remote settings and purchases.
        if (!isFirstVisit) {
            checkAnyPurchase();
            System.gc();
        }
    }

    @Subscribe
    public void onSuccessPurchaseResponseEvent(SuccessPurchaseResponseEvent event) {
        // Both outcomes only re-check the offer and end the purchase flow, so the next onPause
        // unregisters as usual.
        refreshViews();
        purchaseFlowActive = false;
    }

    @Subscribe
    public void onBadPurchaseResponseEvent(BadPurchaseResponseEvent event) {
        // The failure code in the event is not read here.
        refreshViews();
        purchaseFlowActive = false;
    }

    @Override
    public void initViews() {
        super.initViews();
        showTutorial();
        checkReview();
    }


    private void setupProposalAlert() {
        // Cached in fields because showproposalAllert and openWebOrStartPurchase read them later,
        // on click.
        proposalAllertHeadStr = FlashCardsApplication.getInstance().remoteConfigGetString(R.string.menu_special_offer_alert_title);
        proposalAllertBodyStr = FlashCardsApplication.getInstance().remoteConfigGetString(R.string.menu_special_offer_alert_body);
        proposalAllertYesStr = FlashCardsApplication.getInstance().remoteConfigGetString(R.string.menu_special_offer_alert_button_yes);
        proposalAllertNoStr = FlashCardsApplication.getInstance().remoteConfigGetString(R.string.menu_special_offer_alert_button_no);
        proposalAllertPayloadStr = FlashCardsApplication.getInstance().remoteConfigGetString(R.string.menu_special_offer_alert_link);
        // Sets the card's first visibility once its strings are loaded.
        checkAnyPurchase();
    }

    @Override
    public void checkReview() {
        // A review is requested only on API 21 and later, only when the launching intent has
        // IS_RETURN true (a missing extra counts as false), and only when the preferences say it
        // is time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getIntent().getBooleanExtra("IS_RETURN", false)) {
                if (SharedPreferencesManager.getInstance().isTimeToReviewApp()) {
                    requestReview();
                }
            }
        }
    }

    @Override
    public void initProposition() {
        menuSpecialOfferTitle = imageProposition.findViewById(R.id.tvOffer);
        menuSpecialOfferDescription = imageProposition.findViewById(R.id.tvOfferDetails);
        menuSpecialOfferButtonGet = imageProposition.findViewById(R.id.btnGetOffer);
        menuSpecialOfferBackground = imageProposition.findViewById(R.id.offer_background);
        // One remote flag picks both the background drawable and the button text colour, so the
        // two always switch together.
        menuSpecialOfferBackground.setImageResource(
                FlashCardsApplication.getInstance().isRemoteConfigBlueColorThemeSpecialOffer() ?
                        R.drawable.ic_offer_background_style2 : R.drawable.ic_offer_background);

        menuSpecialOfferTitle.setText(
                FlashCardsApplication.getInstance().remoteConfigGetString(R.string.menu_special_offer));
        menuSpecialOfferDescription.setText(
                FlashCardsApplication.getInstance().remoteConfigGetString(R.string.menu_special_offer_description));
        menuSpecialOfferButtonGet.setText(
                FlashCardsApplication.getInstance().remoteConfigGetString(R.string.menu_special_offer_button_get));
        menuSpecialOfferButtonGet.setTextColor(
                getResources().getColor(
                        FlashCardsApplication.getInstance().isRemoteConfigBlueColorThemeSpecialOffer() ?
                                R.color.offer_color_style2 : R.color.offer_color));

        setupProposalAlert();
        // A tap only opens the confirmation alert; nothing is bought or opened until Yes is
        // pressed.
        imageProposition.setOnClickListener(view -> showproposalAllert());

        // Below API 21, CardView pads its content away from the rounded corners; turning that off
        // lets the content fill the card.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imageProposition.setPreventCornerOverlap(false);
        }
    }

    @Override
    public void initSetsView() {
        RecyclerView rvSets = findViewById(R.id.rvSets);

        // Set types sent from this list: 0 for the first set and 1 for the second; the slideshow
        // button below sends 6.
        List<MenuCardSetItem> items = new ArrayList<MenuCardSetItem>();
        items.add(new MenuCardSetItem(
                R.drawable.ic_menu_first_set,
                ContextCompat.getColor(this, R.color.first_set_bg),
                getString(R.string.first_set),
                getString(R.string.first_set_count),
                getString(R.string.series),
                () -> {
                    startSetsActivity(0);
                }));

        items.add(new MenuCardSetItem(
                R.drawable.ic_menu_second_set,
                ContextCompat.getColor(this, R.color.second_set_bg),
                getString(R.string.second_set),
                getString(R.string.second_set_count),
                getString(R.string.series),
                () -> {
                    startSetsActivity(1);
                }));

        MenuSetsAdapter menuSetsAdapter = new MenuSetsAdapter(items);
        rvSets.setAdapter(menuSetsAdapter);
        setLayoutManager(rvSets);

        CardView slideshowLayout = findViewById(R.id.slideshowButton);
        slideshowLayout.setOnClickListener(view -> startSetsActivity(6));

    }
    @Override
    public void initGamesView() {
        RecyclerView rvGames = findViewById(R.id.rvGames);

        // Game types: 3 for find card, 4 for find word, 5 for puzzle and 2 for languages.
        // FindCardActivity and FindWordActivity send the same 3 and 4 back as cardsets when they
        // return to SetsActivity.
        List<MenuCardGameItem> items = new ArrayList<MenuCardGameItem>();
        items.add(new MenuCardGameItem(
                R.drawable.ic_menu_find_image,
                ContextCompat.getColor(this, R.color.find_image_bg),
                getString(R.string.game_find_card),
                () -> startSetsActivity(3)));

        items.add(new MenuCardGameItem(
                R.drawable.ic_menu_find_word,
                ContextCompat.getColor(this, R.color.find_word_bg),
                getString(R.string.game_find_word),
                () -> startSetsActivity(4)));

        items.add(new MenuCardGameItem(
                R.drawable.ic_menu_puzzle,
                ContextCompat.getColor(this, R.color.puzzle_bg),
                getString(R.string.game_puzzle),
                () -> startSetsActivity(5)));

        items.add(new MenuCardGameItem(
                R.drawable.ic_menu_languages,
                ContextCompat.getColor(this, R.color.languages_bg),
                getString(R.string.study_languages),
                () -> startSetsActivity(2)));

        MenuGamesAdapter menuGamesAdapter = new MenuGamesAdapter(items);
        // Tells the list that its own size does not depend on its contents. Only the games list
        // sets this.
        rvGames.setHasFixedSize(true);
        rvGames.setAdapter(menuGamesAdapter);
        setLayoutManager(rvGames);

    }

    private void refreshViews() {
        // Called from bus handlers; an exception from the check is logged, not thrown out of event
        // delivery.
        try {
            checkAnyPurchase();
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    public void showproposalAllert() {

        AlertDialog alertDialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(proposalAllertHeadStr)
                .setMessage(proposalAllertBodyStr)
                .setPositiveButton(proposalAllertYesStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // A remote flag decides whether the parental gate stands in front of the
                        // action. With the gate, the action runs only from the gate's callback.
                        if (FlashCardsApplication.getInstance().isRemoteSettingsShowParentalGateInSpecialOfferAlert()) {
                            ParentGateDialog parentGateDialog = new ParentGateDialog(() -> {
                                openWebOrStartPurchase();
                                // The callback is a Kotlin function type, so it has to return
                                // Unit.INSTANCE.
                                return Unit.INSTANCE;
                            });
                            parentGateDialog.show(getSupportFragmentManager(), "Parental gate");
                        } else {
                            openWebOrStartPurchase();
                        }

                    }
                })
                .setNegativeButton(proposalAllertNoStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No closes the dialog and does nothing else.
                        dialog.cancel();

                    }
                });

        alertDialog = builder.create();
        alertDialog.show();
    }

    private void openWebOrStartPurchase() {
        if (proposalAllertPayloadStr.startsWith("http://") ||
                proposalAllertPayloadStr.startsWith("https://")) {
            // Starting the view intent can fail, for example with ActivityNotFoundException when
            // no app handles it; the error is only logged.
            try {
                Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                openURL.setData(Uri.parse(proposalAllertPayloadStr));
                startActivity(openURL);
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        } else {
            // Set before buy so that a pause caused by the purchase keeps the bus registration.
            // Only the two response events clear it.
            purchaseFlowActive = true;
            AnalyticsUtil.getInstance().logPurchaseClick("promo");
            PurchaseController.getInstance().buy(this, proposalAllertPayloadStr);
        }
    }

    private void checkAnyPurchase() {
        // The menu-offer setting is checked first and hides the card outright when off. Otherwise
        // the card hides only if hide-after-purchase is on and some purchase exists. Example:
        // offer on, hide-after-purchase on and no purchase shows the card; after a purchase, the
        // next check hides it.
        if (!FlashCardsApplication.getInstance().isRemoteSettingsShowSpecialOfferInMainMenu()) {
            hideProposition();
            return;
        }
        if (FlashCardsApplication.getInstance().isRemoteConfigHideSpecialOfferAfterInApp() &&
                PurchaseController.getInstance().isAnyPurchasePresent()) {
            hideProposition();
        } else {
            showProposition();
        }
    }

    private void hideProposition() {
        // Does nothing while imageProposition is null. clearAnimation stops the endless pulse so
        // it does not keep running on the hidden card.
        if (imageProposition != null) {
            imageProposition.clearAnimation();
            imageProposition.setVisibility(View.GONE);
        }
    }

    private void showProposition() {
        if (imageProposition == null) {
            return;
        }
        // Each call restarts the pulse from scratch, because calls come from setup, resumes and
        // bus events.
        imageProposition.clearAnimation();
        imageProposition.setVisibility(View.VISIBLE);
        // Scales from 100% to 110% on both axes around the card's centre, with pivots at 0.5
        // relative to itself.
        ScaleAnimation grow = new ScaleAnimation(
                1, 1.1f, 1, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each leg takes 500 ms and the first starts after 1000 ms. REVERSE with INFINITE repeats
        // makes the card grow and shrink back without end.
        grow.setDuration(500);
        grow.setStartOffset(1000);
        grow.setFillAfter(true);
        grow.setRepeatMode(Animation.REVERSE);
        grow.setRepeatCount(Animation.INFINITE);
        grow.setAnimationListener(new Animation.AnimationListener() {
            // counter starts at 1, so the repeats set offsets of 0, 2000, 0, 2000 ms and so on:
            // the shrink follows the grow directly, and the next grow waits 2000 ms.
            int counter = 1;
            int startOffset = 2000;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            // Pause only before every second repeat, so the pulse grows and shrinks back before waiting
            @Override
            public void onAnimationRepeat(Animation animation) {
                animation.setStartOffset(counter++ % 2 == 0 ? startOffset : 0);
            }
        });
        imageProposition.startAnimation(grow);

    }
}
