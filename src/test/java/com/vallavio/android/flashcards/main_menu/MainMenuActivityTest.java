/*
 * Tests the main menu screen: the series and games lists, opening a series, the paid offer behind
 * the parental gate, the tutorial, the review request on return visits and the feedback email.
 * Each menu is started through Screens.start with an IS_RETURN extra, and outcomes are read from
 * started intents, dialogs, fragments found by tag and PurchaseController. Gate answers go through
 * Screens.answerGate, which reads the two numbers from the question text.
 */
package com.vallavio.android.flashcards.main_menu;

import static com.vallavio.android.flashcards.Screens.answerGate;
import static com.vallavio.android.flashcards.Screens.gate;
import static com.vallavio.android.flashcards.Screens.idle;
import static com.vallavio.android.flashcards.Screens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.vallavio.android.flashcards.PurchaseController;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.Screens;
import com.vallavio.android.flashcards.about.AboutUtils;
import com.vallavio.android.flashcards.sets.SetsActivity;
import com.vallavio.android.flashcards.tutorial.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private static MainMenuActivity menu(boolean isReturn) {
        // The "unused" key only gives Screens.intent an extra to set; IS_RETURN is the value that
        // varies between tests.
        return start(MainMenuActivity.class, Screens.intent(MainMenuActivity.class, "unused", 0).putExtra("IS_RETURN", isReturn));
    }

    @Test
    public void startsToMenuAndOpensFirstSeries() {
        MainMenuActivity activity = menu(false);
        RecyclerView sets = activity.findViewById(R.id.rvSets);
        RecyclerView games = activity.findViewById(R.id.rvGames);
        // The menu is expected to list two series and four games and to show the slideshow button.
        assertEquals(2, sets.getAdapter().getItemCount());
        assertEquals(4, games.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slideshowButton).getVisibility());

        sets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetsActivity.class.getName(), next.getComponent().getClassName());
        // The first series must open SetsActivity with cardsets 0.
        assertEquals(0, next.getIntExtra("cardsets", -1));
    }

    @Test
    public void offerPurchaseRunsOnlyAfterParentalGateAndHidesBanner() {
        // Drains the main looper before the menu starts, so work already queued has run.
        idle();
        MainMenuActivity activity = menu(false);
        activity.imageProposition.performClick();
        // Confirming the offer dialog must bring up the parental gate fragment tagged "Parental
        // gate".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The next purchase is approved, so whether one happens depends only on the gate.
        BillingClient.approveNextPurchase();

        TextView message = gate(activity).requireView().findViewById(R.id.parent_gate_message);
        ((Button) gate(activity).requireView().findViewById(R.id.parent_gate_ok)).performClick();
        assertEquals(activity.getString(R.string.parent_gate_empty), message.getText().toString());
        // A wrong sum (the right one plus 1) must show the wrong-answer message and must not buy
        // anything.
        answerGate(activity, false);
        assertEquals(activity.getString(R.string.parent_gate_wrong), message.getText().toString());
        assertFalse(PurchaseController.getInstance().isAnyPurchasePresent());

        answerGate(activity, true);
        // A right answer must remove the gate, make the all-in-one purchase owned and hide the
        // offer banner.
        assertNull(gate(activity));
        assertTrue(PurchaseController.getInstance().isAllInOnePurchaseOwned());
        assertEquals(View.GONE, activity.imageProposition.getVisibility());
    }

    @Test
    public void tutorialShowsUntilClosed() {
        MainMenuActivity activity = menu(false);
        TutorialFragment tutorial = (TutorialFragment) activity.getSupportFragmentManager().findFragmentByTag("tutorial");
        // Two taps on llRight, then one on llClose; idling lets each step's posted work finish.
        tutorial.requireView().findViewById(R.id.llRight).performClick();
        tutorial.requireView().findViewById(R.id.llRight).performClick();
        idle();
        tutorial.requireView().findViewById(R.id.llClose).performClick();
        idle();
        // Starting a new menu checks that closing the tutorial is remembered: no fragment tagged
        // "tutorial" comes back.
        activity = menu(false);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tutorial"));
    }

    @Test
    public void reviewIsAskedOnceAfterReturns() {
        int asked = 0;
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(menu(true)).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                assertTrue(next.getDataString().startsWith("market://"));
                asked++;
            }
        }
        assertEquals(1, asked);
    }

    @Test
    public void reportEmailHasAddressAndSubject() {
        MainMenuActivity activity = menu(false);
        AboutUtils.startReportEmailIntent(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT; the mail must list exactly one
        // address and a subject that starts with the feedback subject string.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{activity.getString(R.string.about_contact_email_2)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.feedback_email_subject)));
    }
}
