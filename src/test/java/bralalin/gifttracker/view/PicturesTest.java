/*
 * Checks, under Robolectric, that an image picked through the gift editor and the event editor is
 * saved as bytes and then drawn on the screen that shows the saved item. Each test drives its
 * editor through pickImage. That helper writes a 40x30 red PNG, clicks the image button and
 * answers the started chooser intent with the file's URI. After the save, assertIsThePickedImage
 * decodes the stored bytes and checks their size and colour. The drawable can appear only after
 * queued work runs, so awaitDrawable polls the view while idling the main looper.
 */
package bralalin.gifttracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.Gift;
import bralalin.gifttracker.GiftDatabase;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;

/** Job 18 and issue 3: an image picked through an editor is stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    /**
     * Application context used to open every store and to build every intent in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void giftImagePickedThroughTheCardIsSavedAndShownInTheGiftRow() throws Exception {
        // The gift editor needs both the recipient id and its event id as extras, so both come
        // from real inserts and the save writes against existing rows.
        long eventId = new EventRepository(app).addEvent(new Event(0, "Xmas", "2030-12-25", 1, 0, false));
        long recipientId = new RecipientDatabase(app).addRecipient(new Recipient(eventId, "Ann", 0, 0));
        Intent intent = new Intent(app, AddEditGift.class).putExtra("recipientID", recipientId)
                .putExtra("eventID", eventId);
        AddEditGift editor = Robolectric.buildActivity(AddEditGift.class, intent).setup().get();

        // On the gift card the add-image button and the preview are separate views.
        pickImage(editor, R.id.card_btn_add_image, R.id.image_gift);
        ((EditText) editor.findViewById(R.id.txt_gift_name)).setText("Scarf");
        // The confirm click saves the gift, and the lookup below expects it to be the recipient's
        // only gift, at index 0.
        editor.findViewById(R.id.button_confirm_gift).performClick();

        assertIsThePickedImage(new GiftDatabase(app).getGiftsForRecipient(recipientId).get(0).getImageBytes());
        Intent open = new Intent(app, RecipientActivity.class).putExtra("recipientID", recipientId);
        RecipientActivity screen = Robolectric.buildActivity(RecipientActivity.class, open).setup().get();
        // Runs the queued main-thread work so the list has its rows before child 0 is read.
        idle();
        View row = ((ListView) screen.findViewById(R.id.listview)).getChildAt(0);
        ImageView rowImage = row.findViewById(R.id.image_gift);
        assertEquals(View.VISIBLE, rowImage.getVisibility());
        // A before value of null means the wait ends as soon as any drawable is set.
        assertNotNull(awaitDrawable(rowImage, null));
    }

    @Test
    public void eventImagePickedInTheEditorIsSavedAndShownInTheEventHeader() throws Exception {
        AddEditEvent editor = Robolectric.buildActivity(AddEditEvent.class,
                new Intent(app, AddEditEvent.class)).setup().get();

        // In the event editor the camera image is both the button and the preview, so the same id
        // is passed twice.
        pickImage(editor, R.id.img_camera, R.id.img_camera);
        ((EditText) editor.findViewById(R.id.txt_event_name)).setText("Party");
        editor.findViewById(R.id.button_confirm_event).performClick();
        // The confirm click raises an alert dialog, and this flow goes on through its negative
        // button before the next screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // The started intent carries the new event's id under "eventID", which is used both to
        // read the stored photo and to open the event screen.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertIsThePickedImage(new EventRepository(app).getEvent(next.getLongExtra("eventID", -1)).getPhoto());
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, next).setup().get();
        assertNotNull(awaitDrawable(screen.findViewById(R.id.event_image), null));
        // With a photo shown, the initials view is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.event_image_initials).getVisibility());
    }

    /**
     * Clicks the editor's image button, answers the gallery pick it starts (a chooser) with a PNG
     * file and waits for the preview to change from its placeholder.
     */
    private void pickImage(Activity editor, int buttonId, int previewId) throws Exception {
        // Same file name on every call, so each pick overwrites the last one.
        File png = new File(app.getFilesDir(), "picked.png");
        // A solid red 40x30 bitmap, matching the size and colour that assertIsThePickedImage
        // expects.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView preview = editor.findViewById(previewId);
        // The placeholder is kept so the wait below can tell when the preview has changed.
        Drawable placeholder = preview.getDrawable();
        editor.findViewById(buttonId).performClick();
        // The image button starts a chooser, and receiveResult answers it with RESULT_OK and the
        // file URI as data, the way a gallery would.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertNotSame(placeholder, awaitDrawable(preview, placeholder));
    }

    private static void assertIsThePickedImage(byte[] stored) {
        // decodeByteArray returns null for bytes it cannot decode, so a bad stored value fails on
        // the next line.
        Bitmap image = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        // Samples the centre pixel (20, 15), with a tolerance of 8 for lossy re-encoding: red must
        // be at least 247 and green at most 8.
        assertEquals(255, Color.red(image.getPixel(20, 15)), 8);
        assertEquals(0, Color.green(image.getPixel(20, 15)), 8);
    }

    private static Drawable awaitDrawable(ImageView view, Drawable before) throws InterruptedException {
        // At most 100 rounds of idle plus 10 ms, about one second. Whatever is set is then
        // returned, even if it has not changed, so the caller's assert reports the failure.
        for (int i = 0; i < 100 && view.getDrawable() == before; i++) {
            idle();
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    private static void idle() {
        // Runs every task queued on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
