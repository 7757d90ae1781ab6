package bralalin.gifttracker.view;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Two tabs for one recipient: 0 lists their gifts, 1 is a GiftsToBuyFragment. Both get the
 * recipient ID, with eventID set to -1.
 */
public class RecipientTabPagerAdapter extends FragmentPagerAdapter {

    /*
        recipientId is set when the adapter is created and passed on to each tab fragment in its
        arguments.
     */
    private Fragment recipientGiftsTab, infoTab;
    private long recipientId;
    private int tabCount;

    RecipientTabPagerAdapter(FragmentManager fm, int tabCount, long recipientId) {
        super(fm);
        this.recipientId = recipientId;
        this.tabCount = tabCount;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int i) {

        // A fresh bundle is built on every call, but it is only passed to setArguments when the
        // fragment is first created.
        Bundle args;
        args = new Bundle();
        args.putLong("recipientID", recipientId);
        // No event is selected here, so -1 is passed as the event ID
        args.putLong("eventID", -1);

        // Positions past 1 return null, so tabCount must be at most 2.
        switch (i) {
            case 0:
                if (recipientGiftsTab == null) {
                    recipientGiftsTab = new RecipientGiftsFragment();
                    recipientGiftsTab.setArguments(args);
                }
                return recipientGiftsTab;
            case 1:
                if (infoTab == null) {
                    infoTab = new GiftsToBuyFragment();
                    infoTab.setArguments(args);
                }
                return infoTab;
            default:
                return null;
        }

    }

    /**
     * If the first tab isn't created yet, the exception skips the second one as well.
     */
    void refreshTabs(){
        try {
            recipientGiftsTab.onResume();
            infoTab.onResume();
            Log.d("EventActivityTabPager", "Tabs refreshed");
        } catch (Exception e) {
            Log.d("EventActivityTabPager","Cannot refresh all tabs - possibly not instantiated yet?");
        }
    }
}
