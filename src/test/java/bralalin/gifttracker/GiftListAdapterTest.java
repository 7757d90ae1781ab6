/*
 * Exercises GiftListAdapter's rows inside a RecipientActivity that holds one recipient with a Lego
 * set to buy and a book already bought. The setup stores that data and opens the activity, and the
 * list helper finds a tab fragment's ListView and lays it out so its rows exist. The tests click
 * the Lego row's status, store and menu buttons, then read the database and the started intents.
 * One test builds an adapter directly over two in-memory gifts to check view recycling.
 */
package bralalin.gifttracker;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

import bralalin.gifttracker.view.AddEditGift;
import bralalin.gifttracker.view.GiftsToBuyFragment;
import bralalin.gifttracker.view.Price;
import bralalin.gifttracker.view.RecipientActivity;
import bralalin.gifttracker.view.RecipientGiftsFragment;
import bralalin.gifttracker.view.SettingsHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftListAdapterTest {

    private GiftDatabase gifts;
    private long recipientId, legoId;
    private RecipientActivity activity;

    @Before
    public void openRecipientWithGifts() {
        long eventId = new EventRepository(RuntimeEnvironment.getApplication())
                .addEvent(new Event(0, "Christmas", "2099-12-25", 1, 2, false));
        recipientId = new RecipientDatabase(RuntimeEnvironment.getApplication())
                .addRecipient(new Recipient(eventId, "Ann", 50, 0));
        gifts = new GiftDatabase(RuntimeEnvironment.getApplication());
        // The Lego set is status 0 and the book status 1, so only the Lego set counts in the
        // to-buy tab.
        legoId = gifts.insertGift(new Gift(-1, recipientId, "Lego set", new Price("12.50"), 0, "", eventId));
        gifts.insertGift(new Gift(-1, recipientId, "Book", new Price("5"), 1, "", eventId));
        Intent intent = new Intent().putExtra("recipientID", recipientId);
        activity = Robolectric.buildActivity(RecipientActivity.class, intent).setup().get();
        // Idling lets work the activity posted while starting run before a test looks at its tabs.
        shadowOf(getMainLooper()).idle();
    }

    private ListView list(Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                ListView list = f.getView().findViewById(R.id.listview);
                // A ListView creates child row views only when laid out, so the list is measured
                // and placed at a fixed 1080 by 1920 before getChildAt can return a row. This is
                // redone on every call, including after each click.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        // If no fragment of that class is in the activity, the test fails and names the missing
        // tab.
        throw new AssertionError(tab.getSimpleName());
    }

    // The "All gifts" row of the Lego set (first stored)
    private View legoRow() {
        return list(RecipientGiftsFragment.class).getChildAt(0);
    }

    @Test
    public void statusButtonsStoreTheStatusAndRefreshTheLists() {
        // The to-buy tab starts with one row, the Lego set. Bought drops it to 0 rows, Wrapped
        // stores status 2, and Idea returns the gift to status 0 and the tab to one row. Each
        // click must therefore both store the status and refresh the other tab.
        assertEquals(1, list(GiftsToBuyFragment.class).getAdapter().getCount());

        legoRow().findViewById(R.id.button_bought).performClick();
        assertEquals(1, gifts.getGift(legoId).getStatus());
        assertEquals(0, list(GiftsToBuyFragment.class).getAdapter().getCount());

        legoRow().findViewById(R.id.button_wrapped).performClick();
        assertEquals(2, gifts.getGift(legoId).getStatus());

        legoRow().findViewById(R.id.button_idea).performClick();
        assertEquals(0, gifts.getGift(legoId).getStatus());
        assertEquals(1, list(GiftsToBuyFragment.class).getAdapter().getCount());
    }

    @Test
    public void recycledRowShowsThePriceAndNoteOfItsNewGift() {
        ArrayList<Gift> rows = new ArrayList<>();
        // The first gift has a zero price and an empty note, so its row hides both fields. The
        // second gift reuses that same view and must turn both back on and show the note Blue.
        rows.add(new Gift(-1, recipientId, "Card", new Price(0, 0), 0, "", 1));
        rows.add(new Gift(-1, recipientId, "Scarf", new Price("9.99"), 0, "Blue", 1));
        GiftListAdapter adapter = new GiftListAdapter(activity, R.layout.list_gifts, rows, false);
        View row = adapter.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.txt_price).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txt_subtext).getVisibility());
        assertSame(row, adapter.getView(1, row, null));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_price).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_subtext).getVisibility());
        assertEquals("Blue", ((TextView) row.findViewById(R.id.txt_subtext)).getText().toString());
    }

    @Test
    public void storeButtonSearchesTheChosenStoreOrTheWeb() {
        // With no store chosen, the button sends a web search for the gift's title. After GB is
        // chosen, it opens a store URL that ends with the title as keywords, the space encoded as
        // a plus.
        legoRow().findViewById(R.id.btn_amazon).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Lego set", search.getStringExtra(SearchManager.QUERY));

        SettingsHelper.setAmazonStore(activity, "GB");
        legoRow().findViewById(R.id.btn_amazon).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        String url = store.getDataString();
        assertTrue(url, url.startsWith("https://www.amazon.co.uk/") && url.endsWith("&keywords=Lego+set"));
    }

    @Test
    public void rowMenuEditsOrDeletesTheGift() {
        legoRow().findViewById(R.id.ic_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the menu's edit item, in place of a
        // tap on it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_edit));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditGift.class.getName(), edit.getComponent().getClassName());
        assertEquals(legoId, edit.getLongExtra("giftID", -1));
        assertEquals(recipientId, edit.getLongExtra("recipientID", -1));

        legoRow().findViewById(R.id.ic_menu).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // Deleting goes through a confirm dialog. After confirming, only the book is left and the
        // recipient's screen is started again with the same id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, gifts.countForRecipient(recipientId));
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipientActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(recipientId, reopened.getLongExtra("recipientID", -1));
    }
}
