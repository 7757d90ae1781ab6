/*
 * Launches MainActivity under Robolectric on its upcoming or past tab, with events and gifts
 * written straight into the databases, and checks each list's rows, taps and row menus. The
 * helpers add an event a given number of days from today, add a gift under a fresh recipient, find
 * the list on the pager's current page, read a row's six text views, and pick a menu item while
 * confirming any dialog it opens. Started activities are read through next, which skips those of
 * other classes and returns the eventID extra. A last test uses CursorLeaks to check that
 * launching with both lists filled leaves no SQLite object reported as leaked.
 */
package bralalin.gifttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

import bralalin.gifttracker.view.AddEditEvent;
import bralalin.gifttracker.view.EventActivity;
import bralalin.gifttracker.view.MainActivity;
import bralalin.gifttracker.view.MainTabPagerAdapter;
import bralalin.gifttracker.view.Price;
import bralalin.gifttracker.view.SettingsHelper;

/** Jobs 3 and 4: the upcoming and past event lists of MainActivity and their row menus. */
@RunWith(RobolectricTestRunner.class)
public class EventListsTest {
    private final EventRepository events = new EventRepository(RuntimeEnvironment.getApplication());
    private final GiftDatabase gifts = new GiftDatabase(RuntimeEnvironment.getApplication());

