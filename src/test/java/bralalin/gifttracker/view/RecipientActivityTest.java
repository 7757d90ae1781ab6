/*
 * Drives RecipientActivity under Robolectric against rows written through the real event,
 * recipient and gift stores. The recipient helper stores an event, one recipient and gifts given
 * as short codes, and keeps the event id in eventId for comparison with started intents. The open
 * helper builds the screen and idles the main looper so the loaded data reaches the views. The
 * tests cover the header, the budget bar, the tabs, the add button, the recipient menu and the
 * event menu, and each wording of the budget message.
 */
package bralalin.gifttracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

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
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;

@RunWith(RobolectricTestRunner.class)
public class RecipientActivityTest {

    /**
     * Overwritten by every call to recipient, so it holds the event created last.
     */
    private long eventId;

    /** Job 9: header, bar, tabs, add button and the recipient menu. */
    @Test
    public void showsRecipientAndOpensItsEditors() {
        // Budget 50 with a bought gift of 20 and an idea of 5.
        long recipientId = recipient(0, 50, "b20", "i5");
        RecipientActivity activity = open(recipientId);

        assertEquals("Ann", text(activity, R.id.txt_recipient_name));
        // The stored date 2099-12-24 is shown as month/day/two-digit year after the event name.
        assertEquals("Birthday - 12/24/99", text(activity, R.id.txt_subtitle));
        assertEquals("A", text(activity, R.id.recipient_image_initials));
        // Spent counts only the bought gift; the idea of 5 is left out.
        assertEquals("$20", text(activity, R.id.spent));
        assertEquals("$50", text(activity, R.id.budget));
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // The bar's maximum is the budget and its progress is the amount spent.
        assertEquals(50, bar.getMax());
        assertEquals(20, bar.getProgress());

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("All gifts", tabs.getTabAt(0).getText().toString());
        assertEquals("Gifts to buy", tabs.getTabAt(1).getText().toString());
        // The first tab lists both gifts, and the to-buy tab lists only the idea, Pen1, as the
        // second gift given.
        assertEquals(2, list(activity, 0).getAdapter().getCount());
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ListView toBuy = list(activity, 1);
        assertEquals(1, toBuy.getAdapter().getCount());
        assertEquals("Pen1", ((Gift) toBuy.getAdapter().getItem(0)).getTitle());

        activity.findViewById(R.id.fab).performClick();
        Intent addGift = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditGift.class.getName(), addGift.getComponent().getClassName());
        assertEquals(recipientId, addGift.getLongExtra("recipientID", -1));
        // The add-gift intent carries both the recipient id and the event id.
        assertEquals(eventId, addGift.getLongExtra("eventID", -1));

