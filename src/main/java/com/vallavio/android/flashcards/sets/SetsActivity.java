/*
 * Shows the card sets of one set type and turns bus events for clicking, selecting and unselecting
 * a set into either opening that set or starting the purchase flow. Sets that are free or owned go
 * to showCards, or to CardsActivity for the stars set. Any other set goes to buyAllWithDelay,
 * optionally behind a parental gate. buyAllWithDelay marks the screen pre-purchase and, after a
 * delay, purchaseAll loads product details if needed, then opens PurchaseActivity and finishes.
 * The prePurchase flag decides whether the top view is clickable, and purchaseFlowActive decides
 * whether onPause leaves the bus registration in place.
 */
package com.vallavio.android.flashcards.sets;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.vallavio.android.flashcards.FlashCardsApplication;
import com.vallavio.android.flashcards.PurchaseController;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.cards.AbstractCardsActivity;
import com.vallavio.android.flashcards.cards.CardsActivity;
import com.vallavio.android.flashcards.events.CardSetClickedEvent;
import com.vallavio.android.flashcards.events.CardSetSelectedEvent;
import com.vallavio.android.flashcards.events.CardSetUnselectedEvent;
import com.vallavio.android.flashcards.parent_gate.ParentGateDialog;
import com.vallavio.android.flashcards.purchase.PurchaseActivity;
import com.vallavio.android.flashcards.util.AnalyticsUtil;
import com.vallavio.android.flashcards.util.Utils;
import com.squareup.otto.Subscribe;

import kotlin.Unit;

public class SetsActivity extends AbstractSetsActivity {

