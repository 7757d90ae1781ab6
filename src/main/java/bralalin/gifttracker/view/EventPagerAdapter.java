/*
 * Supplies the two tabs of an event screen to a ViewPager: position 0 is a RecipientsTabFragment
 * and position 1 a GiftsToBuyFragment. Each is created once, with the event id and a recipientID
 * of -1 as arguments, then reused on later getItem calls. refreshTabs re-runs both fragments'
 * onResume.
 */
package bralalin.gifttracker.view;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

//Adapter for swiping between tabs in EventActity
public class EventPagerAdapter extends FragmentPagerAdapter {

    long eventID;
    /**
     * getItem only has fragments for positions 0 and 1; any higher position returns null.
     */
    int tabCount;
    Fragment recipientsTab;
    Fragment secondTab;

    public EventPagerAdapter(FragmentManager fm, int numberOfTabs, long eventID) {
        super(fm);
        this.eventID = eventID;
        this.tabCount = numberOfTabs;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem (int position) {
        Bundle args = new Bundle();
        args.putLong("eventID", eventID);
        args.putLong("recipientID", -1);
        switch (position) {
            case 0:
                if (recipientsTab == null) {
                    recipientsTab = new RecipientsTabFragment();
                    recipientsTab.setArguments(args);
                }
                return recipientsTab;
            case 1:
                if (secondTab == null) {
                    secondTab = new GiftsToBuyFragment();
                    secondTab.setArguments(args);
                }
                return secondTab;
            default:
                return null;
        }
    }

    public void refreshTabs() {
        try {
            recipientsTab.onResume();
            secondTab.onResume();
            Log.d("EventActivityTabPager", "Tabs refreshed");
        } catch (Exception e) {
            Log.d("EventActivityTabPager", "Cannot refresh all tabs - possibly not instantiated yet?");
        }
    }
}
