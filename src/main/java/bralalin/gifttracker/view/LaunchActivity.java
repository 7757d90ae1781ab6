/*
 * Opening screen that goes straight to MainActivity unless PIN lock is enabled and the stored PIN
 * is a valid four-digit code. In that case it focuses the PIN field, shows the keyboard, attaches
 * a PinWatcher, and sets up the optional hint button. PinWatcher waits for four characters, then
 * either opens MainActivity or clears the field and shows an error after 200 ms.
 */
package bralalin.gifttracker.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import bralalin.gifttracker.R;
import bralalin.gifttracker.util.CodeValidator;

public class LaunchActivity extends AppCompatActivity
{
    /**
     * Starts false, so the first click on the hint button shows the hint.
     */
    boolean hintShown = false;

    TextInputLayout pinLayout;
    TextInputEditText pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_screen);

        pinLayout = (TextInputLayout) findViewById(R.id.PIN_entry_wrapper);
        pinInput = (TextInputEditText) findViewById(R.id.PIN_entry);

        boolean isPinSet = SettingsHelper.isPinLockEnabled(getApplicationContext());
        if (isPinSet)
            checkPinSet();
        else
            openMain();
    }

    private void clearPin()
    {
        pinInput.setText("");
    }

    /**
     * Check inputted PIN and open app if correct.
     */
    class PinWatcher implements TextWatcher
    {
        /**
         * The stored PIN that each entry is compared against.
         */
        private final String pin;

        PinWatcher(String pin, EditText editText)
        {
            this.pin = pin;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            try
            {
                // Clearing the field also triggers this method, which wipes the error. That is why
                // the delayed mismatch handler sets its error only after clearPin.
                pinLayout.setError("");
                String enteredPin = s.toString();
                // Nothing is checked until four characters are entered; longer entries simply fail
                // the comparison below.
                if (enteredPin.length() < 4)
                    return;

                // For example, with a stored "1234", typing "1234" opens MainActivity, while
                // "1243" is cleared after the delay.
                if (pin.equals(enteredPin))
                {
                    openMain();
                }
                else
                {
                    //wait 200 millis to clear if PIN doesn't match
                    new android.os.Handler().postDelayed(
                            new Runnable()
                            {
                                public void run()
                                {
                                    clearPin();
                                    pinLayout.setError(getString(R.string.incorrect_pin_error));
                                }
                            },
                            200);
                }
            }
            catch (Exception e)
            {
                // Any failure while checking is printed and the entry is cleared, so the user can
                // type again.
                e.printStackTrace();
                clearPin();
            }
        }
    }

    private void watchPin(String pin)
    {
        EditText pinEntry = (EditText) findViewById(R.id.PIN_entry);
        // Focus is requested before showing the keyboard so that the keyboard targets the PIN
        // field.
        pinEntry.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinEntry, InputMethodManager.SHOW_IMPLICIT);
        pinEntry.addTextChangedListener(new PinWatcher(pin, pinEntry));
    }

    private void setUpHint()
    {
        Button hintButton = (Button) findViewById(R.id.show_hint);
        boolean isSet = SettingsHelper.isPinHintSet(getApplicationContext());
        // The hint button is hidden when no hint is saved; the hint text is set only when one
        // exists.
        if (!isSet)
            hintButton.setVisibility(View.GONE);
        else
        {
            TextView hintText = (TextView) findViewById(R.id.hint_text);
            hintText.setText(SettingsHelper.getPinHint(getApplicationContext()));
            hintButton.setOnClickListener(view -> toggleHint(hintButton, hintText, view));
        }
    }

    private void checkPinSet()
    {
        String pin = SettingsHelper.getPinNumber(getApplicationContext());
        boolean isValidCode = CodeValidator.isFourDigitCode(pin);
        // A stored value that is not a four-digit code skips the lock entirely and opens
        // MainActivity.
        if (!isValidCode)
        {
            openMain();
        }
        else
        {   //set up text view for entering PIN
            watchPin(pin);
            setUpHint();
        }
    }

    /***
     * Toggle hint visibility. Click on button to reveals, click again to hide.
     */
    private void toggleHint(Button button, TextView hintText, View view)
    {
        hintShown = !hintShown;

        int visibility;
        if (hintShown)
        {
            visibility = View.VISIBLE;
            button.setText(R.string.HIDE_HINT);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the hint's space in the layout, so the screen does
            // not shift when toggled.
            visibility = View.INVISIBLE;
            button.setText(R.string.SHOW_HINT);
        }

        hintText.setVisibility(visibility);
    }

    private void openMain()
    {
        Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);
        // Finishing removes the launch screen, so back from MainActivity does not return to PIN
        // entry.
        finish();
    }
}
