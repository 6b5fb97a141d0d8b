package com.vallavio.android.flashcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallavio.android.flashcards.parent_gate.ParentGateDialog;
import com.vallavio.android.flashcards.sets.SetsPageFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helpers: start screens as the app starts them, run the main thread, read the sets grid and
 * pass the parental gate.
 */
public final class Screens {

    /**
     * Holds only static helpers.
     */
    private Screens() {
    }

    // The screen in front; Robolectric keeps the bus, a static, from one test to the next.
    private static ActivityController<?> front;

    /** Starts a screen; the one in front before goes to the background, as on a device. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The old front screen is paused and stopped before the new one is set up, in the order a
        // device uses.
        if (front != null) {
            front.pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        front = controller;
        // Runs posted work so the returned screen has finished its first layout and callbacks.
        idle();
        return controller.get();
    }

    /** Starts the screen that the given screen asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Each call takes the intent off the queue, so a second call gives the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        // next is null when the screen started nothing; the error names what was started instead.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        return start(expected, next);
    }

    public static Intent intent(Class<?> screen, String key, int value) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void wait(int millis) {
        // Moves the main looper's clock forward by millis, running every delayed task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The grid of the sets page in front. */
    public static GridView grid(FragmentActivity sets) {
        for (Fragment fragment : sets.getSupportFragmentManager().getFragments()) {
            // Several pages may be attached at once; the resumed one is taken as the page in
            // front.
            if (fragment instanceof SetsPageFragment && fragment.isResumed()) {
                return fragment.requireView().findViewById(R.id.fragment_cardssets_slide_page_gridview);
            }
        }
        throw new AssertionError("no sets page in front");
    }

    /** Taps the cell at this position of the page in front. */
    public static void tapSet(FragmentActivity sets, int position) {
        GridView grid = grid(sets);
        // Grids with an item listener take an item click; otherwise the click goes to a fresh cell
        // view from the adapter.
        if (grid.getOnItemClickListener() != null) {
            grid.performItemClick(null, position, position);
        } else {
            grid.getAdapter().getView(position, null, grid).performClick();
        }
        idle();
    }

    /** Answers the parental gate; the right answer is the sum of the question's two numbers. */
    public static void answerGate(FragmentActivity activity, boolean right) {
        TextView question = gate(activity).requireView().findViewById(R.id.parent_gate_question);
        Matcher numbers = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(question.getText());
        // find() must run before group(); a question without "a + b" makes group() throw.
        numbers.find();
        int sum = Integer.parseInt(numbers.group(1)) + Integer.parseInt(numbers.group(2));
        ((EditText) gate(activity).requireView().findViewById(R.id.parent_gate_answer))
                .setText(String.valueOf(right ? sum : sum + 1));
        ((Button) gate(activity).requireView().findViewById(R.id.parent_gate_ok)).performClick();
        idle();
    }

    public static ParentGateDialog gate(FragmentActivity activity) {
        // Null when no gate is showing.
        return (ParentGateDialog) activity.getSupportFragmentManager().findFragmentByTag("Parental gate");
    }
}
