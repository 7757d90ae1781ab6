/*
 * Walks the settings fragment of SettingsActivity through the PIN lock, the PIN hint and the store
 * choice in one test. Results are checked through SettingsHelper and the default shared
 * preferences. The helpers click rows by preference key, fill and confirm dialogs, and idle the
 * main looper after each click so dialogs and preference changes settle. The settings field is set
 * at the start of the test and is read by every helper.
 */
package bralalin.gifttracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import bralalin.gifttracker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by the test before any helper runs; each helper reads it.
     */
    private SettingsActivity.SettingsFragment settings;

    private void clickRow(String key) {
        RecyclerView list = settings.getListView();
        // The preference adapter maps a key to its row position; findViewHolderForAdapterPosition
        // gives null if that row is not laid out.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterPin(AlertDialog dialog, String pin, String confirm) {
        ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
        ((EditText) dialog.findViewById(R.id.pin_confirm)).setText(confirm);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterHint(String hint) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every hint dialog must show the hint message.
        assertEquals(settings.getString(R.string.hint_dialog_message), shadowOf(dialog).getMessage().toString());
        ((EditText) dialog.findViewById(R.id.hint)).setText(hint);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A rejected PIN keeps the dialog open, shows the error on the wrapper, empties the confirm
     * field and leaves the lock off.
     */
    private void assertPinError(AlertDialog dialog, int error) {
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(error),
                ((TextInputLayout) dialog.findViewById(R.id.pin_wrapper)).getError().toString());
        assertEquals("", ((EditText) dialog.findViewById(R.id.pin_confirm)).getText().toString());
        assertFalse(SettingsHelper.isPinLockEnabled(settings.getContext()));
    }

    @Test
    public void pinLockHintAndStore() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings);
        Context context = activity;
        SwitchPreference lock = settings.findPreference("PIN_lock");
        Preference hint = settings.findPreference("PIN_hint");

        clickRow("PIN_lock");
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Four digits that differ from the confirmation give the mismatch error.
        enterPin(pinDialog, "1234", "1243");
        assertPinError(pinDialog, R.string.error_pins_do_not_match);
        // Three digits are rejected even when both fields match.
        enterPin(pinDialog, "123", "123");
        assertPinError(pinDialog, R.string.error_pin_must_be_4_nums);
        enterPin(pinDialog, "2580", "2580");
        assertFalse(pinDialog.isShowing());
        assertTrue(SettingsHelper.isPinLockEnabled(context));
        assertEquals("2580", SettingsHelper.getPinNumber(context));
        assertTrue(lock.isChecked());

        // After a valid PIN, a second dialog offers to add a hint.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.add_hint_dialog_title), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A hint of only spaces is not stored.
        enterHint("   ");
        assertFalse(SettingsHelper.isPinHintSet(context));

        clickRow("PIN_hint");
        enterHint("first pet");
        assertEquals("first pet", SettingsHelper.getPinHint(context));
        // Once a hint is set, the row's title changes and its summary shows the hint.
        assertEquals(context.getString(R.string.change_hint), hint.getTitle().toString());
        assertEquals("first pet", hint.getSummary().toString());

        // Clicking the lock row again turns the lock off with no dialog, clears the hint and
        // disables the hint row.
        clickRow("PIN_lock");
        assertFalse(SettingsHelper.isPinLockEnabled(context));
        assertFalse(SettingsHelper.isPinHintSet(context));
        assertEquals("", SettingsHelper.getPinHint(context));
        assertFalse(lock.isChecked());
        assertFalse(hint.isEnabled());

        clickRow("amazon_store");
        ListView countries = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Eight country entries; the one at index 6 is the United Kingdom, stored under the key as
        // "GB".
        assertEquals(8, countries.getCount());
        assertEquals(context.getString(R.string.united_kingdom), countries.getItemAtPosition(6).toString());
        shadowOf(countries).performItemClick(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GB", PreferenceManager.getDefaultSharedPreferences(context).getString("amazon_store", ""));
    }
}
