package bralalin.gifttracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import bralalin.gifttracker.view.GiftsToBuyFragment;
import bralalin.gifttracker.view.MainActivity;
import bralalin.gifttracker.view.Price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * FeedbackManager keeps the preferences of the first context it is given for the life of the
 * sandbox and shows its prompt once, so this class (a fresh install) gets a sandbox of its own;
 * instrumenting FeedbackManager lets the test move the clock it reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "bralalin.gifttracker.FeedbackManager")
public class FeedbackManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** An event with one recipient and three gifts still to buy, stored as the editors store them. */
    static void addGiftsToBuy(Context context) {
        long eventId = new EventRepository(context).addEvent(new Event(0, "Birthday", "2099-06-01", 1, 1, false));
        long recipientId = new RecipientDatabase(context).addRecipient(new Recipient(eventId, "Sam", 0, 0));
        for (String title : new String[] {"Book", "Scarf", "Mug"}) {
            new GiftDatabase(context).insertGift(new Gift(-1, recipientId, title, new Price(5, 0), 0, "", eventId));
        }
    }

    /** A launch of the app, showing the main screen on its "To buy" tab. */
    static MainActivity launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class).putExtra("tab", 2);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Clicks bought on the first gift to buy; returns the number of dialogs shown so far. */
    static int markBought(MainActivity activity) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GiftsToBuyFragment) {
                ListView gifts = tab.getView().findViewById(R.id.listview);
                gifts.getChildAt(0).findViewById(R.id.button_bought).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void firstRunOpensOnBoardingAndThePromptShowsOnceMoreThanADayAfterIt() {
        addGiftsToBuy(context);
        MainActivity first = launch(context);
        assertEquals(OnBoarding.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("US", prefs.getString("country_code", ""));
        assertEquals("US", prefs.getString("amazon_store", ""));

        for (int launches = 2; launches < 10; launches++) {
            launch(context);
        }
        MainActivity tenth = launch(context);
        assertEquals(0, markBought(tenth));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertEquals(0, markBought(tenth));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertEquals(1, markBought(tenth));

        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.feedback_dialog_message), shadowOf(feedback).getMessage().toString());
        feedback.findViewById(R.id.thumbs_up).performClick();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.feedback_dialog_play_store_review),
                shadowOf(review).getMessage().toString());
        // With no app store to open the link, nothing opens; once one is installed, it opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(tenth).getNextStartedActivity());
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Listing";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=bralalin.gifttracker")), storeApp);
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(tenth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=bralalin.gifttracker", store.getDataString());

        assertEquals(2, markBought(launch(context)));
    }
}
