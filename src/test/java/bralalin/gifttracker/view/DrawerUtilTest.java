/*
 * Tests MainActivity's navigation drawer by opening it with the toolbar button, finding rows by
 * their text, clicking them, and checking the screen started or the tab selected. click() chains
 * openDrawer(), item() and settle(), so each click leaves the drawer closed again before the next
 * one. settle() both advances the main looper and draws the decor view, because the drawer's open
 * state only changes as frames run. find() walks the view tree by id or, with id 0, by exact text.
 * started() skips onboarding starts so only the screen under test is compared.
 */
package bralalin.gifttracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.R;

/** Job 15: MainActivity's navigation drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp") // tall enough to show every drawer item without scrolling
public class DrawerUtilTest {

    /**
     * Stores an event dated the given number of days from today; a hasDate of 0 marks it as having
     * no date, which the Someday row's No date label checks.
     */
    private long addEvent(String name, int days, int hasDate) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, days);
        Event event = new Event(0, name, SettingsHelper.formatIsoDate(date.getTime()), hasDate, -1, false);
        return new EventRepository(RuntimeEnvironment.getApplication()).addEvent(event);
    }

    /** Opens the drawer with the toolbar's button. */
    private void openDrawer(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; every ImageButton child found
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle(main, true);
    }

    /** Draws frames until the drawer has finished opening or closing. */
    private void settle(MainActivity main, boolean open) {
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(320, 900, Bitmap.Config.ARGB_8888);
        // Allows at most 60 frames of 16 ms, about one second; the loop stops as soon as the state
        // matches, and the assertion after it fails if it never does.
        for (int i = 0; i < 60 && DrawerUtil.isDrawerOpen() != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
        assertEquals(open, DrawerUtil.isDrawerOpen());
    }

    /** The last view in the tree with the id, or (id 0) showing the text. */
    private View find(View view, int id, String text) {
        // A text match is only tried when id is 0, so item() can pass null text together with a
        // real id without text.equals ever being reached.
        View found = view.getId() == id || (id == 0 && view instanceof TextView
                && text.equals(((TextView) view).getText().toString())) ? view : null;
        // Later matches overwrite earlier ones, so the last match in child order wins; this is
        // what picks the drawer list built most recently.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = find(((ViewGroup) view).getChildAt(i), id, text);
            if (inner != null) found = inner;
        }
        return found;
    }

    /** The row showing the text in the drawer list built last (the one the toolbar opens). */
    private View item(MainActivity main, String text) {
        // Rows are the RecyclerView's direct children, and only rows currently laid out can be
        // found, which is why the class asks for a tall screen.
        RecyclerView list = (RecyclerView) find(main.getWindow().getDecorView(), R.id.material_drawer_recycler_view, null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), 0, text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private View click(MainActivity main, String text) {
        openDrawer(main);
        View row = item(main, text);
        assertNotNull(text, row);
        row.performClick();
        settle(main, false);
        return row;
    }

    private String started(MainActivity main) {
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent.getComponent().getClassName().endsWith("OnBoarding"));
        // Gives, for example, .view.EventActivity followed by the event id, or -1 when no eventID
        // extra was passed.
        return intent.getComponent().getShortClassName() + " " + intent.getLongExtra("eventID", -1);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTabs() {
        long party = addEvent("Party", 5, 1);
        addEvent("Someday", 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = main.findViewById(R.id.pager);

        // The Party row, dated 5 days ahead, must show 5 days and open EventActivity with that
        // event's id.
        View partyRow = click(main, "Party");
        assertNotNull(find(partyRow, 0, "5 days"));
        assertEquals(".view.EventActivity " + party, started(main));
        assertNotNull(find(item(main, "Someday"), 0, "No date"));
        // Tab rows switch the ViewPager: Past events goes to index 1, All gifts to buy to index 2,
        // and Upcoming events back to index 0.
        click(main, "Past events");
        assertEquals(1, tabs.getCurrentItem());
        click(main, "All gifts to buy");
        assertEquals(2, tabs.getCurrentItem());
        click(main, "Upcoming events");
        assertEquals(0, tabs.getCurrentItem());
        click(main, "Settings");
        assertEquals(".view.SettingsActivity -1", started(main));
        click(main, "Add new event...");
        assertEquals(".view.AddEditEvent -1", started(main));

        openDrawer(main);
        // The header row is found by its Gift Tracker text; the test climbs from its image to the
        // first ancestor with a click listener, and clicking that ancestor starts animations on
        // both the top-left and bottom-right views.
        View image = item(main, "Gift Tracker").findViewById(R.id.left_topLeft);
        assertNull(image.getAnimation());
        View header = image;
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        header.performClick();
        assertNotNull(image.getAnimation());
        assertNotNull(header.findViewById(R.id.right_bottomRight).getAnimation());
    }
}
