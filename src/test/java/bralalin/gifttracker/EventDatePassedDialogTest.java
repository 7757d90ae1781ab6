/*
 * Drives MainActivity under Robolectric against real EventRepository, RecipientDatabase and
 * GiftDatabase tables to check the dialog shown for an event whose date has passed. The helpers
 * insert a dated event two days back, launch the activity and return its latest alert dialog after
 * checking that the title names the event, click a dialog button and let posted work run, and tick
 * the three copy boxes while reporting their state. One test follows the archive-with-copy path to
 * the copy opened in the editor. The other checks how the copy boxes enable, disable and hide one
 * another.
 */
package bralalin.gifttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import bralalin.gifttracker.view.AddEditEvent;
import bralalin.gifttracker.view.MainActivity;
import bralalin.gifttracker.view.Price;
import bralalin.gifttracker.view.SettingsHelper;

/** Job 13: on start MainActivity asks about an event whose date has passed. */
@RunWith(RobolectricTestRunner.class)
public class EventDatePassedDialogTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final EventRepository events = new EventRepository(app);
    private final RecipientDatabase recipients = new RecipientDatabase(app);
    private final GiftDatabase gifts = new GiftDatabase(app);
    private MainActivity main;

    /**
     * The date is two days before today with HasDate 1, and addEvent stores Date_passed 1, so the
     * row matches getPassedEvent on the next start; the returned value is the new row's ID.
     */
    private long addPassedEvent(String name, boolean recurring, int status) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -2);
        Event event = new Event(0, name, SettingsHelper.formatIsoDate(date.getTime()), 1, -1, recurring);
        event.setStatus(status);
        return events.addEvent(event);
    }

    /** Starts MainActivity as the app does; the dialog it shows last is the date-passed one. */
    private AlertDialog start(String title) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * Idling the main looper runs whatever the click posted, so its database writes and activity
     * starts are done before the test reads them.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the boxes in turn and returns the state of all three: checked, disabled, hidden. */
    private String tick(AlertDialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
        String state = "";
        // Each box reads as on or off, with /disabled and /hidden appended where they apply, e.g.
        // "on off/disabled off"; the three are joined by spaces.
        for (int id : new int[] {R.id.switch_create_copy, R.id.switch_copy_recipients, R.id.switch_copy_unbought_gifts}) {
            CheckBox box = dialog.findViewById(id);
            state += (box.isChecked() ? "on" : "off") + (box.isEnabled() ? "" : "/disabled")
                    + (box.getVisibility() == View.VISIBLE ? "" : "/hidden") + " ";
        }
        return state.trim();
    }

    @Test
    public void passedEventIsKeptOrArchivedWithACopy() {
        // Kept is added before Party and is asked about first. Ann's two gifts are one bought
        // (status 1) and one still to buy (status 0), so only Book should reach the copy.
        long kept = addPassedEvent("Kept", false, 0);
        long party = addPassedEvent("Party", true, 0);
        long ann = recipients.addRecipient(new Recipient(party, "Ann", 30, 0));
        gifts.insertGift(new Gift(-1, ann, "Bought", new Price(9, 0), 1, "", party));
        gifts.insertGift(new Gift(-1, ann, "Book", new Price(12, 50), 0, "note", party));

        // Declining leaves Kept unarchived, as checked further down.
        click(start("Kept"), AlertDialog.BUTTON_NEGATIVE);
        // Kept is not asked again: the next start asks about Party.
        AlertDialog dialog = start("Party");
        // Create copy starts checked for this recurring event, so ticking only the other two gives
        // all three on.
        assertEquals("on on on", tick(dialog, R.id.switch_copy_recipients, R.id.switch_copy_unbought_gifts));
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertFalse(events.getEvent(kept).isArchived());
        assertTrue(events.getEvent(party).isArchived());
        Intent editor;
        // Activities started before the editor are skipped until AddEditEvent, whose eventID extra
        // is the copy's ID.
        do {
            editor = shadowOf(main).getNextStartedActivity();
        } while (!editor.getComponent().getClassName().equals(AddEditEvent.class.getName()));
        Event copy = events.getEvent(editor.getLongExtra("eventID", -1));
        // The copy keeps the name, has status 1 and starts unarchived.
        assertEquals("Party 1 false", copy.getName() + " " + copy.status + " " + copy.isArchived());
        assertEquals(1, recipients.countRecipientsInList(copy.getId()));
        assertEquals(1, gifts.countForEvent(copy.getId()));
        // The only gift copied is the unbought Book, and it points at a new Ann who belongs to the
        // copy.
        Gift book = gifts.getToBuyForEvent(copy.getId()).get(0);
        Recipient copiedAnn = recipients.getRecipient(book.getRecipientId());
        assertEquals("Book Ann " + copy.getId(), book.getTitle() + " " + copiedAnn.getName() + " " + copiedAnn.getEventId());
        // The original's gifts stay, archived: only the copy's gift is still to buy.
        assertEquals(2, gifts.getGiftsForRecipient(ann).size());
        assertEquals(1, gifts.getToBuyUnarchived().size());
    }

    @Test
    public void copyBoxesDependOnEachOther() {
        addPassedEvent("Plain", false, 0);
        AlertDialog dialog = start("Plain");
        assertEquals("off off/disabled off/disabled", tick(dialog));
        assertEquals("on off off/disabled", tick(dialog, R.id.switch_create_copy));
        // Checking recipients enables the gifts box; unchecking recipients clears and disables it
        // again, as the next line shows.
        assertEquals("on on off", tick(dialog, R.id.switch_copy_recipients));
        assertEquals("on off off/disabled", tick(dialog, R.id.switch_copy_unbought_gifts, R.id.switch_copy_recipients));
        // Unchecking create copy clears and disables both other boxes, which returns the dialog to
        // its starting state.
        assertEquals("off off/disabled off/disabled", tick(dialog, R.id.switch_copy_recipients,
                R.id.switch_copy_unbought_gifts, R.id.switch_create_copy));
        // Declining clears Plain's flag, so the next start asks about Copy.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);

        // A copy made earlier (status 1) always copies its recipients: that box stays checked and hidden.
        addPassedEvent("Copy", true, 1);
        dialog = start("Copy");
        assertEquals("on on/hidden off", tick(dialog));
        // Unchecking create copy disables the gifts box but leaves the hidden recipients box
        // checked.
        assertEquals("off on/hidden off/disabled", tick(dialog, R.id.switch_create_copy));
    }
}
