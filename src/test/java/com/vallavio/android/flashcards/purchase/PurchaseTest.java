/*
 * Tests purchases against the billing client used by the tests: a purchase started from the
 * purchase list, a purchase without approval, product detail requests that include an unknown SKU,
 * and the stored purchase list. Purchases go through PurchaseController, are saved by
 * PurchaseRepository and SharedPreferencesManager, and failures are reported as
 * BadPurchaseResponseEvent on the application's Otto bus. Timed steps use Screens.wait, and
 * withUnknownSku edits the controller's private skuList through reflection, then restores it.
 */
package com.vallavio.android.flashcards.purchase;

import static com.vallavio.android.flashcards.Screens.follow;
import static com.vallavio.android.flashcards.Screens.idle;
import static com.vallavio.android.flashcards.Screens.intent;
import static com.vallavio.android.flashcards.Screens.start;
import static com.vallavio.android.flashcards.Screens.tapSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.squareup.otto.Subscribe;
import com.vallavio.android.flashcards.FlashCardsApplication;
import com.vallavio.android.flashcards.PurchaseController;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.Screens;
import com.vallavio.android.flashcards.SharedPreferencesManager;
import com.vallavio.android.flashcards.cards.CardsActivity;
import com.vallavio.android.flashcards.events.BadPurchaseResponseEvent;
import com.vallavio.android.flashcards.repository.PurchaseRepository;
import com.vallavio.android.flashcards.sets.SetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// A screen tall enough for every row of the purchase list.
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Product id of the second pack, used to seed the repository directly.
     */
    private static final String SECOND_PACK = "com.vallavio.android.flashcards.secondpak";

    /** Taps buy on the row with this title. */
    private static void buy(PurchaseActivity activity, int title) {
        // Only rows the RecyclerView has laid out are its children, which is why the class asks
        // for a tall screen; a row missing from the layout ends in the AssertionError below.
        RecyclerView list = activity.findViewById(R.id.list_purchases);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.text_special_offer);
            if (name != null && name.getText().toString().equals(activity.getString(title))) {
                row.findViewById(R.id.btn_buy).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + activity.getString(title));
    }

    public static class BadResponses {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onBadResponse(BadPurchaseResponseEvent event) {
            codes.add(event.getCode());
        }
    }

    @Test
    public void purchaseUnlocksSetAndSurvivesRestart() {
        idle();
        // A purchase list screen for series 0.
        PurchaseActivity purchase = start(PurchaseActivity.class, intent(PurchaseActivity.class, "cardsets", 0));
        // Approves the next purchase, so tapping buy completes it.
        BillingClient.approveNextPurchase();
        buy(purchase, R.string.second_set_offer);
        // Advances the clock 1600 ms so the delayed move to the sets screen has happened before
        // follow() reads it.
        Screens.wait(1600);
        SetsActivity sets = follow(purchase, SetsActivity.class);
        assertTrue(sets.isAllOwned());

        // Running the application's onCreate again stands in for a restart; set 3 on the second
        // page of series 1 must then open cards, so the purchase was kept.
        FlashCardsApplication.getInstance().onCreate();
        idle();
        sets = start(SetsActivity.class, intent(SetsActivity.class, "cardsets", 1));
        ((ViewPager) sets.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        tapSet(sets, 3);
        follow(sets, CardsActivity.class);
    }

    @Test
    public void unpaidAnswerLeavesEverythingLocked() {
        idle();
        BadResponses bad = new BadResponses();
        FlashCardsApplication.getInstance().getBus().register(bad);
        PurchaseActivity purchase = start(PurchaseActivity.class, intent(PurchaseActivity.class, "cardsets", 1));
        // With no approval given, the test expects exactly one bad response with USER_CANCELED and
        // no purchase recorded.
        buy(purchase, R.string.second_set_offer);
        // Unregistered before the assertions, so later posts cannot add codes to this subscriber.
        FlashCardsApplication.getInstance().getBus().unregister(bad);
        assertEquals(List.of(BillingClient.BillingResponse.USER_CANCELED), bad.codes);
        assertFalse(PurchaseController.getInstance().isAnyPurchasePresent());
    }

    /** Runs the action while the controller also asks for a SKU that the store lacks. */
    @SuppressWarnings("unchecked")
    private static void withUnknownSku(Runnable action) throws Exception {
        // skuList is private, so reflection reaches it; the added id is removed in finally,
        // keeping the shared controller unchanged for later tests even when the action fails.
        Field field = PurchaseController.class.getDeclaredField("skuList");
        field.setAccessible(true);
        List<String> skus = (List<String>) field.get(PurchaseController.getInstance());
        skus.add("com.vallavio.android.flashcards.unknown");
        try {
            action.run();
            // Idling inside try lets the callbacks run while the unknown id is still in the list.
            idle();
        } finally {
            skus.remove("com.vallavio.android.flashcards.unknown");
        }
    }

    @Test
    public void productDetailsWithUnknownSkuGiveMinusTwo() throws Exception {
        idle();
        List<Integer> results = new ArrayList<>();
        PurchaseController.getInstance().updateProductDetails(results::add);
        idle();
        withUnknownSku(() -> PurchaseController.getInstance().updateProductDetails(results::add));
        // The first request, with the known ids only, reports 0; the second, which also asks for
        // the unknown id, reports -2.
        assertEquals(List.of(0, -2), results);
    }

    @Test
    public void failedDetailsRequestClosesWaitDialog() throws Exception {
        SetsActivity sets = start(SetsActivity.class, intent(SetsActivity.class, "cardsets", 0));
        // Stores null details for the second pack before purchaseAll runs with the unknown id
        // added.
        PurchaseRepository.getInstance().saveProductDetails(SECOND_PACK, null);
        withUnknownSku(sets::purchaseAll);
        // The first dialog shown must be a ProgressDialog that has been closed, and the sets
        // screen must have left its pre-purchase state.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertFalse(sets.isPrePurchase());
    }

    @Test
    public void purchaseListKeepsOneEntryPerSku() {
        PurchaseRepository.getInstance().addPurchase(SECOND_PACK);
        PurchaseRepository.getInstance().addPurchase(SECOND_PACK);
        // Adding the same id twice must leave a JSON array with one entry for it.
        assertEquals("[\"" + SECOND_PACK + "\"]", SharedPreferencesManager.getInstance().getPurchaseList());
    }
}
