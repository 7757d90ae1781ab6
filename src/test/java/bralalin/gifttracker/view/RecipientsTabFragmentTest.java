/*
 * Checks that the first tab of EventActivity lists only the recipients of the opened event, each
 * row with a name and an initial. It also checks that tapping a row starts RecipientActivity with
 * that recipient's stored id.
 */
package bralalin.gifttracker.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;

@RunWith(RobolectricTestRunner.class)
public class RecipientsTabFragmentTest {

    /** The Recipients tab of the event screen lists the event's recipients; a tap opens one. */
    @Test
    public void listsEventRecipientsAndOpensOne() {
        EventRepository events = new EventRepository(RuntimeEnvironment.getApplication());
        RecipientDatabase recipients = new RecipientDatabase(RuntimeEnvironment.getApplication());
        long eventId = events.addEvent(new Event(0, "Birthday", "2099-12-24", 1, 0, false));
        // A second event with its own recipient, which the list must leave out, so the count stays
        // at 2.
        long other = events.addEvent(new Event(0, "Xmas", "2099-12-25", 1, 0, false));
        recipients.addRecipient(new Recipient(eventId, "Ann", 0, 0));
        long bob = recipients.addRecipient(new Recipient(eventId, "Bob", 0, 0));
        recipients.addRecipient(new Recipient(other, "Cat", 0, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("eventID", eventId);
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.pagerAdapter.getItem(0).getView().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // With a null convertView the adapter inflates a new row; position 1 is the second
        // recipient added to the event.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.txt_recipient_name)).getText().toString());
        assertEquals("B", ((TextView) row.findViewById(R.id.recipient_image_initials)).getText().toString());

        // The started intent must carry the stored id of the tapped recipient, whatever row id the
        // click passes.
        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipientActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bob, opened.getLongExtra("recipientID", -1));
    }
}
