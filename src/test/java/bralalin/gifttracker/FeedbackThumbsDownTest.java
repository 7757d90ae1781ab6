package bralalin.gifttracker;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import bralalin.gifttracker.view.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prompt shows once per install and FeedbackManager keeps its first preferences for the life
 * of a sandbox, so thumbs down runs in a fresh sandbox of its own: an instrumentedPackages value
 * unlike FeedbackManagerTest's gives it one, and instrumenting the app lets the test move the clock
 * FeedbackManager reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "bralalin.gifttracker")
public class FeedbackThumbsDownTest {

    @Test
    public void promptWaitsForTheTenthLaunchAndThumbsDownThanks() {
        Context context = RuntimeEnvironment.getApplication();
        FeedbackManagerTest.addGiftsToBuy(context);
        for (int launches = 1; launches < 9; launches++) {
            FeedbackManagerTest.launch(context);
        }
        MainActivity ninth = FeedbackManagerTest.launch(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        assertEquals(0, FeedbackManagerTest.markBought(ninth));
        MainActivity tenth = FeedbackManagerTest.launch(context);
        assertEquals(1, FeedbackManagerTest.markBought(tenth));

        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        feedback.findViewById(R.id.thumbs_down).performClick();
        assertFalse(feedback.isShowing());
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.thanks_for_the_feedback), shadowOf(thanks).getMessage().toString());
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(thanks.isShowing());
    }
}
