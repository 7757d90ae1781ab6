/*
 * Settings screen that hosts a preference fragment and the navigation drawer under identifier
 * 900000005. The fragment manages a PIN lock through SettingsHelper: turning the switch on opens a
 * set-PIN dialog, a valid PIN enables the lock and then offers to add a hint, and turning it off
 * clears the hint and disables the lock. After each change updatePinPreferences syncs the switch,
 * enables the PIN number and hint items only while the lock is on, and shows the stored hint. The
 * fragment also fills the store-country list from CountryData.
 */
package bralalin.gifttracker.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import bralalin.gifttracker.R;
import bralalin.gifttracker.util.CodeValidator;
import bralalin.gifttracker.util.CountryData;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();


        // Equals the settings item's identifier in DrawerUtil, so choosing Settings from this
        // screen only closes the drawer.
        final long currentActivityID = 900000005;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerUtil.setupDrawer(this, toolbar, currentActivityID);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Found by key in onCreatePreferences; pinLockPref is cast to SwitchPreference in
         * updatePinPreferences, so the PIN_lock entry must be a switch.
         */
        Preference pinLockPref;
        Preference pinNumberPref;
        Preference pinHintPref;

        /**
         * The dialog does not block, so this refresh runs before any hint is typed; saveHint
         * refreshes again once a hint is stored. Returning false leaves the click otherwise
         * unhandled.
         */
        private boolean onPinHintClicked(Preference preference) {
            showPinHintDialog();
            updatePinPreferences(true);
            return false;
        }

        /**
         * Returning true marks the click as handled.
         */
        private boolean onPinNumberClicked(Preference preference) {
            showSetPinDialog();
            return true;
        }

        /**
         * Called from the show listener because the positive button exists only once the dialog is
         * shown; replacing its click listener keeps the dialog open on a failed check, where a
         * builder button listener would dismiss it.
         */
        private void attachPinValidation(AlertDialog dialog, TextInputEditText pinText, TextInputEditText pinValidation, TextInputLayout pinLayout, DialogInterface dialogInterface) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pin = pinText.getText().toString();
                    String pinValid = pinValidation.getText().toString();
                    Log.d("SettingsFragment", "Checking PIN entries");
                    // The mismatch check comes first, so "1234" and "1243" report the mismatch
                    // error; only matching entries reach the four-digit check.
                    if(!pin.equals(pinValid)) {
                        Log.d("SettingsFragment", "No PIN match");
                        showError(getContext().getString(R.string.error_pins_do_not_match));
                    }
                    else if(!CodeValidator.isFourDigitCode(pin)) {
                        Log.d("SettingsFragment", "Bad PIN length");
                        showError(getContext().getString(R.string.error_pin_must_be_4_nums));
                    }
                    else {
                        Log.d("SettingsFragment", "PINs match");
                        // On success the lock is enabled with the PIN, the dialog closes, the hint
                        // prompt opens, and the switch state is read back from SettingsHelper
                        // rather than assumed true.
                        SettingsHelper.enablePinLock(getContext(), pin);
                        dialogInterface.cancel();
                        showAddHintDialog();
                        updatePinPreferences(SettingsHelper.isPinLockEnabled(getContext()));
                    }
                }

                // Both fields are cleared before setError because clearing fires the watcher that
                // disables the error; in the other order the new error would be hidden at once.
                private void showError(String error) {
                    pinText.setText("");
                    pinValidation.setText("");
                    pinLayout.setError(error);
                    pinText.requestFocus();
                }
            });
        }

        private void onAddHintAccepted(DialogInterface dialogInterface, int i) {
            showPinHintDialog();
            dialogInterface.cancel();
        }

        /**
         * Non-cancellable, so only Cancel or a valid PIN closes it; the OK listener is null here
         * and attached once the dialog is shown.
         */
        private void showSetPinDialog() {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_set_pin, null);
            final TextInputEditText pinText = (TextInputEditText) dialogView.findViewById(R.id.pin);
            final TextInputEditText confirmText = (TextInputEditText) dialogView.findViewById(R.id.pin_confirm);
            final TextInputLayout pinLayout = (TextInputLayout) dialogView.findViewById(R.id.pin_wrapper);
            pinText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit to the first PIN field hides the error; edits to the confirm field
                    // do not.
                    pinLayout.setErrorEnabled(false);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.set_a_pin)
                    .setMessage(R.string.set_pin_dialog_message)
                    .setCancelable(false)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dialogInterface -> attachPinValidation(dialog, pinText, confirmText, pinLayout, dialogInterface));
            dialog.show();
        }

        private void setupAmazonStore() {
            // Entries and entry values are parallel arrays, so the names and codes from
            // CountryData must have the same length and order.
            ListPreference preference = (ListPreference) findPreference("amazon_store");
            preference.setEntries(CountryData.getCountryNames(getContext()));
            preference.setEntryValues(CountryData.getCountryCodes());
        }

        /**
         * Non-cancellable prompt after a PIN is set: accepting opens the hint dialog, declining
         * only closes this one.
         */
        private void showAddHintDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.add_hint_dialog_title)
                    .setMessage(R.string.add_hint_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.set_a_hint, (dialogInterface, i) -> onAddHintAccepted(dialogInterface, i))
                    .setNegativeButton(R.string.no_thanks, (dialogInterface, i) -> dialogInterface.cancel() )
                    .create().show();
        }

        /**
         * pinEnabled drives the switch and the enabled state of the PIN number and hint items,
         * while the hint item's text depends only on whether a hint is stored: with one, the title
         * is change_hint and the summary is the hint itself.
         */
        private void updatePinPreferences(boolean pinEnabled) {
            ((SwitchPreference) pinLockPref).setChecked(pinEnabled);
            pinNumberPref.setEnabled(pinEnabled);
            pinHintPref.setEnabled(pinEnabled);

            if (SettingsHelper.isPinHintSet(getContext())) {
                pinHintPref.setTitle(getContext().getString(R.string.change_hint));
                pinHintPref.setSummary(SettingsHelper.getPinHint(getContext()));
            } else {
                pinHintPref.setTitle(getContext().getString(R.string.set_a_pin_hint));
                pinHintPref.setSummary(getContext().getString(R.string.recommended));
            }

        }

        private void showPinHintDialog() {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_pin_hint, null);
            final TextInputEditText hintText = (TextInputEditText) dialogView.findViewById(R.id.hint);
            final TextInputLayout hintLayout = (TextInputLayout) dialogView.findViewById(R.id.hint_wrapper);

            hintText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    hintLayout.setErrorEnabled(false);
                }
            });

            // OK passes the text to saveHint, from the shown button so that a blank hint keeps the
            // dialog open with its error. Cancel stores nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.set_a_hint)
                    .setMessage(R.string.hint_dialog_message)
                    .setCancelable(false)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel());
            final AlertDialog dialog = builder.create();
            // show() comes before getButton, which has no button to return until the dialog is
            // shown.
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> saveHint(hintText, hintLayout, dialog, AlertDialog.BUTTON_POSITIVE));
        }

        private void saveHint(TextInputEditText hintText, TextInputLayout hintLayout, DialogInterface dialogInterface, int i) {
            String hint = hintText.getText().toString();
            // A hint of only spaces counts as blank and keeps the dialog open; any other hint is
            // stored as typed, e.g. " blue " is saved with its spaces.
            if (hint.trim().isEmpty()) {
                hintLayout.setError(getContext().getString(R.string.error_hint_cannot_be_blank));
            } else {
                SettingsHelper.setPinHint(getContext(), hint);
                dialogInterface.cancel();
                updatePinPreferences(SettingsHelper.isPinLockEnabled(getContext()));

            }
        }

        /**
         * Turning on returns false so the switch stays off until a valid PIN is confirmed, after
         * which attachPinValidation sets it through updatePinPreferences; turning off returns true
         * so the switch flips at once.
         */
        private boolean onPinLockChanged(Preference preference, Object newValue) {
            if (!SettingsHelper.isPinLockEnabled(getContext())) {
                Log.d("SettingsFragment", "Opening PIN dialog");
                showSetPinDialog();
                return false;
            } else {
                Log.d("SettingsFragment", "turning pin off");
                SettingsHelper.clearPinHint(getContext());
                SettingsHelper.disablePinLock(getContext());
                updatePinPreferences(false);
                return true;
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // Keys must match root_preferences; updatePinPreferences, run next, needs all three
            // fields.
            pinLockPref = findPreference("PIN_lock");
            pinNumberPref = findPreference("PIN_number");
            pinHintPref = findPreference("PIN_hint");

            // The starting state comes from SettingsHelper rather than from the switch's own
            // stored value.
            updatePinPreferences(SettingsHelper.isPinLockEnabled(getContext()));
            setupAmazonStore();

            pinLockPref.setOnPreferenceChangeListener((preference, newValue) -> onPinLockChanged(preference, newValue));
            pinHintPref.setOnPreferenceClickListener((preference) -> onPinHintClicked(preference));
            pinNumberPref.setOnPreferenceClickListener((preference) -> onPinNumberClicked(preference));
        }
    }
}
