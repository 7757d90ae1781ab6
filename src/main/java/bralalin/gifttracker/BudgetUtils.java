package bralalin.gifttracker;

import android.app.Activity;

import bralalin.gifttracker.view.MainActivity;

/**
 * Budget and layout helpers shared by the screens.
 */
public class BudgetUtils {

    public static void refreshBudget(MainActivity mainActivity) {
        mainActivity.refreshFragments();
    }

    // Whole percent of the budget spent, e.g. 25 spent of 60 gives 41.
    public static int percentSpent(int spent, long budget) {
        return (int) (spent * 100L / budget);
    }

    // Height of the platform's status bar in pixels, or 0 when it has none.
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
