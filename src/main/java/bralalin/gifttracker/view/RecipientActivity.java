/*
 * Shows one recipient of an event: a collapsing header with name, image, event subtitle and a
 * budget bar with a message, above two gift tabs in a ViewPager. onCreate reads the "recipientID"
 * extra, loads that recipient and then its event, and only then builds the views and the header,
 * because both use those objects. onResume reloads the recipient, redraws the header, recomputes
 * the budget through onDataCleared and refreshes the pager. When occasion.recipientCount is 1 the
 * screen acts for the whole event (image, menu, archive actions); otherwise it acts for the
 * recipient alone.
 */
package bralalin.gifttracker.view;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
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
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;
import bralalin.gifttracker.util.ImageHelper;

public class RecipientActivity
        extends AppCompatActivity
        implements TabLayout.OnTabSelectedListener, DataListener
{
    Recipient recipient;
    Event occasion;
    EventRepository eventRepo;
    RecipientDatabase recipientRepo;
    GiftDatabase budgetRepo;
    RecipientTabPagerAdapter pagerAdapter;

    private TabLayout tabLayout;
    private ViewPager pager;

    // Header views
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView nameText;
    private TextView subtitleText;
    private AppCompatImageView recipientImage;
    private TextView initialsText;
    private TextView budgetText;
    private TextView spentText;
    private TextView budgetMessageText;
    private ProgressBar progressBar;

    private String getBudgetMessage()
    {
        // A budget of 0 returns early, before the progress bar or text views are touched.
        if (recipient.getBudget() == 0)
        {
            Log.d("BudgetTracker", "No budget set for recipient");
            return getString(R.string.recipient_budgettracker_no_budget);
        }

        double totalSpent = budgetRepo.getTotalBoughtForRecipient(recipient.getId());
        long budgetTotal = recipient.budget;
        double giftsToBuyTotal = budgetRepo.getTotalToBuyForRecipient(recipient.getId());

        Log.d("ProgressBar", "Budget progress bar before refresh: " + progressBar);
        // Sets the same max and progress that onDataCleared just set. The casts truncate, e.g.
        // 59.99 spent shows as progress 59.
        progressBar.setMax((int)budgetTotal);
        progressBar.setProgress((int)totalSpent);

        spentText.setText(SettingsHelper.formatCurrencyWithPence(this, totalSpent, false));
        budgetText.setText(SettingsHelper.formatCurrencyWithPence(this, budgetTotal, false));

        long numToBuy = budgetRepo.countToBuyForRecipient(recipient.getId());
        // Gifts bought are taken as all of the recipient's gifts minus those still to buy, e.g. 5
        // gifts with 2 to buy gives 3 bought.
        long numBought = budgetRepo.countForRecipient(recipient.getId()) - numToBuy;
        boolean spentAboveBudget = totalSpent > budgetTotal;
        boolean spentAndToBuyAboveBudget = (totalSpent + giftsToBuyTotal) > budgetTotal;

        // These differences can be negative, but each branch below uses only the ones whose sign
        // its condition guarantees, e.g. spentOverBudgetBy only when spentAboveBudget.
        double spentOverBudgetBy = totalSpent - budgetTotal;
        double spentUnderBudgetBy = budgetTotal - totalSpent;
        double totalSpentAndToBuyExceededBudgetBy = (totalSpent + giftsToBuyTotal) - budgetTotal;
        double budgetRemainingAfterNotBoughtGiftsBought = budgetTotal - giftsToBuyTotal - totalSpent;

        String recipientName = recipient.getName();

        try
        {
            // Worked case: budget 100, spent 60, 50 still to buy. Both counts are above 0,
            // spending is not above budget, but 110 > 100, so the "not overspent but will be"
            // message shows 110 and 10. Spent exactly equal to budget counts as not above.
            if (numBought > 0) // Gifts bought
            {
                if (numToBuy > 0) // Gifts to buy
                {
                    if (spentAboveBudget)
                    {
                        // Case: Bought spent is already over budget, and some items still to buy.
                        return String.format(getString(R.string.recipient_budgettracker_overspent_with_more_to_buy),
                                SettingsHelper.formatCurrencyWithPence(this, spentOverBudgetBy, true),
                                recipientName,
                                SettingsHelper.formatCurrencyWithPence(this, totalSpentAndToBuyExceededBudgetBy, true));
                    }
                    else if (spentAndToBuyAboveBudget)
                    {
                        // Case: Still below budget for items bought, but if items still to buy are factored in, budget would be exceeded.
                        return String.format(getString(R.string.recipient_budgettracker_not_overspent_but_will_be),
                                recipientName,
                                SettingsHelper.formatCurrencyWithPence(this, totalSpent + giftsToBuyTotal, true),
                                SettingsHelper.formatCurrencyWithPence(this, totalSpentAndToBuyExceededBudgetBy, true));
                    }
                    else
                    {
                        // Case: Spent is below budget for items bought plus items still to buy.
                        return String.format(getString(R.string.recipient_budgettracker_not_overspent_and_wont_be),
                                recipientName,
                                SettingsHelper.formatCurrencyWithPence(this, totalSpent + giftsToBuyTotal, true),
                                SettingsHelper.formatCurrencyWithPence(this, budgetRemainingAfterNotBoughtGiftsBought, true));
                    }
                }
                else
                {
                    // Case: No items to buy but have items bought. All items are bought.
                    if (spentAboveBudget)
                    {
                        // Case: Bought items exceed budget
                        return String.format(getString(R.string.recipient_budgettracker_all_bought_overspent),
                                SettingsHelper.formatCurrencyWithPence(this, totalSpent, true),
                                recipientName,
                                SettingsHelper.formatCurrencyWithPence(this, spentOverBudgetBy, true));
                    }
                    else
                    {
                        // Case: Bought items under or equal to budget
                        return String.format(getString(R.string.recipient_budgettracker_all_bought_not_overspent),
                                SettingsHelper.formatCurrencyWithPence(this, spentUnderBudgetBy, true));
                    }
                }
            }
            // no. of gifts to buy > 0
            else if (numToBuy > 0)
            {
                // Even with nothing bought, totalSpent is still added here, so the check is spent
                // plus to-buy against the budget.
                if (spentAndToBuyAboveBudget)
                {
                    return String.format(getString(R.string.recipient_budgettracker_nothing_bought_yet_but_will_be_overspent),
                            recipientName,
                            SettingsHelper.formatCurrencyWithPence(this, totalSpentAndToBuyExceededBudgetBy, true));
                }
                else
                {
                    return String.format(getString(R.string.recipient_budgettracker_nothing_bought_yet_will_not_be_overspent),
                            recipientName,
                            SettingsHelper.formatCurrencyWithPence(this, totalSpent + giftsToBuyTotal, true),
                            SettingsHelper.formatCurrencyWithPence(this, budgetRemainingAfterNotBoughtGiftsBought, true));
                }
            }
            else
            {
                // Nothing bought and nothing to buy
                return getString(R.string.recipient_budgettracker_nothing_bought_or_to_buy);
            }
        }
        catch (Exception e) {}

        // Reached only when a lookup or format call above throws, leaving the message text empty.
        return "";
    }

    private void initViews()
    {
        // initViews needs recipient and occasion already loaded: the drawer is given the event's
        // id, and the pager adapter is given the recipient's id.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Drawer
        DrawerUtil.setupDrawer(this, toolbar, occasion.getId());

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        nameText = findViewById(R.id.txt_recipient_name);
        subtitleText = findViewById(R.id.txt_subtitle);
        recipientImage = findViewById(R.id.recipient_image);
        initialsText = findViewById(R.id.recipient_image_initials);
        spentText = findViewById(R.id.spent);
        progressBar = findViewById(R.id.progress_bar);
        budgetText = findViewById(R.id.budget);
        budgetMessageText = findViewById(R.id.budget_message);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.recipient_tab_all_gifts));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.gifts_to_buy));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        pager = findViewById(R.id.pager);
        // Created with the two tabs just added, and bound to this recipient's id.
        pagerAdapter = new RecipientTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), recipient.getId());
        pager.setAdapter(pagerAdapter);
        tabLayout.setOnTabSelectedListener(this);

        // Floating Action Button
        FloatingActionButton fab = findViewById(R.id.fab);
        // The button opens the add-gift screen for this recipient and event.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) { openAddGift(); }
        });
    }

    private void updateHeader()
    {
        // Set collapsing toolbar's title
        collapsingToolbar.setTitle(recipient.name);

        // Set header's name
        nameText.setText(recipient.name);

        // Set image
        if (occasion.recipientCount == 1)
            ImageHelper.setPersonImage(this, occasion, recipientImage, initialsText);
        else
            ImageHelper.setRecipientImage(this, recipient, recipientImage, initialsText);

        String subtitle = occasion.name;

        // Set subtitle date if applicable
        if (occasion.hasDate == 1)
        {
            subtitle += " - " + occasion.getDateText(this);
        }

        // Subtitle text
        getSupportActionBar().setSubtitle(subtitle);
        subtitleText.setText(subtitle);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up navigation behaves exactly like back.
        onBackPressed();
        return true;
    }

    void openAddGift()
    {
        Intent intent = new Intent(this, AddEditGift.class);
        // Both ids are passed so the new gift is tied to this recipient and this event.
        intent.putExtra("recipientID", recipient.id);
        intent.putExtra("eventID", occasion.getId());
        startActivity(intent);
    }

    public void refreshPager()
    {
        if (pagerAdapter != null)
            pagerAdapter.refreshTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipient);
        // The toolbar is set as the action bar here and again in initViews.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // With no extra, -1 is passed to getRecipient.
        long recipientId = getIntent().getLongExtra("recipientID", -1L);
        Log.d("RecipientActivity", "Recipient ID " + recipientId + " opened");

        recipientRepo = new RecipientDatabase(this);
        eventRepo = new EventRepository(this);
        budgetRepo = new GiftDatabase(this);

        recipient = recipientRepo.getRecipient(recipientId);
        // The event is looked up from the recipient's event id, so the recipient must be loaded
        // first.
        occasion = eventRepo.getEvent(recipient.getEventId());

        // initViews must run before updateHeader, which writes into the views it looks up.
        initViews();
        updateHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Single-recipient events get the event menu; the choice must match the branches in
        // onOptionsItemSelected.
        if (occasion.recipientCount == 1)
        {
            getMenuInflater().inflate(R.menu.menu_event, menu);
        }
        else
        {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_recipient, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (occasion.recipientCount == 1)
        {
            // Event menu handling
            if (id == R.id.action_edit)
            {
                Intent i = new Intent(this, AddEditEvent.class);
                i.putExtra("eventID", occasion.getId());
                startActivity(i);
                return true;
            }
            else if (id == R.id.action_delete)
            {
                Log.d("RecipientActivity", "Event name: " + occasion.getName() + " (ID: " + occasion.getId() + ") to be deleted...");
                // Event actions pass the event's id to showConfirmDialog; recipient deletion below
                // passes the recipient's id.
                GiftDialogs.showConfirmDialog(this, 2, occasion.getId());
                return true;
            }
            else if (id == R.id.action_archive)
            {
               GiftDialogs.showConfirmDialog(this, 5, occasion.getId());
               return true;
            }
            else if (id == R.id.action_unarchive)
            {
                GiftDialogs.showConfirmDialog(this, 11, occasion.getId());
                return true;
            }
        }
        else
        {
            // Recipient menu handling
            if (id == R.id.action_edit)
            {
                // The edit screen gets both ids so it opens this recipient within its event.
                Intent intentEditRecipient = new Intent(getApplicationContext(), AddEditRecipient.class);
                intentEditRecipient.putExtra("eventID", occasion.getId());
                intentEditRecipient.putExtra("recipientID", recipient.getId());
                startActivity(intentEditRecipient);
                return true;
            }
            // Option to delete this recipient
            else if (id == R.id.action_delete)
            {
                GiftDialogs.showConfirmDialog(this, 4, recipient.getId());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // action_open must exist in both menu_event and menu_recipient, since findItem is used
        // here for either. The archive items are only touched for recipientCount 1, so only
        // menu_event needs them.
        menu.findItem(R.id.action_open).setVisible(false);

        // Show/hide the archive and unarchive options
        if (occasion.recipientCount == 1 && occasion.isArchived())
        {
            menu.findItem(R.id.action_archive).setVisible(false);
            menu.findItem(R.id.action_unarchive).setVisible(true);
        }
        else if (occasion.recipientCount == 1)
        {
            menu.findItem(R.id.action_archive).setVisible(true);
            menu.findItem(R.id.action_unarchive).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload the recipient
        recipient = recipientRepo.getRecipient(recipient.id);
        updateHeader();
        // onDataCleared is used here as the budget refresh.
        onDataCleared(); // update budget info
        refreshPager();
        // Brings the pager back to the selected tab after the refresh.
        pager.setCurrentItem(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onDataLoaded()
    {
        // Refresh the other tab in the view pager
        Fragment fragment;

        // Resumes the tab that is not selected, e.g. tab 0 resumes item 1. A position other than 0
        // or 1 does nothing.
        if (tabLayout.getSelectedTabPosition() == 0)
        {
            fragment = pagerAdapter.getItem(1);
        }
        else if (tabLayout.getSelectedTabPosition() == 1)
        {
            fragment = pagerAdapter.getItem(0);
        }
        else return;

        fragment.onResume();
    }

    @Override
    public void onDataCleared()
    {
        // Update the budget details
        double totalSpent = budgetRepo.getTotalBoughtForRecipient(recipient.getId());
        // The budget is a whole number (long) while spending is a double.
        long budgetTotal = recipient.budget;

        spentText.setText(SettingsHelper.formatCurrencyWithPence(this, totalSpent, false));
        budgetText.setText(SettingsHelper.formatCurrencyWithPence(this, budgetTotal, false));

        ColorStateList red = ColorStateList.valueOf(ContextCompat.getColor( this, R.color.red));
        ColorStateList primary = ColorStateList.valueOf(ContextCompat.getColor( this, R.color.primary));

        // The tint is chosen before a budget of 0 is changed to 1, so any spending above 0 with no
        // budget turns the bar red.
        if (totalSpent > budgetTotal)
            progressBar.setProgressTintList(red);
        else
            progressBar.setProgressTintList(primary);

        // A budget of 0 is raised to 1 to keep the bar's max positive. With a 0 budget
        // getBudgetMessage returns before touching the bar, so this max stays; e.g. spent 5 shows
        // a full red bar.
        if (budgetTotal == 0)
            budgetTotal = 1;

        progressBar.setMax((int)budgetTotal);
        progressBar.setProgress((int)totalSpent);

        // For a nonzero budget, getBudgetMessage sets the bar's max and progress again to the same
        // values.
        budgetMessageText.setText(getBudgetMessage());
    }

    @Override
    public void onTabSelected(TabLayout.Tab t)
    {
        // This is how a tab tap turns into a page change.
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
}
