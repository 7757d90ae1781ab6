/*
 * Runs the app's main screen: three tabs in a TabLayout drive a ViewPager through onTabSelected,
 * and a navigation drawer is kept pointing at the drawer item that matches the current tab.
 * onCreate builds the tabs before the pager adapter, since the adapter is sized from the tab
 * count. It then selects the tab named by the "tab" intent extra, runs the first-run or
 * updated-version checks, counts this launch and asks whether any event's date has passed.
 * onResume refreshes the pager's tabs and rebuilds the drawer. When one list reports loaded data,
 * onDataLoaded resumes the other two fragments so they reload too.
 */
package bralalin.gifttracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.Date;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventDatePassedDialog;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.FeedbackManager;
import bralalin.gifttracker.OnBoarding;
import bralalin.gifttracker.R;

public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, DataListener
{
    EventRepository eventRepo;
    MainTabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager pager;
    Toolbar toolbar;

    // Tab list index values
    private int getTabIndexForId(long drawerItemId)
    {
        // Drawer ids are not in tab order: 900000003 maps to tab 1 and 900000002 to tab 2. Any id
        // not listed falls back to tab 0.
        if (drawerItemId == 900000001L) return 0;
        else if (drawerItemId == 900000003L) return 1;
        else if (drawerItemId == 900000002L) return 2;

        return 0;
    }

    /**
     * The inverse of getTabIndexForId, and the two must change together so that a tab round-trips,
     * e.g. tab 1 gives 900000003, which gives back 1. Indexes outside 0..2 give tab 0's id.
     */
    private int getDrawerItemIdForTab(int tabIndex)
    {
        switch (tabIndex)
        {
            case 0: return 900000001;
            case 1: return 900000003;
            case 2: return 900000002;
        }
        return 900000001;
    }

    // Selects the tab that belongs to a drawer item id
    public void selectTab(long tabID)
    {
        // Needs the tabs that onCreate adds, so it can only be used once onCreate has run.
        tabLayout.getTabAt(getTabIndexForId(tabID)).select();
    }

    private AlertDialog.Builder createUpdateDialog()
    {
        // Returns the builder rather than a dialog so each caller shows a fresh one; the
        // post-update check and the about menu item both use it.
        return new AlertDialog.Builder(this)
                .setTitle(String.format(getString(R.string.new_in_version), "2.2"))
                .setIcon(R.mipmap.ic_launcher_round)
                .setView(R.layout.dialog_app_updates)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
    }

    public void refreshFragments()
    {
        if (pagerAdapter != null)
            pagerAdapter.refreshTabs();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer, and leaves the activity only when the drawer is
        // already closed.
        if (DrawerUtil.isDrawerOpen()) DrawerUtil.closeDrawerIfOpen();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabLayout = findViewById(R.id.tabLayout);
        // Add TabPage titles
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_upcoming));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_past));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_to_buy));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        pager = findViewById(R.id.pager);
        // The adapter gets the tab count, so all three tabs must already have been added.
        pagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(pagerAdapter);

        // Registered before the select() below so that selecting the requested tab also moves the
        // pager to it.
        tabLayout.setOnTabSelectedListener(this);

        // Allow another activity to set the tab open, the first tab by default
        int openTab = getIntent().getIntExtra("tab", 0);
        // The same index also picks which drawer item is marked as selected in setupDrawer below.
        tabLayout.getTabAt(openTab).select();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Drawer
        DrawerUtil.setupDrawer(this, toolbar, getDrawerItemIdForTab(openTab));

        eventRepo = new EventRepository(this);

        FloatingActionButton fabAdd = findViewById(R.id.fab);
        fabAdd.setOnClickListener(view -> onAddClick(view));

        SettingsHelper.migrateAmazonStoreLink(this);

        // on first run of app, initialise these details
        boolean firstRun = (FeedbackManager.getInstance(this).getLaunchCount() == 0);
        // firstRun is read before incrementLaunchCount at the end of onCreate, so it is true only
        // while the stored launch count is still 0.
        Log.d("MainActivity", "Event count: " + eventRepo.getEventCount());

        // Check if should show What's New dialog
        if (firstRun)
        {
            SettingsHelper.initCountry(this);
            // On first run the result of checkAppUpdated is ignored, so onboarding opens and the
            // update dialog is not shown.
            SettingsHelper.checkAppUpdated(this, "2.2");
            startActivity(new Intent(this, OnBoarding.class));
        }
        else if (SettingsHelper.checkAppUpdated(this, "2.2"))
        {
            // First time opening app with new version
            Log.d("MainActivity", "Showing update dialog");
            createUpdateDialog().show();
        }

        SettingsHelper.markFirstTimeOpened(this);
        FeedbackManager.getInstance(this).incrementLaunchCount();
        // Runs on every creation, after the launch bookkeeping above.
        archiveFinishedEvents();
    }

    // To check if the date has passed so event can automatically be archived
    private void archiveFinishedEvents()
    {
        try
        {
            Log.d("MainActivity", "Checking for events to archive...");
            // Get current date
            Date currentDate = Calendar.getInstance().getTime();
            // Today's date is passed to the repository as an ISO-formatted string, and at most one
            // passed event is prompted for per call.
            String today = SettingsHelper.formatIsoDate(currentDate);

            Event finishedEvent = eventRepo.getPassedEvent(today);
            if (finishedEvent != null)
            {
                // Open dialog to prompt user to archive it
                new EventDatePassedDialog(this, finishedEvent);
            }
        }
        catch (CursorIndexOutOfBoundsException e)
        {
            // No (more) events have expired
            Log.d("MainActivity", "No (more) events to archive");
        }
    }

    private void onAddClick(View v)
    {
        // getContext returns this activity.
        Intent intent = new Intent(getContext(), AddEditEvent.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_settings:
                Intent openSettings = new Intent(this, SettingsActivity.class);
                startActivity(openSettings);
                return true;

            case R.id.action_about:
                // The about item reuses the update dialog.
                createUpdateDialog().show();
                return true;

            case R.id.action_privacy_policy:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Refresh the lists
        refreshFragments();
        // Rebuilt on every resume from the pager's current page, so after returning from another
        // screen the drawer item of whichever tab is showing only closes the drawer.
        DrawerUtil.setupDrawer(this, toolbar, getDrawerItemIdForTab(pager.getCurrentItem()));

        Log.d("MainActivity", "MainActivity onResume called");
        // Brings the pager back to whichever tab is selected after the tabs are refreshed.
        pager.setCurrentItem(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onDataLoaded()
    {
        Fragment fragment1, fragment2;

        // The selected tab's fragment is the one that reported its data, so the other two are
        // resumed to reload, e.g. tab 1 resumes items 0 and 2. A position outside 0..2, such as -1
        // with no tab selected, returns without resuming anything.
        if (tabLayout.getSelectedTabPosition() == 0)
        {
            fragment1 = pagerAdapter.getItem(1);
            fragment1.onResume();
            fragment2 = pagerAdapter.getItem(2);
        }
        else if (tabLayout.getSelectedTabPosition() == 1)
        {
            fragment1 = pagerAdapter.getItem(0);
            fragment1.onResume();
            fragment2 = pagerAdapter.getItem(2);
        }
        else if (tabLayout.getSelectedTabPosition() == 2)
        {
            fragment1 = pagerAdapter.getItem(0);
            fragment1.onResume();
            fragment2 = pagerAdapter.getItem(1);
        }
        else return;

        fragment2.onResume();
    }

    @Override
    public void onDataCleared()
    {
    }

    @Override
    public void onTabSelected(TabLayout.Tab t)
    {
        // Moving the pager here is what turns a tab tap into a page change.
        pager.setCurrentItem(t.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {
    }

    private Context getContext() { return MainActivity.this; }
}
