/*
 * Drives GiftDialogs.showConfirmDialog from real event and recipient screens and checks, through
 * the repositories, what each confirmation code does. The confirm helper opens a screen, shows the
 * dialog for a code and an id, presses one button and returns the next screen the activity
 * started. The test chains its calls over one shared data set, so each step sees the deletes and
 * archive changes made before it.
 */
package bralalin.gifttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bralalin.gifttracker.view.EventActivity;
import bralalin.gifttracker.view.MainActivity;
import bralalin.gifttracker.view.Price;
import bralalin.gifttracker.view.RecipientActivity;
import bralalin.gifttracker.view.SettingsHelper;

/** Job 12: GiftDialogs' confirmation deletes events, recipients and gifts, and archives events. */
@RunWith(RobolectricTestRunner.class)
public class GiftDialogsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final EventRepository events = new EventRepository(app);
    private final RecipientDatabase recipients = new RecipientDatabase(app);
    private final GiftDatabase gifts = new GiftDatabase(app);

    private long addRecipient(long eventId) {
        return recipients.addRecipient(new Recipient(eventId, "Ann", 20, 0));
    }

    private long addGift(long eventId, long recipientId) {
        return gifts.insertGift(new Gift(-1, recipientId, "Book", new Price(5, 0), 0, "", eventId));
    }

    /** Opens the app's screen for the id, confirms the dialog there, and returns the next started screen. */
    private Intent confirm(Class<? extends Activity> screen, String extra, long screenId, int code, long id, int button) {
        // The screen's own id goes in the extra its activity reads. It is kept apart from the id
        // the dialog acts on, as when one gift is deleted from a recipient's screen.
        Intent intent = new Intent(app, screen).putExtra(extra, screenId);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        GiftDialogs.showConfirmDialog(activity, code, id);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs any work the button's handler posted before the asserts read
        // the databases.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void confirmedDeletesAndArchivesReachTheDatabases() {
        // One Event object is stored twice to get two separate ids, party and other, both dated
        // today.
        Event event = new Event(0, "Party", SettingsHelper.formatIsoDate(new java.util.Date()), 1, -1, false);
        long party = events.addEvent(event);
        long other = events.addEvent(event);
        // Party gets Ann and Bob with two gifts each, and other gets Cat with one, so a cascade
        // can be told apart from rows of the other event.
        long ann = addRecipient(party);
        long bob = addRecipient(party);
        long cat = addRecipient(other);
        addGift(party, ann);
        addGift(party, ann);
        long bobsBook = addGift(party, bob);
        addGift(party, bob);
        addGift(other, cat);

        // Code 4 on Ann's id removes Ann and her gifts but leaves Bob's, then starts a screen for
        // her event.
        Intent next = confirm(RecipientActivity.class, "recipientID", ann, 4, ann, AlertDialog.BUTTON_POSITIVE);
        assertEquals(party, next.getLongExtra("eventID", -1));
        assertEquals(1, recipients.countRecipientsInList(party));
        assertEquals(0, gifts.countForRecipient(ann));
        assertEquals(2, gifts.countForRecipient(bob));

        // Code 10 acts on a single gift id: it removes only that book and returns to Bob's screen.
        next = confirm(RecipientActivity.class, "recipientID", bob, 10, bobsBook, AlertDialog.BUTTON_POSITIVE);
        assertEquals(bob, next.getLongExtra("recipientID", -1));
        assertEquals(1, gifts.countForRecipient(bob));

        confirm(EventActivity.class, "eventID", other, 5, other, AlertDialog.BUTTON_POSITIVE);
        assertTrue(events.getEvent(other).isArchived());
        // After the deletes, Bob's remaining gift and Cat's are both to buy. Archiving other hides
        // Cat's gift from the unarchived list, and code 11 brings it back.
        assertEquals(1, gifts.getToBuyUnarchived().size());
        confirm(EventActivity.class, "eventID", other, 11, other, AlertDialog.BUTTON_POSITIVE);
        assertFalse(events.getEvent(other).isArchived());
        assertEquals(2, gifts.getToBuyUnarchived().size());

        // The negative button must leave both events. Only the positive one deletes party with its
        // recipients and gifts and goes to MainActivity, and other stays intact.
        confirm(EventActivity.class, "eventID", party, 2, party, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, events.getEventCount());
        next = confirm(EventActivity.class, "eventID", party, 2, party, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, events.getEventCount());
        assertEquals(0, recipients.countRecipientsInList(party));
        assertEquals(0, gifts.countForEvent(party));
        assertEquals(1, recipients.countRecipientsInList(other));
        assertEquals(1, gifts.countForEvent(other));
    }
}
