/*
 * Drives AddEditEvent through a new event and an edit of a stored one, pressing its confirm
 * button, dialogs and date picker as a user would. It then reads the saved event and recipients
 * back through EventRepository and RecipientDatabase. The helpers at the end press a button on the
 * latest dialog and read or set text and input-layout errors by view id.
 */
package bralalin.gifttracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.GregorianCalendar;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;

/** Job 6: the event editor (AddEditEvent). */
@RunWith(RobolectricTestRunner.class)
public class AddEditEventTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newEventIsValidatedGivenADateAndSavedWithItsOneRecipient() {
        AddEditEvent editor = Robolectric.buildActivity(AddEditEvent.class,
                new Intent(app, AddEditEvent.class)).setup().get();
        View confirm = editor.findViewById(R.id.button_confirm_event);

        // Confirming with an empty name shows the name error on its wrapper and saves nothing.
        confirm.performClick();
        assertEquals(app.getString(R.string.please_enter_an_event_name), error(editor, R.id.txt_event_name_wrapper));
        setText(editor, R.id.txt_event_name, "Birthday");
        ((RadioGroup) editor.findViewById(R.id.radgrp_recip_count)).check(R.id.rad_one);
        // Choosing one recipient shows the recipient name field, which then becomes required:
        // confirming without it shows its error before any dialog appears.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.txt_recipient_name_wrapper).getVisibility());
        confirm.performClick();
        assertEquals(app.getString(R.string.please_enter_a_recipient_name), error(editor, R.id.txt_recipient_name_wrapper));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        setText(editor, R.id.txt_recipient_name, "Ann");
        setText(editor, R.id.txt_budget, "50");
        confirm.performClick();
        // With the name and budget filled but no date, confirming first shows a dialog whose
        // positive button opens the date picker.
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);  // "Set a date"
        AlertDialog pickerDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) pickerDialog.findViewById(R.id.date_picker)).updateDate(2031, 5, 15);
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);  // "Set"
        // DatePicker and GregorianCalendar both count months from 0, so 2031, 5, 15 is 15 June
        // 2031 in both. The field shows that day as SettingsHelper.formatDate renders it.
        GregorianCalendar picked = new GregorianCalendar(2031, 5, 15);
        assertEquals(SettingsHelper.formatDate(editor, picked.getTime()),
                ((TextView) editor.findViewById(R.id.txt_event_date)).getText().toString());
        editor.findViewById(R.id.chk_recurring).performClick();
        confirm.performClick();

        // Saving starts EventActivity with the new id. The stored event has a date, is recurring,
        // keeps budget 50 and one recipient, and that recipient is Ann with the same budget.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        Event event = new EventRepository(app).getEvent(next.getLongExtra("eventID", -1));
        assertEquals("Birthday", event.getName());
        assertEquals(1, event.hasDate);
        assertEquals(picked.getTime(), event.getDate());
        assertTrue(event.isRecurring());
        assertEquals(50, event.budget);
        assertEquals(1, event.recipientCount);
        RecipientDatabase recipients = new RecipientDatabase(app);
        Cursor rows = recipients.getRecipientsInList(event.getId());
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Column 0 of the cursor row is used as the recipient id.
        Recipient recipient = recipients.getRecipient(rows.getLong(0));
        assertEquals("Ann", recipient.getName());
        assertEquals(50, recipient.getBudget());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editingLoadsTheEventAndSavesItWithoutADateWhenAskedTo() {
        // A recurring, dated event with budget 200. The editor opened with its id fills every
        // field from it and labels the button for updating.
        Event stored = new Event(0, "Xmas", "2031-12-25", 1, 0, true);
        stored.budget = 200;
        EventRepository events = new EventRepository(app);
        long id = events.addEvent(stored);
        AddEditEvent editor = Robolectric.buildActivity(AddEditEvent.class,
                new Intent(app, AddEditEvent.class).putExtra("eventID", id)).setup().get();

        assertEquals("Xmas", text(editor, R.id.txt_event_name));
        assertEquals("200", text(editor, R.id.txt_budget));
        assertEquals(stored.getDateText(editor), text(editor, R.id.txt_event_date));
        assertTrue(((CheckBox) editor.findViewById(R.id.chk_recurring)).isChecked());
        assertEquals(R.id.rad_multiple, ((RadioGroup) editor.findViewById(R.id.radgrp_recip_count)).getCheckedRadioButtonId());
        assertEquals(app.getString(R.string.update_event), text(editor, R.id.button_confirm_event));

        // Tapping the date opens the date dialog, and its neutral button clears the field.
        editor.findViewById(R.id.txt_event_date).performClick();
        clickLatestDialog(AlertDialog.BUTTON_NEUTRAL);  // "Clear"
        assertEquals("", text(editor, R.id.txt_event_date));
        setText(editor, R.id.txt_event_name, "Christmas");
        editor.findViewById(R.id.button_confirm_event).performClick();
        // With the date cleared, confirming asks again, and the negative button saves without a
        // date.
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);  // "NO DATE"

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(id, next.getLongExtra("eventID", -1));
        // The saved event is renamed, undated and no longer recurring, though the checkbox was
        // left on. Its budget stays 200, and the event count stays 1, so it was updated in place
        // with no recipients added.
        Event saved = events.getEvent(id);
        assertEquals("Christmas", saved.getName());
        assertEquals(0, saved.hasDate);
        assertFalse(saved.isRecurring());
        assertEquals(200, saved.budget);
        assertEquals(1, events.getEventCount());
        assertEquals(0, new RecipientDatabase(app).countRecipientsInList(id));
    }

    private static void clickLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper lets work posted by the button's handler run before the test
        // reads on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setText(AddEditEvent editor, int id, String text) {
        ((TextView) editor.findViewById(id)).setText(text);
    }

    private static String text(AddEditEvent editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static String error(AddEditEvent editor, int layoutId) {
        // String.valueOf turns a missing error into "null" rather than throwing, so the assert
        // fails with a readable mismatch.
        return String.valueOf(((TextInputLayout) editor.findViewById(layoutId)).getError());
    }
}
