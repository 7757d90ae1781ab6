/*
 * Shows a dialog that cannot be cancelled, offered once an event's date has passed, and builds and
 * displays it straight from the constructor. Archive can first clone the event with status 1,
 * optionally copying its recipients (name, budget, target gift count, photo) into the clone, and
 * for each recipient its to-buy gifts. It then marks the original event and its gifts archived and
 * opens the editor on the clone. Cancel only clears the event's date-passed flag. Three
 * checkboxes, chained by listeners, decide which copies happen, and they are read only when
 * Archive is clicked.
 */
package bralalin.gifttracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import bralalin.gifttracker.view.AddEditEvent;
import bralalin.gifttracker.view.MainActivity;
import bralalin.gifttracker.view.SettingsHelper;

public class EventDatePassedDialog {

    private static final String TAG = "EventDatePassedDialog";

    private RecipientDatabase recipientRepo;
    private EventRepository eventRepo;
    Event event;
    Context context;
    private GiftDatabase giftRepo;
    /**
     * These boxes are read only by archiveEvent. Their listeners keep unbought-gift copying
     * available only while recipient copying is checked, and recipient copying available only
     * while copy creation is checked, unless the event's status is 1.
     */
    private CheckBox createCopySwitch;
    private CheckBox copyRecipientsSwitch;
    private CheckBox copyUnboughtSwitch;


    public EventDatePassedDialog(MainActivity mainActivity, Event event) {
        Log.d(TAG, "Initialising event date passed dialog");
        context = mainActivity;
        eventRepo = new EventRepository(context);
        recipientRepo = new RecipientDatabase(context);
        giftRepo = new GiftDatabase(context);
        BudgetUtils.refreshBudget(mainActivity);
        this.event = event;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_event_date_passed,null);
        createCopySwitch = view.findViewById(R.id.switch_create_copy);
        copyRecipientsSwitch = view.findViewById(R.id.switch_copy_recipients);
        copyUnboughtSwitch = view.findViewById(R.id.switch_copy_unbought_gifts);
        // The listeners are attached before the initial states below are set, so those setChecked
        // calls run the chain whenever they change a box. For example, checking recipient copying
        // here unchecks unbought copying and enables it.
        setUpSwitchListeners();
        // With status 1, recipient copying is forced on and hidden, so the user cannot turn it
        // off.
        if (this.event.status == 1) {
            copyRecipientsSwitch.setChecked(true);
            copyRecipientsSwitch.setVisibility(View.GONE);
        }
        createCopySwitch.setChecked(this.event.recurring);
        String eventTitle = this.event.getName();
        String eventDate = this.event.hasDate == 1
                ? SettingsHelper.formatDate(context, this.event.getDate())
                : context.getString(R.string.no_date);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Back presses and outside taps cannot close the dialog, so one of the two buttons always
        // runs and updates the event.
        builder.setCancelable(false);
        builder.setTitle(event.getName());
        builder.setMessage(String.format(context.getString(R.string.event_date_passed_dialog_message), eventTitle, eventDate));
        builder.setPositiveButton(R.string.archive_now, (dialog, which) -> {
            onArchiveClicked(dialog, which);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onKeepClicked(dialog, which));
        builder.show();
    }

    private void archiveEvent(boolean archive) {
        // The id is read before the shared event object has its status changed and is passed to
        // addEvent. The archive step below uses this saved id for the original event.
        long eventId = event.getId();
        long newEventId = -1;
        // Nothing is copied unless copy creation is checked. The clone is saved from the same
        // event object after setting its status to 1.
        if (createCopySwitch.isChecked()) {
            event.setStatus(1);
            newEventId = eventRepo.addEvent(event);
            if (copyRecipientsSwitch.isChecked()) {
                Cursor recipients = recipientRepo.getRecipientsInList(event.getId());
                // Relies on the cursor's column order: 0 old id, 2 name, 3 budget, 4 target gift
                // count, 5 photo blob.
                while (recipients.moveToNext()) {
                    long oldRecipientId = recipients.getLong(0);
                    String recipientName = recipients.getString(2);
                    int recipientBudget = recipients.getInt(3);
                    int targetGiftCount = recipients.getInt(4);
                    byte[] image = recipients.getBlob(5);

                    Recipient newRecipient = new Recipient(newEventId, recipientName, recipientBudget, targetGiftCount);
                    newRecipient.setPhoto(image);
                    long newRecipientId = recipientRepo.addRecipient(newRecipient);
                    Log.d(TAG, "New recipient created with ID: " + newRecipientId);

                    // Only the to-buy gifts of the old recipient are re-added, and they go under
                    // the new recipient and the new event.
                    if (copyUnboughtSwitch.isChecked()) {
                        copyGifts(giftRepo, newEventId, newRecipientId, oldRecipientId);
                    }
                }
                recipients.close();
            }

        }
        // Archiving covers both the original event and its gifts by the saved id, so the clone
        // created above is left active.
        if (archive) {
            eventRepo.setArchived(eventId, true);
            giftRepo.setArchived(eventId, true);
            // newEventId stays -1 when no copy was made, so the editor opens only for a new clone.
            if (newEventId > -1) {
                openEditEvent(newEventId);
            }
        } else {
            eventRepo.clearDatePassed(eventId);
        }
    }

    /**
     * Each fetched Gift object is changed in place to point at the new recipient and event, then
     * inserted as a new row. An empty list inserts nothing.
     */
    private void copyGifts(GiftDatabase giftRepo, long newEventId, long newRecipientId, long oldRecipientId) {
        List<Gift> gifts = giftRepo.getToBuyForRecipient(oldRecipientId);
        for (Gift gift : gifts) {
            gift.setRecipientId(newRecipientId);
            gift.setEventId(newEventId);
            long newGiftId = giftRepo.insertGift(gift);
            Log.d(TAG,"New gift created with ID: " + newGiftId);
        }

    }

    private void openEditEvent(long newEventId) {
        Intent intent = new Intent(context, AddEditEvent.class);
        // The editor reads the event to load from the "eventID" long extra.
        intent.putExtra("eventID", newEventId);
        context.startActivity(intent);
    }

    /**
     * archiveEvent runs to completion before the dialog is dismissed.
     */
    private void onArchiveClicked(DialogInterface dialog, int which) {
        archiveEvent(true);
        dialog.dismiss();
    }

    /**
     * Keep ignores the checkboxes entirely: no copy is made and the event stays unarchived.
     */
    private void onKeepClicked(DialogInterface dialog, int which) {
        eventRepo.clearDatePassed(event.getId());
        dialog.dismiss();
    }

    void setUpSwitchListeners() {
        createCopySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d("Switch State=", ""+isChecked);
                if(isChecked){
                    copyRecipientsSwitch.setEnabled(true);
                }else{
                    // When status is 1, recipient copying stays checked even after copy creation
                    // is turned off, matching the hidden state set in the constructor.
                    if (event.status != 1) {
                        copyRecipientsSwitch.setChecked(false);
                        copyRecipientsSwitch.setEnabled(false);
                    }
                    copyUnboughtSwitch.setChecked(false);
                    copyUnboughtSwitch.setEnabled(false);
                }
            }
        });
        copyRecipientsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any change to recipient copying clears unbought copying, so that box must be
                // re-checked after recipients are turned back on.
                copyUnboughtSwitch.setChecked(false);
                copyUnboughtSwitch.setEnabled(isChecked);
            }
        });
    }

}
