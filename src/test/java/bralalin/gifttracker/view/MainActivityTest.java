/*
 * Covers MainActivity's three tabs, its add button and menu, the what's-new dialog tied to a
 * stored version string, startup under a language-only locale, and closing the onboarding screen.
 * assertStarted() reads the next started activity, so each click is checked right after it, in
 * order. The dialog checks rely on ShadowAlertDialog tracking the latest dialog across all
 * activities built within the same test.
 */
package bralalin.gifttracker.view;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import bralalin.gifttracker.OnBoarding;
import bralalin.gifttracker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private void assertStarted(MainActivity activity, Class<?> next) {
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenTabsAddButtonMenuAndUpdateDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(activity.getString(R.string.tab_upcoming), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_past), tabs.getTabAt(1).getText().toString());
        assertEquals(activity.getString(R.string.tab_to_buy), tabs.getTabAt(2).getText().toString());
        // The pager's current index selects the fragment from pagerAdapter, so each tab click is
        // checked by the type of fragment it brings up.
        assertTrue(activity.pagerAdapter.getItem(pager.getCurrentItem()) instanceof UpcomingEventsFragment);
        tabs.getTabAt(1).view.performClick();
        assertTrue(activity.pagerAdapter.getItem(pager.getCurrentItem()) instanceof PastEventsFragment);
        tabs.getTabAt(2).view.performClick();
        assertTrue(activity.pagerAdapter.getItem(pager.getCurrentItem()) instanceof GiftsToBuyFragment);

        // The first launch may open onboarding; only what follows matters here.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.fab).performClick();
        assertStarted(activity, AddEditEvent.class);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertStarted(activity, SettingsActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The about dialog's title is the new_in_version string with 2.2 filled in; the update
        // dialog below must show the same title.
        String title = activity.getString(R.string.new_in_version, "2.2");
        assertEquals(title, shadowOf(about).getTitle().toString());

        // The same version again shows nothing; a version stored by an older release shows the
        // update dialog once.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second launch with the stored version unchanged creates no dialog, so the latest one
        // is still the about dialog.
        assertSame(about, ShadowAlertDialog.getLatestAlertDialog());
        // Storing 2.1 under the version key makes the next launch show a new dialog; commit()
        // writes the value before that launch reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("version", "2.1").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(about, update);
        assertTrue(update.isShowing());
        assertEquals(title, shadowOf(update).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "en")
    public void startsWhenTheLocaleNamesNoCountry() {
        // SettingsHelper keeps the first locale and formats it made for the life of the sandbox.
        String[] caches = {"locale", "currencyFormat", "dateFormat"};
        for (String cache : caches) {
            // Clearing the three static caches before and after the test makes it build them from
            // the en locale and keeps later tests from inheriting them.
            ReflectionHelpers.setStaticField(SettingsHelper.class, cache, null);
        }
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // country_code must be stored as an empty string, since the null default would fail,
            // while the store check also passes when its key is absent.
            assertEquals("", prefs.getString("country_code", null));
            assertEquals("", prefs.getString("amazon_store", ""));
        } finally {
            for (String cache : caches) {
                ReflectionHelpers.setStaticField(SettingsHelper.class, cache, null);
            }
        }
    }

    @Test
    public void onBoardingClosesWithItsButton() {
        OnBoarding onBoarding = Robolectric.buildActivity(OnBoarding.class).setup().get();
        // The done button finishes the onboarding screen.
        onBoarding.findViewById(R.id.btn_onboarding_done).performClick();
        assertTrue(onBoarding.isFinishing());
    }
}