    /**
     * Replaced by a new dialog each time runWaitDialog shows one, and set to null once product
     * details load successfully.
     */
    private ProgressDialog mProgressDialog;
    /**
     * While true, refreshViews makes the top view clickable.
     */
    private boolean prePurchase;
    /**
     * Only showLock writes this field here, setting it to false, which lets onPause unregister
     * from the bus.
     */
    private boolean purchaseFlowActive;
    private PurchaseController purchaseController = PurchaseController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives mProgressDialog a value before onCardSetClicked can dismiss it when the stars set
        // is opened.
        initProgressDialog();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!purchaseFlowActive) {
            FlashCardsApplication.getInstance().getBus().unregister(this);
            // Keeps the inherited flag in step with the bus so it matches the activity no longer
            // receiving events.
            isBusRegistered = false;
        }
    }

    /**
     * runOnUiThread lets this be called from any thread, including the product-details callback,
     * while view changes still happen on the UI thread; exceptions are only printed.
     */
    public void refreshViews() {
        try {
            runOnUiThread(
                    () -> mTopView.setClickable(isPrePurchase())
            );
            notifyAdapterChanges();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onCardSetSelected(CardSetSelectedEvent event) {
        int position = event.getPosition();
        // Set type 6 never buys. Otherwise it buys if the position is 3 or more and not all is
        // owned, or if the type is not 3, 4 or 5. For example, type 4 at position 2 is selected,
        // type 4 at position 5 unowned buys, and type 0 always buys.
        if (mSetType != 6 && (position >= 3 && !isAllOwned() || mSetType != 3 && mSetType != 4 && mSetType != 5)) {
            buyAllWithDelay();
        } else {
            startButton.setEnabled(true);
            selectedGameSets.add(position);
        }
    }


    private void iabErrorDialog() {
        if (!isFinishing()) {
            new AlertDialog
                    .Builder(this)
                    .setMessage(R.string.iab_error)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    private boolean isStarsSetExists() {
        return !starsRepository.isStarsEmpty() && (mSetType == 0
                || mSetType == 1);
    }

    /**
     * Counts how many leading positions are free. For example, type 0 with stars is 6 + 1 = 7, so
     * positions 0 to 6 are free. Stars exist only for types 0 and 1, so type 6 stays at
     * Integer.MAX_VALUE without overflow, and any type not listed gives 0.
     */
    @Override
    int getFreeCardsCount() {
        int freeCardsCount = 0;
        switch (mSetType) {
            case 0:
            case 1:
                freeCardsCount = 6;
                break;
            case 3:
            case 4:
            case 5:
                freeCardsCount = 3;
                break;
            case 6:
                freeCardsCount = Integer.MAX_VALUE;
                break;
        }

        if (isStarsSetExists()) {
            freeCardsCount++;
        }

        return freeCardsCount;
    }

    @Subscribe
    public void onCardSetUnselected(CardSetUnselectedEvent event) {
        // Uses the same test as onCardSetSelected, but the threshold is getFreeCardsCount, which
        // includes the stars slot.
        if (mSetType != 6 && (event.getPosition() >= getFreeCardsCount() && !isAllOwned()
                || mSetType != 3 && mSetType != 4 && mSetType != 5)) {
            buyAllWithDelay();
        } else {
            // The Integer cast makes this call remove(Object), removing the stored position value
            // rather than the element at that index.
            selectedGameSets.remove((Integer) event.getPosition());
            if (selectedGameSets.isEmpty()) {
                startButton.setEnabled(false);
            }
        }
    }

    private void buyAllWithDelay() {
        // The flag is set and the views are refreshed first, so the screen shows the pre-purchase
        // state during the 1500 ms wait before purchaseAll runs.
        setPrePurchase(true);
        refreshViews();

        new Handler().postDelayed(this::purchaseAll, 1500);
    }

    @Override
    @Subscribe
    public void onCardSetClicked(CardSetClickedEvent event) {

        int cardSetPosition = event.getPosition();

        // The stars set, when present, takes position 0 ahead of the regular sets
        if (isStarsSetExists()) {
            if (cardSetPosition == 0) {

                AnalyticsUtil.getInstance().logGameStart(mSetType);

                // The dialog was created in onCreate, so it is non-null here.
                mProgressDialog.dismiss();

                navigationStart(2);

                Intent i = new Intent(SetsActivity.this, CardsActivity.class);
                i.putExtra("com.vallavio.android.flashcards.ACTIVE_CARD_POSITION", AbstractCardsActivity.STARRED_SET);
                i.putExtra("com.vallavio.android.flashcards.ACTIVE_SET_POSITION", 1);
                i.putExtra("page_number", mPager.getCurrentItem());
                i.putExtra("cardsets", mSetType);
                startActivity(i);

                // Finishing means Back from CardsActivity does not return to this screen.
                finish();

                return;
            }
            // Shifts past the stars slot so the position indexes getCardSets. For example, a click
            // at position 3 becomes list index 2.
            cardSetPosition--;
        }

        // The free-count test uses the raw event position, because getFreeCardsCount already
        // counts the stars slot. For example, type 0 with stars gives a free count of 7, so a
        // click at position 6 opens list index 5. A set with a link, or any set when all is owned,
        // also opens.
        if (getCardSets() != null && (event.getPosition() < getFreeCardsCount() || getCardSets().get(cardSetPosition).getmLink() != null
                || isAllOwned())) {
            showCards(cardSetPosition, false);
        } else {
            if (FlashCardsApplication.getInstance().isRemoteSettingsShowParentalGateInOpenPurchaseActivity()) {
                new ParentGateDialog(() -> {
                    buyAllWithDelay();
                    // The gate callback is a Kotlin function returning Unit, so the lambda must
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                }).show(getSupportFragmentManager(), "Parental gate");
            } else {
                buyAllWithDelay();
            }
        }
    }

    public boolean isPrePurchase() {
        return prePurchase;
    }

    public void setPrePurchase(boolean prePurchase) {
        this.prePurchase = prePurchase;
    }

    public void purchaseAll() {
        // With no network and no loaded details, it shows a message and showLock returns the
        // screen to its locked, non-pre-purchase state.
        if (!Utils.isNetworkConnected(this) && !purchaseController.isProductDetailsLoaded()) {
            showNoInternetConnectionDialog();
            showLock();
        } else if (!purchaseController.isProductDetailsLoaded()) {
            runWaitDialog(true);
            purchaseController.updateProductDetails(result -> {
                // A result of 0 counts as success, and any other value shows the billing error and
                // relocks the screen.
                if (result == 0) {
                    runWaitDialog(false);
                    // runWaitDialog(false) clears the field only if the dialog is showing, so this
                    // line clears it in every case.
                    mProgressDialog = null;
                    runPurchaseActivity();
                } else {
                    mProgressDialog.dismiss();
                    iabErrorDialog();
                    showLock();
                }
            });
        } else {
            runPurchaseActivity();
        }
    }

    private void showLock() {
        setPrePurchase(false);
        refreshViews();
        purchaseFlowActive = false;
    }

    private void runPurchaseActivity() {
        navigationStart(1);
        Intent i = new Intent(SetsActivity.this, PurchaseActivity.class);
        // CLEAR_TOP reuses an existing PurchaseActivity in the task, and the set type travels as
        // the "cardsets" extra.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("cardsets", mSetType);
        startActivity(i);

        finish();
    }

    private void showNoInternetConnectionDialog() {
        if (!isFinishing()) {
            new AlertDialog
                    .Builder(SetsActivity.this)
                    .setTitle(R.string.no_internet_connection)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(SetsActivity.this);
    }

    /**
     * Showing always builds a fresh dialog. Cancelling it drops the pre-purchase state, but the
     * details request goes on, so a later result still opens PurchaseActivity or shows the error.
     */
    private void runWaitDialog(boolean show) {
        if (show) {
            mProgressDialog = new ProgressDialog(SetsActivity.this);
            mProgressDialog.setMessage("Working... Please don't leave this screen!");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setPrePurchase(false);
                    refreshViews();
                }
            });
            // A dialog is shown only while the activity is not finishing, since a finishing
            // activity cannot host a new window.
            if (!isFinishing()) {
                mProgressDialog.show();
            }
        } else {
            // Hiding only dismisses and clears a dialog that is currently showing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    public boolean isAllOwned() {
        // Owning the all-in-one purchase counts for every listed type, and type 0 also accepts
        // either of two purchases. Set type 6 and any unlisted type give false. Using the
        // non-short-circuit | calls every getter.
        boolean isOwned = false;
        switch (mSetType) {

            case 3:
                isOwned = PurchaseController.getInstance().isAllInOnePurchaseOwned() |
                        PurchaseController.getInstance().isFindPictureOwned();
                break;
            case 1:
                isOwned = PurchaseController.getInstance().isAllInOnePurchaseOwned() |
                        PurchaseController.getInstance().isSecondPackOwned();
                break;
            case 0:
                isOwned = PurchaseController.getInstance().isAllInOnePurchaseOwned() |
                        PurchaseController.getInstance().isNewPurchaseOwned() |
                        PurchaseController.getInstance().isOldPurchaseOwned();
                break;
            case 4:
                isOwned = PurchaseController.getInstance().isAllInOnePurchaseOwned() |
                        PurchaseController.getInstance().isFindWordOwned();
                break;
            case 5:
                isOwned = PurchaseController.getInstance().isAllInOnePurchaseOwned() |
                        PurchaseController.getInstance().isPuzzleOwned();
                break;
        }
        return isOwned;
    }
}
