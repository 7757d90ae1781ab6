/*
 * Drives the recipient editor through Robolectric in add mode and in edit mode, and checks what
 * each mode writes to the recipient database. Each test first stores an event through
 * EventRepository. It then starts the screen with open(), which always passes the event id and
 * adds a recipient id only when one is given, so -1 selects add mode. jpeg() makes small but real
 * JPEG bytes, used both as a picked gallery file and as a stored photo. The add test depends on
 * the order of its steps: the refused click, then the typed fields, then the image result, then
 * the accepted click.
 */
package bralalin.gifttracker.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;

@RunWith(RobolectricTestRunner.class)
public class AddEditRecipientTest {

    /** Job 8: an empty name is refused; name, budget and picked image are saved; the new recipient opens. */
    @Test
    public void addsRecipientAndOpensItsScreen() throws Exception {
        // The event id ties the new recipient to this event; the zero count check and the
        // getEventId assertion below both depend on it.
        long eventId = event();
        AddEditRecipient activity = open(eventId, -1);
        TextInputLayout nameLayout = activity.findViewById(R.id.txt_recipient_name_wrapper);
        RecipientDatabase recipients = new RecipientDatabase(activity);

        // With the name still empty, confirming must write no row and keep the screen open; the
        // count of 0 for this event proves nothing was saved.
        activity.findViewById(R.id.button_confirm_recipient).performClick();
        assertEquals("Please enter a name", nameLayout.getError().toString());
        assertEquals(0, recipients.countRecipientsInList(eventId));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.txt_recipient_name)).setText("Ann");
        // Typing a name clears the error that the refused click set.
        assertTrue(TextUtils.isEmpty(nameLayout.getError()));
        ((EditText) activity.findViewById(R.id.txt_budget)).setText("40");

        // The camera image opens a chooser, so the test reads the chooser's title and the
        // GET_CONTENT intent wrapped in EXTRA_INTENT rather than a direct pick intent.
        activity.findViewById(R.id.img_camera).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("Select a recipient image", pick.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A real file is written in the cache dir so the result Uri points at readable JPEG data
        // for the screen to load.
        File picked = new File(activity.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(8, 6));
        }
        // The result is delivered against the same pick intent so the activity can match it to its
        // request; idling the main looper runs any work posted by that result before confirm is
        // clicked again.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.button_confirm_recipient).performClick();
        // The accepted click starts RecipientActivity with the new row's id under recipientID, and
        // that id is used to read the saved recipient back.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipientActivity.class.getName(), opened.getComponent().getClassName());
        Recipient saved = recipients.getRecipient(opened.getLongExtra("recipientID", -1));
        assertEquals("Ann", saved.getName());
        assertEquals(40, saved.getBudget());
        assertEquals(eventId, saved.getEventId());
        assertNotNull(saved.getPhoto());
        assertTrue(activity.isFinishing());
    }

    /** Job 8: editing loads the recipient and Done updates it in place, keeping its photo. */
    @Test
    public void editsRecipient() {
        long eventId = event();
        RecipientDatabase recipients = new RecipientDatabase(RuntimeEnvironment.getApplication());
        // Stored directly in the database so the screen opens on an existing row; the 4x4 photo is
        // kept in a local so the edit can be checked not to drop or replace it.
        Recipient ann = new Recipient(eventId, "Ann", 40, 0);
        byte[] photo = jpeg(4, 4);
        ann.setPhoto(photo);
        long id = recipients.addRecipient(ann);

        // Passing the stored id switches the screen to edit mode, which the button text and action
        // bar title below confirm.
        AddEditRecipient activity = open(eventId, id);
        EditText name = activity.findViewById(R.id.txt_recipient_name);
        EditText budget = activity.findViewById(R.id.txt_budget);
        assertEquals("Ann", name.getText().toString());
        assertEquals("40", budget.getText().toString());
        assertEquals("Update recipient", ((Button) activity.findViewById(R.id.button_confirm_recipient)).getText().toString());
        assertEquals("Edit recipient", activity.getSupportActionBar().getTitle().toString());

        name.setText("Anna");
        budget.setText("55");
        // Saves through the toolbar's done item instead of the button; the row must be updated in
        // place, so the count stays 1 and no further screen is started.
        shadowOf(activity).clickMenuItem(R.id.action_done);

        Recipient saved = recipients.getRecipient(id);
        assertEquals("Anna", saved.getName());
        assertEquals(55, saved.getBudget());
        assertArrayEquals(photo, saved.getPhoto());
        assertEquals(1, recipients.countRecipientsInList(eventId));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private long event() {
        return new EventRepository(RuntimeEnvironment.getApplication())
                .addEvent(new Event(0, "Birthday", "2099-12-24", 1, 0, false));
    }

    /**
     * A recipientId of -1 or less leaves the recipientID extra out, which the tests use to mean a
     * new recipient; setup() takes the activity through create, start and resume before it is
     * returned.
     */
    private AddEditRecipient open(long eventId, long recipientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditRecipient.class);
        intent.putExtra("eventID", eventId);
        if (recipientId > -1)
            intent.putExtra("recipientID", recipientId);
        return Robolectric.buildActivity(AddEditRecipient.class, intent).setup().get();
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as JPEG at quality 90, giving valid image
     * bytes without needing any asset file.
     */
    private byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
