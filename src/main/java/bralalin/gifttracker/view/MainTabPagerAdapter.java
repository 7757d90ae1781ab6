/*
 * Supplies the main screen's tabs to a view pager: upcoming events at position 0, past events at 1
 * and gifts to buy at 2, with the tab count given by the caller. Fragments are made lazily and
 * kept in fields so that refreshTabs can reach them later.
 */
package bralalin.gifttracker.view;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MainTabPagerAdapter extends FragmentPagerAdapter {

    Fragment upcomingTab, pastTab, giftsTab;
    int tabCount;

    public MainTabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int i) {
        // Each case creates its fragment once and then returns the stored one, so repeated calls
        // for the same position give the same instance.
        switch (i) {
            case 0:
                if (upcomingTab == null)
                    upcomingTab = new UpcomingEventsFragment();
                return upcomingTab;
            case 1:
                if (pastTab == null)
                    pastTab = new PastEventsFragment();
                return pastTab;
            case 2:
                if (giftsTab == null)
                    giftsTab = new GiftsToBuyFragment();
                return giftsTab;
            default:
                return null;
        }
    }

    /**
     * Calls onResume on each tab in order. If a tab isn't created yet, the exception skips the
     * remaining tabs and is only logged.
     */
    public void refreshTabs(){
        try {
            upcomingTab.onResume();
            pastTab.onResume();
            giftsTab.onResume();
            Log.d("MainActivityTabPager", "Tabs refreshed");
        } catch (Exception e) {
            Log.d("MainActivityTabPager","Cannot refresh all tabs - possibly not instantiated yet?");
        }
    }
}
