/*
 * Rewrites an EditText's text as a currency amount after each edit, with UK grouping and two
 * fraction digits. A trailing decimal point or a single fraction digit the user is still typing is
 * kept. The field is held through a weak reference, so once it is gone, edits are ignored. Each
 * pass removes the watcher, sets the new text and cursor, then adds the watcher back on both the
 * normal and the error path, since its own setText would otherwise call it again.
 */
package bralalin.gifttracker.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class MoneyTextWatcher implements TextWatcher {
    private final WeakReference<EditText> textRef;

    public MoneyTextWatcher(EditText editText) {
        textRef = new WeakReference<>(editText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String currencyFormattedString = "";
        final EditText textBox = textRef.get();
        if (textBox == null) {
            return;
        }
        try{
            String originalString = editable.toString();

            // Empty text is left as it is so the user can clear the field.
            if (originalString.isEmpty()) {
                return;
            }

            textBox.removeTextChangedListener(this);

            // Only digits and dots stay, e.g. "£1,234.5" becomes "1234.5". i is the index of the
            // first dot, or -1 when there is none.
            String cleanString = originalString.replaceAll("[^0-9.]","");
            int i = cleanString.indexOf(".");
            int strLength = cleanString.length();
            Log.d("MoneyWatcher", "i =" + i);
            Log.d("MoneyWatcher", "StrLength = " + cleanString.length());

            // Use the device's default currency with UK number formatting
            Currency currency = NumberFormat.getCurrencyInstance().getCurrency();
            // The substring trims below assume two fraction digits in the formatted output, so
            // they are kept even for a currency that has none of its own.
            NumberFormat dcfNoDec = NumberFormat.getCurrencyInstance(Locale.UK);
            dcfNoDec.setCurrency(currency);
            // Two fraction digits make every format end in a dot and two digits, which the trims
            // below count on.
            dcfNoDec.setMinimumFractionDigits(2);


            if (strLength != 0) {
                // User has entered characters
                if (i == -1) {
                    // There is no decimal point
                    int parsed = Integer.parseInt(cleanString);
                    String formatted = dcfNoDec.format(parsed);
                    // E.g. 1234 formats as 1,234.00 after the symbol, and dropping three
                    // characters leaves 1,234.
                    currencyFormattedString = formatted.substring(0, formatted.length() - 3);
                    Log.d("MoneyWatcher", "no dec");
                } else if ((i + 1) == strLength) {
                    // Decimal is last (e.g. 1234. -> $1,234.)
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = dcfNoDec.format(parsed);
                    // E.g. "1234." formats as 1,234.00, and dropping two characters leaves 1,234.
                    // so the user can keep typing.
                    currencyFormattedString = formatted.substring(0, formatted.length() - 2);
                    Log.d("MoneyWatcher", "dec at end");
                } else if ((i + 2) == strLength) {
                    // Only one digit after decimal (e.g. 1234.5 -> $1,234.5)
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = dcfNoDec.format(parsed);
                    // E.g. "1234.5" formats as 1,234.50, and dropping one character leaves
                    // 1,234.5.
                    currencyFormattedString = formatted.substring(0, formatted.length() - 1);
                    Log.d("MoneyWatcher", "1 aft dec");
                } else {
                    if ((i + 3) == strLength) {
                        // Two digits after decimal
                        currencyFormattedString = dcfNoDec.format(Double.parseDouble(cleanString));
                    } else {
                        // More than 2 digits after decimal
                        dcfNoDec.setMaximumFractionDigits(2);
                        // DOWN truncates extra digits, e.g. "12.349" shows as 12.34.
                        dcfNoDec.setRoundingMode(RoundingMode.DOWN);
                        currencyFormattedString = dcfNoDec.format(Double.parseDouble(cleanString));
                    }
                }


            }

            // If no digits or dots remained, the string is still empty and the field is cleared.
            textBox.setText(currencyFormattedString);
            textBox.setSelection(currencyFormattedString.length());

            textBox.addTextChangedListener(this);
            return;
        } catch (Exception e) {
            // A parse failure, such as two dots or a whole number beyond int range, leaves the
            // typed text as it was.
            e.printStackTrace();
            textBox.addTextChangedListener(this);
            return;
        }
    }
}