        Menu menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_open).isVisible());
        // In the recipient menu the open item is hidden and there is no archive item at all.
        assertNull(menu.findItem(R.id.action_archive));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditRecipient.class.getName(), edit.getComponent().getClassName());
        assertEquals(recipientId, edit.getLongExtra("recipientID", -1));
        assertEquals(eventId, edit.getLongExtra("eventID", -1));

        // Delete asks first; the positive button removes the recipient and its gifts and then
        // starts the event screen for the same event.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecipientDatabase recipients = new RecipientDatabase(activity);
        assertEquals(0, recipients.countRecipientsInList(eventId));
        assertEquals(0, new GiftDatabase(activity).countForRecipient(recipientId));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(eventId, back.getLongExtra("eventID", -1));
    }

    /** Job 9: a one-recipient event shows the event's menu, whose edit opens the event editor. */
    @Test
    public void oneRecipientEventUsesTheEventMenu() {
        // A recipient count of 1 makes the screen use the event's menu, in which edit opens the
        // event editor.
        RecipientActivity activity = open(recipient(1, 50));
        Menu menu = menu(activity);
        // The event is stored unarchived, so archive shows and unarchive is hidden.
        assertTrue(menu.findItem(R.id.action_archive).isVisible());
        assertFalse(menu.findItem(R.id.action_unarchive).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditEvent.class.getName(), edit.getComponent().getClassName());
        assertEquals(eventId, edit.getLongExtra("eventID", -1));
    }

    /**
     * The budget message for each case: gifts are "i" (idea, to buy), "b" (bought) or "w"
     * (wrapped) followed by the price typed in the gift editor.
     */
    @Test
    public void budgetMessageCoversEveryCase() {
        // A budget of 0 gives the no-budget message, whatever the gifts are.
        assertEquals("No budget set for this recipient. Edit the recipient to set one.", message(0, "b10"));
        assertEquals("No gifts bought or to buy yet.", message(50));
        // Wrapped counts as bought: 50 − (20.25 + 5.50) = 24.25 left.
        assertEquals("All gifts bought, with $24.25 of the budget left.", message(50, "b20.25", "w5.50"));
        // 60.50 − 50 = 10.50 over.
        assertEquals("All gifts bought. You spent $60.50 on Ann, $10.50 over budget.", message(50, "b60.50"));
        // 20 bought + 10 to buy = 30, leaving 50 − 30 = 20.
        assertEquals("All the gifts for Ann will cost $30.00, leaving $20.00 of the budget.", message(50, "b20", "i10"));
        // 30 + 25.50 = 55.50, which is 5.50 over 50.
        assertEquals("All the gifts for Ann will cost $55.50, which is $5.50 over budget.", message(50, "w30", "i25.5"));
        // Bought 60 is already 10 over 50; adding the idea of 10 gives 70, which is 20 over.
        assertEquals("You are already $10.00 over budget for Ann, and the gifts still to buy would take you $20.00 over.",
                message(50, "b60", "i10"));
        assertEquals("Nothing bought for Ann yet. The gifts to buy will cost $10.00, leaving $40.00 of the budget.",
                message(50, "i10"));
        // An idea of 70 against a budget of 50 is 20 over.
        assertEquals("Nothing bought for Ann yet. The gifts to buy are $20.00 over budget.", message(50, "i70"));

        RecipientActivity over = open(recipient(0, 50, "b60"));
        ProgressBar bar = over.findViewById(R.id.progress_bar);
        // Spending past the budget tints the bar with the red colour resource.
        assertEquals(ContextCompat.getColor(over, R.color.red), bar.getProgressTintList().getDefaultColor());
    }

    /** Stores an event (recipientCount 1 or 0), recipient "Ann" and gifts as the editors do. */
    private long recipient(int recipientCount, long budget, String... gifts) {
        EventRepository events = new EventRepository(RuntimeEnvironment.getApplication());
        eventId = events.addEvent(new Event(0, "Birthday", "2099-12-24", 1, recipientCount, false));
        long id = new RecipientDatabase(RuntimeEnvironment.getApplication())
                .addRecipient(new Recipient(eventId, "Ann", budget, 0));
        GiftDatabase giftStore = new GiftDatabase(RuntimeEnvironment.getApplication());
        for (int i = 0; i < gifts.length; i++) {
            // The code letter maps i to 0, b to 1 and w to 2; any other letter gives -1.
            int status = "ibw".indexOf(gifts[i].charAt(0));
            // The rest of the code goes through Price, as typed text in the gift editor does;
            // titles are Pen0, Pen1 and so on, by position.
            giftStore.insertGift(new Gift(-1, id, "Pen" + i, new Price(gifts[i].substring(1)), status, "", eventId));
        }
        return id;
    }

    private String message(long budget, String... gifts) {
        // Each call stores a new event and recipient and opens a new screen for them.
        return text(open(recipient(0, budget, gifts)), R.id.budget_message);
    }

    private RecipientActivity open(long recipientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipientActivity.class);
        intent.putExtra("recipientID", recipientId);
        RecipientActivity activity = Robolectric.buildActivity(RecipientActivity.class, intent).setup().get();
        // Runs the queued work so the loaded data is in the views before any assert reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Menu menu(RecipientActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private ListView list(RecipientActivity activity, int tab) {
        // Reads the list from the fragment the pager adapter returns for the tab; getView is null
        // until that fragment's view has been created.
        return activity.pagerAdapter.getItem(tab).getView().findViewById(R.id.listview);
    }

    private String text(RecipientActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
