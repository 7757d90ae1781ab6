/*
 * Adds a gift through AddEditGift and then edits it, checking what the form shows and what
 * GiftDatabase stores. Both runs start from an intent with recipient and event ids. The edit run
 * adds the new gift's id, which makes the form load that gift and update it in place.
 */
package bralalin.gifttracker.view;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.Gift;
import bralalin.gifttracker.GiftDatabase;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddEditGiftTest {

    @Test
    public void addsAndEditsAGift() {
        long eventId = new EventRepository(RuntimeEnvironment.getApplication())
                .addEvent(new Event(0, "Christmas", "2099-12-25", 1, 2, false));
        long recipientId = new RecipientDatabase(RuntimeEnvironment.getApplication())
                .addRecipient(new Recipient(eventId, "Ann", 50, 0));
        GiftDatabase gifts = new GiftDatabase(RuntimeEnvironment.getApplication());

        // As RecipientActivity.openAddGift starts it
        Intent add = new Intent().putExtra("recipientID", recipientId).putExtra("eventID", eventId);
        AddEditGift activity = Robolectric.buildActivity(AddEditGift.class, add).setup().get();
        // Confirming with no name sets the name error, keeps the activity open and stores nothing.
        activity.findViewById(R.id.button_confirm_gift).performClick();
        assertEquals(activity.getString(R.string.Please_enter_a_name_for_your_gift),
                ((TextInputLayout) activity.findViewById(R.id.txt_gift_name_wrapper)).getError());
        assertFalse(activity.isFinishing());
        assertEquals(0, gifts.countForRecipient(recipientId));

        ((EditText) activity.findViewById(R.id.txt_gift_name)).setText("Lego set");
        EditText price = activity.findViewById(R.id.txt_gift_price);
        price.setText("1234.5");
        // The price field reformats as it is typed and keeps the single decimal digit entered.
        assertEquals("US$1,234.5", price.getText().toString());
        ((EditText) activity.findViewById(R.id.txt_notes)).setText("the big one");
        // Bought sets status 1 before confirming, and a valid confirm finishes the activity.
        activity.findViewById(R.id.button_bought).performClick();
        activity.findViewById(R.id.button_confirm_gift).performClick();
        assertTrue(activity.isFinishing());

        List<Gift> stored = gifts.getGiftsForRecipient(recipientId);
        assertEquals(1, stored.size());
        Gift gift = stored.get(0);
        assertEquals("Lego set", gift.getTitle());
        // 1234.5 is stored as 1234 pounds and 50 pence, since the one digit after the point counts
        // tens of pence.
        assertEquals(1234, gift.getPrice().getPounds());
        assertEquals(50, gift.getPrice().getPence());
        assertEquals("the big one", gift.getNote());
        assertEquals(1, gift.getStatus());
        assertEquals(eventId, gift.getEventId());

        // As RecipientGiftsFragment opens a tapped row
        Intent edit = new Intent(add).putExtra("giftID", gift.getGiftId());
        activity = Robolectric.buildActivity(AddEditGift.class, edit).setup().get();
        assertEquals("Lego set", ((EditText) activity.findViewById(R.id.txt_gift_name)).getText().toString());
        // The stored 50 pence now shows as two digits, and the subtitle carries the recipient's
        // name.
        assertEquals("US$1,234.50", ((EditText) activity.findViewById(R.id.txt_gift_price)).getText().toString());
        assertEquals("the big one", ((EditText) activity.findViewById(R.id.txt_notes)).getText().toString());
        assertEquals("Ann", activity.getSupportActionBar().getSubtitle());
        // status is read straight from the activity's field.
        assertEquals(1, activity.status);
        ((EditText) activity.findViewById(R.id.txt_gift_price)).setText("9.99");
        // Wrapped sets status 2. The save must update the one stored gift rather than add a
        // second, so 9.99 becomes 9 pounds and 99 pence, with the title and note unchanged.
        activity.findViewById(R.id.button_wrapped).performClick();
        activity.findViewById(R.id.button_confirm_gift).performClick();

        stored = gifts.getGiftsForRecipient(recipientId);
        assertEquals(1, stored.size());
        gift = stored.get(0);
        assertEquals("Lego set", gift.getTitle());
        assertEquals(9, gift.getPrice().getPounds());
        assertEquals(99, gift.getPrice().getPence());
        assertEquals("the big one", gift.getNote());
        assertEquals(2, gift.getStatus());
    }
}