    /**
     * days is the offset from today, e.g. -30 for a month ago; hasDate 0 still stores a date but
     * marks the event as undated.
     */
    private long addEvent(String name, int days, int hasDate, long budget) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, days);
        Event event = new Event(0, name, SettingsHelper.formatIsoDate(date.getTime()), hasDate, -1, false);
        event.budget = budget;
        return events.addEvent(event);
    }

    /**
     * Each call adds its own recipient named Ann. Status 1 is a bought gift, which counts toward
     * the spent percent, and 0 is one still to buy.
     */
    private void addGift(long eventId, int pounds, int status) {
        long recipientId = new RecipientDatabase(RuntimeEnvironment.getApplication())
                .addRecipient(new Recipient(eventId, "Ann", 0, 0));
        gifts.insertGift(new Gift(-1, recipientId, "Gift", new Price(pounds, 0), status, "", eventId));
    }

    /**
     * The fragment of the pager's current item is used, so the tab picked by the intent's tab
     * extra decides which list is read.
     */
    private ListView list(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        View page = ((MainTabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page.findViewById(R.id.listview);
    }

    /** A row's name, countdown, budget percent and gifts to buy, with their labels. */
    private String row(ListView list, int position) {
        // A fresh row is built from the adapter rather than read from the screen. Its texts are
        // joined by single spaces and trimmed.
        View row = list.getAdapter().getView(position, null, list);
        String text = "";
        for (int id : new int[] {R.id.txt_name, R.id.txt_days_countdown, R.id.txt_days_remaining_label,
                R.id.txt_budget_percent, R.id.txt_budget_percent_label, R.id.txt_gifts_to_buy}) {
            text += ((TextView) row.findViewById(id)).getText() + " ";
        }
        return text.trim();
    }

    /** The next started activity of the class, skipping others (e.g. the first run's OnBoarding). */
    private long next(Activity activity, Class<?> cls) {
        Intent intent;
        do {
            // Loops until a matching intent is found. With no started activity left,
            // getNextStartedActivity gives null and the test ends with a NullPointerException.
            // Without an eventID extra the result is -1.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        return intent.getLongExtra("eventID", -1);
    }

    /** Opens the row's menu and picks the item; a confirmation dialog is then confirmed. */
    private PopupMenu pick(ListView list, int position, int itemId) {
        // Clicks the row's menu icon, then calls the popup's listener directly with the item, as a
        // tap on that item would.
        list.getAdapter().getView(position, null, list).findViewById(R.id.ic_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Actions that need no confirmation leave no showing dialog and go straight to idling.
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void upcomingListShowsEventsAndActsFromItsRows() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = list(main);
        View empty = ((View) list.getParent()).findViewById(R.id.linear_layout_empty_view);
        // With no events the empty view shows, and its button starts AddEditEvent without an
        // eventID, so next returns -1.
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.findViewById(R.id.btn_empty_view_add_event).performClick();
        assertEquals(-1, next(main, AddEditEvent.class));

        // Party is 10 days ahead with a budget of 100, one bought gift of 25 and two of 10 still
        // to buy. Someday is undated. Old is archived and must not appear.
        long party = addEvent("Party", 10, 1, 100);
        addGift(party, 25, 1);
        addGift(party, 10, 0);
        addGift(party, 10, 0);
        addEvent("Someday", 0, 0, 0);
        events.setArchived(addEvent("Old", -30, 1, 0), true);
        // The list is read again after pause and resume, so the rows added above show up.
        controller.pause().resume();

        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow Date ascending, and Someday is stored with today's date, before Party ten
        // days on. Party's percent is the bought 25 of 100, so percentSpent(25, 100) = 25, and its
        // two unbought gifts make the count to buy.
        assertEquals("Someday No date set No budget set 0", row(list, 0));
        assertEquals("Party 10 days to go 25% budget spent 2", row(list, 1));
        View row = list.getAdapter().getView(1, null, list);
        TextView date = row.findViewById(R.id.txt_date);
        assertEquals(SettingsHelper.formatDate(main, events.getEvent(party).getDate()), date.getText().toString());
        list.performItemClick(row, 1, 0);
        assertEquals(party, next(main, EventActivity.class));

        PopupMenu menu = pick(list, 1, R.id.action_open);
        assertEquals(party, next(main, EventActivity.class));
        // The upcoming list's menu hides unarchive.
        assertFalse(menu.getMenu().findItem(R.id.action_unarchive).isVisible());
        pick(list, 1, R.id.action_edit);
        assertEquals(party, next(main, AddEditEvent.class));
        // Archiving drops Party from the upcoming list and leaves Someday at position 0, which is
        // then deleted. Party and Old remain, so the count is 2.
        pick(list, 1, R.id.action_archive);
        assertTrue(events.getEvent(party).isArchived());
        assertEquals(1, list.getAdapter().getCount());
        pick(list, 0, R.id.action_delete);
        assertEquals(2, events.getEventCount());
        // Deleting also starts MainActivity, and next finds that start.
        next(main, MainActivity.class);
    }

    @Test
    public void pastListShowsArchivedEventsAndUnarchives() {
        // Recent has a budget of 50 with 10 bought and 5 to buy. Both past events are archived in
        // the events table and in the gift table, while Coming stays upcoming.
        long recent = addEvent("Recent", -3, 1, 50);
        addGift(recent, 10, 1);
        addGift(recent, 5, 0);
        long older = addEvent("Older", -20, 1, 0);
        addEvent("Coming", 5, 1, 0);
        for (long id : new long[] {recent, older}) {
            events.setArchived(id, true);
            gifts.setArchived(id, true);
        }
        // The tab extra 1 opens the past tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        ListView list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        // Past rows run latest date first, so Recent (3 days ago) comes before Older. The 10
        // bought of 50 gives 10 * 100 / 50 = 20 percent.
        assertEquals("Recent 3 days ago 20% budget spent 1", row(list, 0));
        assertEquals("Older 20 days ago No budget set 0", row(list, 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(recent, next(main, EventActivity.class));

        // After unarchiving, the gift of 5 is counted among those to buy again, and Recent leaves
        // the past list.
        PopupMenu menu = pick(list, 0, R.id.action_unarchive);
        assertFalse(menu.getMenu().findItem(R.id.action_archive).isVisible());
        assertFalse(events.getEvent(recent).isArchived());
        assertEquals(1, gifts.getToBuyUnarchived().size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void bothListsCloseTheirCursors() {
        // One event goes into each list, so each tab's query returns a row.
        addEvent("Party", 10, 1, 0);
        events.setArchived(addEvent("Old", -30, 1, 0), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 1);
        // An empty violation list prints as []; any SQLite object left unclosed by the launch
        // would be listed here.
        assertEquals("[]", CursorLeaks.of(() -> Robolectric.buildActivity(MainActivity.class, intent).setup()));
    }
}
