/*
 * Types a price one character at a time into AddEditGift's price field and checks the formatted
 * text and the cursor after each step. It then sets whole values to see how letters and a repeated
 * decimal point are handled.
 */
package bralalin.gifttracker.view;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bralalin.gifttracker.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MoneyTextWatcherTest {

    @Test
    public void priceFieldFormatsWhileTyping() {
        Intent intent = new Intent().putExtra("recipientID", 1L).putExtra("eventID", 1L);
        AddEditGift activity = Robolectric.buildActivity(AddEditGift.class, intent).setup().get();
        EditText price = activity.findViewById(R.id.txt_gift_price);

        // Each entry is the text expected after one more character of 1234.567; the eighth
        // character still shows US$1,234.56, so a third decimal is dropped, and the cursor always
        // sits at the end.
        String[] shown = {"US$1", "US$12", "US$123", "US$1,234", "US$1,234.", "US$1,234.5",
                "US$1,234.56", "US$1,234.56"};
        String typed = "1234.567";
        for (int i = 0; i < typed.length(); i++) {
            price.append(typed.substring(i, i + 1));
            assertEquals(shown[i], price.getText().toString());
            assertEquals(shown[i].length(), price.getSelectionEnd());
        }

        // Letters alone leave the field empty, a second decimal point leaves the text as typed and
        // unformatted, and a plain 7 becomes US$7.
        price.setText("abc");
        assertEquals("", price.getText().toString());
        price.setText("1.2.3");
        assertEquals("1.2.3", price.getText().toString());
        price.setText("7");
        assertEquals("US$7", price.getText().toString());
    }
}
