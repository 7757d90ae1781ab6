/*
 * Builds two events with recipients and gifts, archives one through the confirm dialog used by the
 * upcoming list, and checks that the Gifts to buy tab lists only the gifts still left. Each row
 * shows its recipient, its event and any note. The event, recipient and gift helpers each write
 * one row and return its id, and later assertions compare those ids with the intent extras.
 * Clicking a row must start AddEditGift with both the gift id and the recipient id.
 */
package bralalin.gifttracker.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.Gift;
import bralalin.gifttracker.GiftDatabase;
import bralalin.gifttracker.GiftDialogs;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;

@RunWith(RobolectricTestRunner.class)
public class GiftsToBuyFragmentTest {

    /** Job 5: the gifts to buy of events not archived, noted with recipient and event; a tap edits. */
    @Test
    public void listsGiftsToBuyAndOpensTheEditor() {
        long birthday = event("Birthday");
        long ann = recipient(birthday, "Ann");
        // Status 0 with a note. The Pen at status 1 and the archived event's Socks are expected to
        // be left out, which leaves 2 rows: Book and Bob's Scarf.
        long book = gift(birthday, ann, "Book", 0, "size M");
        gift(birthday, ann, "Pen", 1, "");
        gift(birthday, recipient(birthday, "Bob"), "Scarf", 0, "");
        long xmas = event("Xmas");
        gift(xmas, recipient(xmas, "Cat"), "Socks", 0, "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Archived as the upcoming list's row menu does, then the Gifts to buy tab is opened.
        GiftDialogs.showConfirmDialog(main, 5, xmas);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Idling lets the tab switch and the list load finish before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is taken from the pager adapter at index 2, the tab just selected.
        ListView list = main.pagerAdapter.getItem(2).getView().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Book", ((TextView) row.findViewById(R.id.txt_gift_name)).getText().toString());
        // The subtext joins the recipient and event names and puts the note on a new line; Bob's
        // gift has no note, so no line is added.
        assertEquals("Ann (Birthday)\nsize M", ((TextView) row.findViewById(R.id.txt_subtext)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Bob (Birthday)", ((TextView) second.findViewById(R.id.txt_subtext)).getText().toString());

        shadowOf(main).clearNextStartedActivities(); // onboarding, opened on the first run
        // Calls the list's item click handling directly for position 0 with id 0.
        list.performItemClick(row, 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddEditGift.class.getName(), edit.getComponent().getClassName());
        assertEquals(book, edit.getLongExtra("giftID", -1));
        assertEquals(ann, edit.getLongExtra("recipientID", -1));
    }

    private long event(String name) {
        return new EventRepository(RuntimeEnvironment.getApplication())
                .addEvent(new Event(0, name, "2099-12-24", 1, 0, false));
    }

    private long recipient(long eventId, String name) {
        return new RecipientDatabase(RuntimeEnvironment.getApplication()).addRecipient(new Recipient(eventId, name, 0, 0));
    }

    private long gift(long eventId, long recipientId, String name, int status, String note) {
        return new GiftDatabase(RuntimeEnvironment.getApplication())
                .insertGift(new Gift(-1, recipientId, name, new Price("5"), status, note, eventId));
    }
}
