/*
 * Starts LaunchActivity as the app's launcher entry and checks whether it goes straight to
 * MainActivity or waits for a PIN. Settings written through SettingsHelper into the shared
 * application context persist across launch() calls within a test, so the order matters. The first
 * launch has no PIN set, and later launches see the PIN and hint stored before them.
 * assertOpensMain() requires both a MainActivity start and the launcher finishing.
 */
package bralalin.gifttracker.view;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import bralalin.gifttracker.R;
import bralalin.gifttracker.util.CodeValidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private LaunchActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    private void assertOpensMain(LaunchActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinLockOpensMainOnlyForTheRightPinAndTogglesTheHint() {
        // Before any PIN is stored, the launcher opens MainActivity at once.
        assertOpensMain(launch());

        SettingsHelper.enablePinLock(context, "1234");
        SettingsHelper.setPinHint(context, "year we met");
        LaunchActivity activity = launch();
        EditText pin = activity.findViewById(R.id.PIN_entry);
        TextInputLayout pinLayout = activity.findViewById(R.id.PIN_entry_wrapper);
        // With a valid four-digit PIN stored, nothing is started until a matching entry is made.
        assertNull(shadowOf(activity).getNextStartedActivity());

        pin.setText("1299");
        // 200 ms of looper time lets any delayed work posted after the entry run; a wrong PIN
        // empties the field and shows the incorrect PIN error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("", pin.getText().toString());
        assertEquals(activity.getString(R.string.incorrect_pin_error), pinLayout.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Button hintButton = activity.findViewById(R.id.show_hint);
        TextView hint = activity.findViewById(R.id.hint_text);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        // The hint button toggles the hint between invisible and visible and shows the hide label
        // while the hint is visible.
        hintButton.performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("year we met", hint.getText().toString());
        assertEquals(activity.getString(R.string.HIDE_HINT), hintButton.getText().toString());
        hintButton.performClick();
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // The right PIN opens MainActivity without any looper time passing.
        pin.setText("1234");
        assertOpensMain(activity);
    }

    @Test
    public void onlyAStoredFourDigitPinLocksAndTheHintButtonNeedsAHint() {
        // Only exactly four characters that are all digits pass; a leading zero is allowed, but
        // three digits, five digits or a letter are not.
        assertTrue(CodeValidator.isFourDigitCode("0907"));
        assertFalse(CodeValidator.isFourDigitCode("123"));
        assertFalse(CodeValidator.isFourDigitCode("12345"));
        assertFalse(CodeValidator.isFourDigitCode("12a4"));

        // A malformed stored PIN does not lock the user out.
        SettingsHelper.enablePinLock(context, "12a4");
        assertOpensMain(launch());

        // No hint is stored in this test, so the hint button is gone rather than merely invisible.
        SettingsHelper.enablePinLock(context, "4321");
        LaunchActivity activity = launch();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.show_hint).getVisibility());
    }
}
