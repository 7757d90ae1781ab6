package bralalin.gifttracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

/**
 * Class used to prompt users for feedback after app has been
 * launched a certain number of times, and a certain number of
 * days have passed since the app was first opened. Not perfect,
 * but it's something.
 */
public class FeedbackManager {

    private static final String FEEDBACK_PREFERENCES = "FeedbackPreferences";
    private static final String KEY_FIRST_DAY = "firstDay";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_DISABLED = "disabled";
    private static final long MS_PER_DAY = 86400000L;

    /**
     * Single shared instance. The prefs and editor are bound once from the first context given to
     * getInstance; later contexts are ignored.
     */
    private static FeedbackManager instance;

    private static SharedPreferences prefs;

    private static SharedPreferences.Editor prefsEditor;

    private static AlertDialog feedbackDialog;

    private FeedbackManager() {

    }

    public static FeedbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackManager();
            prefs = context.getSharedPreferences(FEEDBACK_PREFERENCES, Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }
        return instance;
    }

    /**
     * On the first launch (stored count 0), records today as the first day. Then stores and
     * returns the count plus one, e.g. 9 becomes 10. commit() writes synchronously.
     */
    public int incrementLaunchCount() {
        // Get current launch count
        Log.d("Feedback", "Getting launch count (before including current launch)...");
        int launchCount = getLaunchCount();
        if (launchCount == 0) {
            // Whole days since the Unix epoch in UTC.
            int today = daysSinceEpoch(System.currentTimeMillis());
            prefsEditor.putInt(KEY_FIRST_DAY, today).commit();
            Log.d("Feedback", "First launch, setting day " + today + " as app first launched date");
        }
        // Increment launch count
        launchCount += 1;
        // Save new launch count
        prefsEditor.putInt(KEY_LAUNCH_COUNT, launchCount).commit();
        return launchCount;
    }

    /**
     * Triggers display of feedback dialog if app has been opened 10 times
     * and a certain number of days have elapsed since the app was first opened.
     *
     * This method should be called from an activity in the app.
     *
     * @param activity - the current activity
     */
    void showFeedbackIfEligible(Activity activity) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // Requires more than 9 stored launches, i.e. at least 10, and a first day more than one
        // day back. The disabled flag is checked first.
        if (!isFeedbackDisabled() && getLaunchCount() > 9 && shouldShowFeedback()) {
            Log.d("Feedback", "Showing feedback dialog...");
            AlertDialog alertDialog = createFeedbackDialog(activity, layoutInflater);
            alertDialog.show();
            // Disabled as soon as it is shown, whatever the user picks, so the dialog appears at
            // most once.
            setFeedbackDisabled(true);
        } else {
            Log.d("Feedback", "Criteria for displaying feedback dialog not met.");
        }
    }

    private AlertDialog createFeedbackDialog(Context context, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.dialog_feedback, null);
        feedbackDialog = new AlertDialog.Builder(context).setTitle(R.string.feedback)
                .setIcon(R.mipmap.ic_launcher_round)
                .setMessage(R.string.feedback_dialog_message)
                .setView(view)
                .create();
        // Not cancellable, so it closes only through the thumbs-up or thumbs-down image.
        feedbackDialog.setCancelable(false);
        ImageView thumbsUpButton = view.findViewById(R.id.thumbs_up);
        thumbsUpButton.setOnClickListener(createThumbsUpListener(context));
        ImageView thumbsDownButton = view.findViewById(R.id.thumbs_down);
        thumbsDownButton.setOnClickListener(createThumbsDownListener(context));

        return feedbackDialog;
    }

    private View.OnClickListener createThumbsDownListener(Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // feedbackDialog is static, so this dismisses the most recently created feedback
                // dialog.
                feedbackDialog.dismiss();
                // show the thanks for the feedback dialog
                AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.feedback)
                        .setIcon(R.mipmap.ic_launcher_round)
                        .setMessage(R.string.thanks_for_the_feedback)
                        .setPositiveButton(android.R.string.ok, ((dialog, which) -> dialog.dismiss())).create();
                alertDialog.show();
            }
        };
    }

    private View.OnClickListener createThumbsUpListener(Context context) {
        return ((v) -> showReviewDialog(context, v));
    }

    private void showReviewDialog(Context context, View v) {
        feedbackDialog.dismiss();
        // show the leave a review dialog
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.feedback)
                .setIcon(R.mipmap.ic_launcher_round)
                .setMessage(R.string.feedback_dialog_play_store_review)
                .setPositiveButton(R.string.leave_a_review, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // send user to play store to submit a review
                        String packageName = context.getPackageName();
                        // A market URI for this app's own package, which opens its store listing.
                        // Without an app store to handle it, nothing opens.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            Log.d("Feedback", "No app store to open the review page");
                        }
                    }
                })
                .setNegativeButton(R.string.no_thanks, ((dialog, which) -> { dialog.dismiss(); })).create();
        alertDialog.show();
    }

    public int getLaunchCount() {
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0);
        Log.d("Feedback", "Launch count: " + launchCount);
        return launchCount;
    }

    /**
     * Truncating division, e.g. 172800000 ms gives day 2.
     */
    private int daysSinceEpoch(long ms) {
        return (int) (ms / MS_PER_DAY);
    }

    private boolean shouldShowFeedback() {

                int firstDay = prefs.getInt(KEY_FIRST_DAY, -1);
                int today = daysSinceEpoch(System.currentTimeMillis());

                Log.d("Feedback", "First day opened: " + firstDay + " | Today; " + today);

                // No first day recorded yet: today is stored as the first day and the dialog
                // waits.
                if (firstDay < 0) {
                    prefsEditor.putInt(KEY_FIRST_DAY, today).commit();
                    return false;
                } else if (firstDay < today - 1) {
                    return true;
                } else {
                    return false;
                }
    }

    private boolean isFeedbackDisabled() {
        boolean feedbackDisabled = prefs.getBoolean(KEY_DISABLED, false);
        Log.d("Feedback", "Feedback dialog has been shown before: "
                + feedbackDisabled);
        return feedbackDisabled;
    }

    private void setFeedbackDisabled(boolean disabled) {
        prefsEditor.putBoolean(KEY_DISABLED, disabled).commit();
    }

}
