/*
 * Shows one event: a header with its name, date and image, a budget panel with allocated and spent
 * progress bars, and a two-tab pager for recipients and gifts to buy. onCreate reads the eventID
 * extra and loads the Event. When both the cached recipient count and the database count are 1, it
 * hands off straight to RecipientActivity. The views are bound before the header is filled, since
 * populateEventInfo writes into views found by setUpViews. Each onResume recomputes the budget
 * panel through onDataCleared and refreshes the pager's fragments. The DataListener callbacks let
 * fragments ask the activity to refresh. Menu actions open AddEditEvent or confirmation dialogs
 * from GiftDialogs for the current event.
 */
package bralalin.gifttracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import androidx.core.content.ContextCompat;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.GiftDatabase;
import bralalin.gifttracker.GiftDialogs;
import bralalin.gifttracker.R;
import bralalin.gifttracker.RecipientDatabase;
import bralalin.gifttracker.util.HtmlUtils;
import bralalin.gifttracker.util.ImageHelper;

public class EventActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, DataListener
{
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    ViewPager pager;
    TabLayout tabLayout;
    EventPagerAdapter pagerAdapter;
    private String TAG = "EventActivity";

    private RecipientDatabase recipientDao;
    private GiftDatabase spendingDao;
    private EventRepository eventDao;
    /**
     * Loaded once in onCreate. Views, menus and budget calculations all read from this object.
     */
    private Event event;

    private TextView allocatedLabel;
    private TextView spentLabel;
    private TextView budgetText;

    private ProgressBar allocatedBar;
    private ProgressBar spentBar;

    private LinearLayout budgetInfoLayout;

    private TextView eventNameText;
    private TextView eventDateText;
    private AppCompatImageView eventImage;
    private TextView eventInitials;
    private TextView budgetMessage;

    private void openAddRecipient(Context context)
    {
        // Only eventID is passed, so AddEditRecipient receives no recipientID and opens in add
        // mode.
        Intent intent = new Intent(context, AddEditRecipient.class);
        intent.putExtra("eventID", event.getId());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        Intent intent = getIntent();
        long id = intent.getLongExtra("eventID", -1);
        // -1 is the default returned when no eventID extra was passed.
        if (id == -1)
        {
            Log.d(TAG, "ERROR LAUNCHING EVENT - No ID extra was passed with intent when activity launched");
            finish();
        }

        Log.d(TAG, "EventID: " + id);
        recipientDao = new RecipientDatabase(this);
        eventDao = new EventRepository(this);
        spendingDao = new GiftDatabase(this);

        //get event info
        event = eventDao.getEvent(id);
        //get number of recipients
        if (event.recipientCount == 1)
        {
            // The database count is checked as well as the event's stored recipientCount. Both
            // must equal 1 before skipping to the single recipient.
            long dbCount = recipientDao.countRecipientsInList(event.id);
            if (dbCount == 1)
                openSingleRecipient();
        }

        // setUpViews must come first, because populateEventInfo writes into the text views and
        // image it finds.
        setUpViews();
        populateEventInfo();

    }


    private void setUpViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerUtil.setupDrawer(this, toolbar, event.getId());

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        eventNameText = (TextView) findViewById(R.id.txt_event_name);
        eventDateText = (TextView) findViewById(R.id.txt_event_date);
        eventImage = (AppCompatImageView) findViewById(R.id.event_image);
        eventInitials = (TextView) findViewById(R.id.event_image_initials);


        allocatedLabel = (TextView) findViewById(R.id.label_allocated);
        allocatedBar = (ProgressBar) findViewById(R.id.progress_allocated);
        spentLabel = (TextView) findViewById(R.id.label_spent);
        spentBar = (ProgressBar) findViewById(R.id.progress_spent);
        budgetText = (TextView) findViewById(R.id.budget_text);
        budgetMessage = (TextView) findViewById(R.id.budget_message);

        budgetInfoLayout = (LinearLayout) findViewById(R.id.budget_info_button_layout);

        budgetInfoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showBudgetInfo();
            }
        });


        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tab order sets pager positions: 0 is recipients and 1 is gifts to buy. onDataLoaded
        // depends on these positions.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Recipients));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Gifts_To_Buy));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the tab count (2 here) and the event id, and builds one page per tab.
        pagerAdapter = new EventPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), event.getId());
        pager.setAdapter(pagerAdapter);
        // Selecting a tab moves the pager through onTabSelected.
        tabLayout.setOnTabSelectedListener(this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openAddRecipient(asContext());
            }
        });
    }

    private Context asContext()
    {
        return this;
    }


    private void openSingleRecipient()
    {
        Cursor cursor = recipientDao.getRecipientsInList(event.getId());
        // The caller has confirmed exactly one recipient, so the first row is that recipient and
        // column 0 holds its id.
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();

        Intent intent = new Intent(this, RecipientActivity.class);
        intent.putExtra("recipientID", id);
        intent.putExtra("singleRecipEvent", true);  //for filtering in-app options & UI
        startActivity(intent);
        // Finishing means back from the recipient screen does not return to this event page.
        finish();
    }

    private void populateEventInfo()
    {
        collapsingToolbar.setTitle(event.name);
        eventNameText.setText(event.name);

        ImageHelper.setPersonImage(asContext(), event, eventImage, eventInitials);

        //if date needed for event, show otherwise don't bother
        if (event.hasDate == 1)
        {
            // When hasDate is 1, the formatted date goes into both the toolbar subtitle and the
            // header. Otherwise only the header shows the placeholder text, and the subtitle is
            // left unset.
            String eventDate = event.getDateText(asContext());
            getSupportActionBar().setSubtitle(eventDate);
            eventDateText.setText(eventDate);
        }
        else
        {
            eventDateText.setText(R.string.No_event_date_set);
        }
    }

    private void showBudgetInfo()
    {
        String ALLOCATED_HEADING = getString(R.string.allocated_budget);
        String ALLOCATED_EXPLANATION = getString(R.string.allocated_budget_explanation);
        String SPENT_HEADING = getString(R.string.spent_budgetr);
        String SPENT_EXPLANATION = getString(R.string.spent_budget_explanation);
        String BUDGET_TRACKER_HEADING = getString(R.string.budget_tracker);

        // Each heading is wrapped in bold and each explanation gets a line break after it. The
        // message then reads: bold allocated heading, its text, bold spent heading, its text.
        ALLOCATED_HEADING = HtmlUtils.bold(ALLOCATED_HEADING);
        ALLOCATED_EXPLANATION = HtmlUtils.appendLineBreak(ALLOCATED_EXPLANATION);

        SPENT_HEADING = HtmlUtils.bold(SPENT_HEADING);
        SPENT_EXPLANATION = HtmlUtils.appendLineBreak(SPENT_EXPLANATION);

        String message = ALLOCATED_HEADING + ALLOCATED_EXPLANATION +
                SPENT_HEADING + SPENT_EXPLANATION;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // toSpanned turns the assembled HTML string into formatted text for the dialog. The title
        // stays plain text.
        builder.setTitle(BUDGET_TRACKER_HEADING)
                .setMessage(HtmlUtils.toSpanned(message))

                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, id) ->
                {
                    dialog.dismiss();
                });
        builder.create().show();
    }

    /**
     * Callback method that the fragments will use to callback if they need to refresh their
     * recyclerView.
     */
    public void refreshFragments()
    {
        // pagerAdapter is null until setUpViews has run, so a refresh requested before then is
        // ignored.
        if (pagerAdapter != null)
            pagerAdapter.refreshTabs();

    }

    @Override
    public void onBackPressed()
    {
        // The drawer helper gets first chance to handle back; normal back runs only if it reports
        // no action.
        boolean isAction = DrawerUtil.closeDrawerIfOpen();
        if (!isAction)
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        //hide "Open Event" menu item and modify Archive/Unarchive
        MenuItem openEvent = menu.findItem(R.id.action_open);
        // The "Open Event" item is hidden because this screen already shows the event.
        openEvent.setVisible(false);
        // Exactly one of Archive and Unarchive is visible, depending on the event's current
        // archived state.
        boolean isArchived = event.isArchived();
        if (isArchived)
        {
            menu.findItem(R.id.action_archive).setVisible(false);
            menu.findItem(R.id.action_unarchive).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.action_archive).setVisible(true);
            menu.findItem(R.id.action_unarchive).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_edit:
                Intent intent = new Intent(this, AddEditEvent.class);
                intent.putExtra("eventID", event.getId());
                startActivity(intent);
                // This activity is finished when it hands over to AddEditEvent, so it is not left
                // behind the edit screen.
                finish();
                return true;
            case R.id.action_delete:
                // Nothing is deleted here; the event id is handed to GiftDialogs together with the
                // code 2.
                GiftDialogs.showConfirmDialog(this, 2, event.getId());
                Log.d(TAG, "Event name: " + event.getName() + " (ID: " +
                        event.getId() + ") to be deleted...");
                return true;
            case R.id.action_archive:
                GiftDialogs.showConfirmDialog(this, 5, event.getId());
                return true;
            case R.id.action_unarchive:
                GiftDialogs.showConfirmDialog(this, 11, event.getId());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override    //refresh data on activity resume
    protected void onResume()
    {
        super.onResume();
        // The budget totals are recalculated first, then the tabs are refreshed. The pager is then
        // realigned with whichever tab is selected.
        onDataCleared();
        refreshFragments();
        pager.setCurrentItem(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onDataLoaded()
    {
        // The fragment on the other tab is resumed so the hidden page reflects data changed on the
        // visible one. For example, with recipients selected (0), the gifts page at position 1 is
        // resumed.
        int tabPosition = tabLayout.getSelectedTabPosition();
        if (tabPosition == 0)
            pagerAdapter.getItem(1).onResume();
        else if (tabLayout.getSelectedTabPosition() == 1)
            pagerAdapter.getItem(0).onResume();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    { }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    { }

    @Override
    public void onDataCleared()
    {
        // The allocated total is the sum of recipient budgets as a long. The spent total comes
        // from gift purchases as a double. Both are compared against the event's own budget.
        long allocated = recipientDao.getTotalBudgetInList(event.getId());
        double spent = spendingDao.getTotalBoughtForEvent(event.getId());
        long budget = event.budget;

        //get formatted string
        allocatedLabel.setText(SettingsHelper.formatCurrencyWithPence(this, allocated, false));
        spentLabel.setText(SettingsHelper.formatCurrencyWithPence(this, spent, false));
        budgetText.setText(SettingsHelper.formatCurrencyWithPence(this, (double) budget, false));

        ColorStateList red = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red));
        ColorStateList blueish = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary));
        //if allocated > budget sharedPref
        if (allocated > budget)
            allocatedBar.setProgressTintList(red);
        else
            allocatedBar.setProgressTintList(blueish);

        // A total above the budget turns its bar red, and a total equal to it stays blue. For
        // example, with a budget of 100, spent 100.5 is red and spent 100 is blue.
        if (spent > budget)
            spentBar.setProgressTintList(red);
        else
            spentBar.setProgressTintList(blueish);

        //avoid progress bar errors if no budget set
        if (budget == 0)
        {
            // The red or blue colours were already chosen against the real budget of 0, so any
            // positive total shows red. The max of 1 gives each bar a non-zero range. A progress
            // of 1 or more, such as allocated 50, fills the bar completely.
            budget = 1;
            budgetMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            budgetMessage.setVisibility(View.GONE);
        }

        // The int casts drop fractions. For example, 12.75 spent shows as progress 12.
        allocatedBar.setMax((int) budget);
        allocatedBar.setProgress((int) allocated);

        spentBar.setMax((int) budget);
        spentBar.setProgress((int) spent);
    }
}
