/*
 * Checks the event screen's header, budget tracker, tabs, menu actions and single-recipient
 * shortcut against data written straight into the event, recipient and gift stores. The app,
 * events and recipients fields are created for each test instance. open() starts the screen for an
 * event id and idles the main looper so posted work has run before any view is read.
 * confirmMenuItem() clicks a menu item, checks the confirm dialog's message and presses its
 * positive button. The menu test reopens the screen after each action because archive, unarchive
 * and delete each change the stored event.
 */
package bralalin.gifttracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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

/** Job 7: the event screen (EventActivity). */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EventRepository events = new EventRepository(app);
    private final RecipientDatabase recipients = new RecipientDatabase(app);

    @Test
    public void showsHeaderBudgetTrackerTabsAndAddsARecipient() {
        // The event budget is 100 and the recipients are budgeted 80 and 40, so 120 is allocated,
        // above the budget, and the test expects the allocated bar in red. The single gift priced
        // 30 gives 30 spent, and the spent bar keeps the primary colour.
        long id = addEvent("Xmas", "2031-12-25", 1, 0, 100);
        long ann = recipients.addRecipient(new Recipient(id, "Ann", 80, 0));
        recipients.addRecipient(new Recipient(id, "Bob", 40, 0));
        new GiftDatabase(app).insertGift(new Gift(-1, ann, "Scarf", new Price(30, 0), 1, "", id));
        EventActivity screen = open(id);

        assertEquals("Xmas", text(screen, R.id.txt_event_name));
        assertEquals(events.getEvent(id).getDateText(screen), text(screen, R.id.txt_event_date));
        // The initials view shows the first letter of the name, X for Xmas.
        assertEquals("X", text(screen, R.id.event_image_initials));
        assertEquals(SettingsHelper.formatCurrencyWithPence(screen, 100, false), text(screen, R.id.budget_text));
        assertEquals(SettingsHelper.formatCurrencyWithPence(screen, 120, false), text(screen, R.id.label_allocated));
        assertEquals(SettingsHelper.formatCurrencyWithPence(screen, 30, false), text(screen, R.id.label_spent));
        assertEquals(ContextCompat.getColor(screen, R.color.red), tint(screen, R.id.progress_allocated));
        assertEquals(ContextCompat.getColor(screen, R.color.primary), tint(screen, R.id.progress_spent));
        assertEquals(View.GONE, screen.findViewById(R.id.budget_message).getVisibility());

        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(app.getString(R.string.Recipients), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.Gifts_To_Buy), tabs.getTabAt(1).getText().toString());
        // The list holds both recipients of this event.
        assertEquals(2, ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());

        // Tapping the budget info area opens the budget tracker dialog; the fab then starts
        // AddEditRecipient carrying this event's id.
        screen.findViewById(R.id.budget_info_button_layout).performClick();
        assertEquals(app.getString(R.string.budget_tracker),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        screen.findViewById(R.id.fab).performClick();
        Intent next = nextActivity(screen);
        assertEquals(AddEditRecipient.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("eventID", -1));
    }

    @Test
    public void showsNoDateAndNoBudgetMessages() {
        // hasDate 0 replaces the date with the no-date text, and a budget of 0 makes the budget
        // message visible.
        EventActivity screen = open(addEvent("Party", "2031-01-01", 0, 0, 0));

        assertEquals(app.getString(R.string.No_event_date_set), text(screen, R.id.txt_event_date));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.budget_message).getVisibility());
    }

    @Test
    public void menuEditsArchivesUnarchivesAndDeletes() {
        long id = addEvent("Xmas", "2031-12-25", 1, 0, 0);
        EventActivity screen = open(id);
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // For an event that is not archived, the open and unarchive items are hidden.
        assertFalse(menu.findItem(R.id.action_open).isVisible());
        assertFalse(menu.findItem(R.id.action_unarchive).isVisible());
        // Edit starts AddEditEvent for the same id and finishes this screen.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_edit));
        Intent next = nextActivity(screen);
        assertEquals(AddEditEvent.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("eventID", -1));
        assertTrue(screen.isFinishing());

        screen = open(id);
        // Archiving finishes the screen; the next open shows unarchive in place of archive.
        confirmMenuItem(screen, R.id.action_archive, R.string.dialog_archive_event_message);
        assertTrue(events.getEvent(id).isArchived());
        assertTrue(screen.isFinishing());

        screen = open(id);
        menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_archive).isVisible());
        assertTrue(menu.findItem(R.id.action_unarchive).isVisible());
        confirmMenuItem(screen, R.id.action_unarchive, R.string.dialog_unarchive_event_message);
        assertFalse(events.getEvent(id).isArchived());

        screen = open(id);
        // After delete no events remain and MainActivity is started.
        confirmMenuItem(screen, R.id.action_delete, R.string.dialog_delete_event_message);
        assertEquals(0, events.getEventCount());
        assertEquals(MainActivity.class.getName(), nextActivity(screen).getComponent().getClassName());
    }

    @Test
    public void eventWithOneRecipientOpensThatRecipient() {
        // The fourth Event argument is 1 and exactly one recipient is stored, so opening the event
        // goes straight to that recipient's RecipientActivity with singleRecipEvent true, and the
        // event screen finishes.
        long id = addEvent("Birthday", "2031-03-01", 1, 1, 50);
        long ann = recipients.addRecipient(new Recipient(id, "Ann", 50, 0));
        EventActivity screen = open(id);

        Intent next = nextActivity(screen);
        assertEquals(RecipientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ann, next.getLongExtra("recipientID", -1));
        assertTrue(next.getBooleanExtra("singleRecipEvent", false));
        assertTrue(screen.isFinishing());
    }

    private long addEvent(String name, String date, int hasDate, int recipientCount, long budget) {
        return events.addEvent(new Event(0, name, date, hasDate, (long) recipientCount, budget));
    }

    /**
     * Idling after setup runs work posted to the main looper during startup before the test looks
     * at views or started activities.
     */
    private EventActivity open(long id) {
        Intent intent = new Intent(app, EventActivity.class).putExtra("eventID", id);
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void confirmMenuItem(EventActivity screen, int itemId, int messageId) {
        assertTrue(shadowOf(screen).clickMenuItem(itemId));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(messageId), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive click runs any work the dialog posted before the stored event
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextActivity(EventActivity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(EventActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int tint(EventActivity screen, int id) {
        return ((ProgressBar) screen.findViewById(id)).getProgressTintList().getDefaultColor();
    }
}
