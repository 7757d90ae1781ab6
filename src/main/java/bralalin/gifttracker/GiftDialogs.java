/*
 * Shows a confirmation dialog for a delete or archive action and, on OK, carries out that action.
 * An integer item code selects the title, the message and the action: 2 deletes an event, 4 a
 * recipient, 10 a gift, 5 archives an event and 11 unarchives it. performAction writes through the
 * three data classes and then either opens another screen, refreshes MainActivity, or closes the
 * calling activity.
 */
package bralalin.gifttracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import bralalin.gifttracker.view.EventActivity;
import bralalin.gifttracker.view.MainActivity;
import bralalin.gifttracker.view.RecipientActivity;

public class GiftDialogs {


    /**
     * A case that breaks reaches activity.finish() below, and one that returns skips it. Deleting
     * an event opens MainActivity without finishing the caller. Archive codes called from
     * MainActivity refresh it in place instead of finishing.
     */
    private static void performAction(Activity activity, int itemCode, long ID)
    {
        EventRepository evdb = new EventRepository(activity);
        RecipientDatabase recdb = new RecipientDatabase(activity);
        GiftDatabase giftData = new GiftDatabase(activity);
        long eventID = 0;
        Intent intent;
        switch (itemCode) {

            case 2: // delete event
                evdb.deleteEvent(ID);
                Intent goHome = new Intent(activity, MainActivity.class);
                activity.startActivity(goHome);
                return;
            case 4: // delete recipient
                // The recipient's event id is read before the delete, because the record is gone
                // afterwards and the id is needed to open the event screen.
                eventID = recdb.getRecipient(ID).getEventId();
                recdb.deleteRecipient(ID);
                // The recipient's gifts are deleted separately, since deleting the recipient does
                // not touch the gift table here.
                giftData.deleteGiftsForRecipient(ID);
                intent = new Intent(activity, EventActivity.class);
                intent.putExtra("eventID", eventID);
                activity.startActivity(intent);
                break;
            case 10: // delete gift
                // The gift's recipient id is read before the row is deleted, so the recipient
                // screen can still be opened for it.
                long recipientID = giftData.getGift(ID).recipientId;
                giftData.deleteGift(ID);
                intent = new Intent(activity, RecipientActivity.class);
                intent.putExtra("recipientID", recipientID);
                activity.startActivity(intent);
                break;
            case 5: // archive event
                evdb.setArchived(ID, true);
                // ID is an event id, and GiftDatabase.setArchived matches it against each gift's
                // EvID, so the event and all its gifts change together.
                giftData.setArchived(ID, true);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).refreshFragments();
                    return;
                }
                break;
            case 11: // unarchive event
                evdb.setArchived(ID, false);
                giftData.setArchived(ID, false);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).refreshFragments();
                    return;
                }
                break;
            // Unknown codes do nothing and leave the activity open.
            default:
                return;

        }
        activity.finish();
    }


    /**
     * Uses the same code set as performAction and returns null for any other code.
     */
    private static String getDialogMessage(Context context, int itemCode)
    {
        int messageID;

        switch (itemCode)
        {
            case 2:
                messageID = R.string.dialog_delete_event_message;
                break;
            case 4:
                messageID = R.string.dialog_delete_recipient_message;
                break;
            case 10:
                messageID = R.string.dialog_delete_gift_message;
                break;
            case 5:
                messageID = R.string.dialog_archive_event_message;
                break;
            case 11:
                messageID = R.string.dialog_unarchive_event_message;
                break;
            default:
                return null;
        }
        return context.getString(messageID);
    }

    /**
     * Mirrors getDialogMessage and picks the title string for the same codes.
     */
    private static String getDialogTitle(Context context, int itemCode)
    {
        int titleID;

        switch (itemCode)
        {
            case 2:
                titleID = R.string.dialog_delete_event_title;
                break;
            case 4:
                titleID = R.string.dialog_delete_recipient_title;
                break;
            case 10:
                titleID = R.string.dialog_delete_gift_title;
                break;
            case 5:
                titleID = R.string.dialog_asrchive_event_title;
                break;

            case 11:
                titleID = R.string.dialog_unarchive_event_title;
                break;
            default:
                return null;
        }

        return context.getString(titleID);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so only OK or Cancel closes it. An
     * unknown code gives a null title and message, and OK then does nothing.
     */
    public static void showConfirmDialog(final Activity activity, final int itemCode, final long ID)
    {
        String dialogTitle = getDialogTitle(activity, itemCode);
        String dialogMessage = getDialogMessage(activity, itemCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    performAction(activity, itemCode, ID);
                    dialog.cancel();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel());
        AlertDialog confirm = builder.create();
        confirm.show();

    }


}
