/*
 * Binds events to list rows. Each row shows the name, an image or initials, the date with a day
 * countdown, the percentage of budget spent and the number of gifts still to buy. A ViewHolder
 * stored in each row view's tag lets recycled rows skip view lookups. Every bind queries
 * GiftDatabase for the spent total and the to-buy count, so each visible row costs two database
 * reads. A per-row menu opens EventActivity or AddEditEvent with the event id as an "eventID"
 * extra, or hands archive, unarchive and delete to GiftDialogs.
 */
package bralalin.gifttracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import bralalin.gifttracker.util.ImageHelper;
import bralalin.gifttracker.view.AddEditEvent;
import bralalin.gifttracker.view.EventActivity;

public class EventListAdapter extends ArrayAdapter<Event> {

    private Context context;
    private int layoutResId;
    /**
     * Queried on each getView call for the event's bought total and to-buy count.
     */
    private final GiftDatabase giftRepo;
    /**
     * The Activity handed to GiftDialogs.showConfirmDialog, kept apart from the plain Context used
     * for inflating views and starting activities.
     */
    private Activity activity;
    /**
     * Created once per inflated row and kept as that view's tag, so a recycled row reuses its
     * child view references.
     */
    class ViewHolder {
        TextView nameView, dateView, countdownView, budgetPercentView, giftsToBuyView;
        TextView daysRemainingLabelView, budgetPercentLabelView;
        ImageView menuIcon;
        AppCompatImageView eventImageView;
        TextView eventImageInitialsView;
    }

    public EventListAdapter(Context context, int resource, ArrayList<Event> events, boolean showArchived, Activity activity) {
        super(context, resource, events);
        this.context = context;
        this.activity = activity;
        this.layoutResId = resource;
        this.giftRepo = new GiftDatabase(this.context);
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * The listener captures the event it was made for. getView sets a fresh one on every bind, so
     * a recycled row's menu always acts on its current event.
     */
    private View.OnClickListener createMenuClickListener(Event event) {
        return view -> {
            // create a popup menu
            showPopupMenu(event, view);
        };
    }

    private void showPopupMenu(Event event, View view) {
        PopupMenu popup = new PopupMenu(this.context, view);
        // inflate menu items
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_event, popup.getMenu());
        Menu menu = popup.getMenu();
        // Exactly one of archive or unarchive is shown, chosen by the event's archived state.
        if (event.isArchived()) {
            Log.d("EventListAdaptor", "Event is archived. Setting menu visibility...");
            menu.findItem(R.id.action_archive).setVisible(false);
            menu.findItem(R.id.action_unarchive).setVisible(true);
        } else {
            Log.d("EventListAdaptor", "Event is not archived. Setting menu visibility...");
            menu.findItem(R.id.action_archive).setVisible(true);
            menu.findItem(R.id.action_unarchive).setVisible(false);
        }
        // register menu item click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // This local shadows the adapter's field and is filled from getActivity only in
                // the three dialog cases.
                Activity activity;
                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.action_open:
                        intent = new Intent(context, EventActivity.class);
                        intent.putExtra("eventID", event.getId());
                        context.startActivity(intent);
                        break;
                    case R.id.action_edit:
                        intent = new Intent(context, AddEditEvent.class);
                        intent.putExtra("eventID", event.getId());
                        context.startActivity(intent);
                        break;
                    // Archive, unarchive and delete do not act directly. They open GiftDialogs'
                    // confirmation dialog with the event id.
                    case R.id.action_archive:
                        activity = getActivity();
                        GiftDialogs.showConfirmDialog(activity, 5, event.getId());
                        break;
                    case R.id.action_unarchive:
                        activity = getActivity();
                        GiftDialogs.showConfirmDialog(activity, 11, event.getId());
                        break;
                    case R.id.action_delete:
                        activity = getActivity();
                        GiftDialogs.showConfirmDialog(activity, 2, event.getId());
                        break;
                }
                // The click is reported as handled for every item, including ids the switch does
                // not match.
                return true;
            }
        });
        // show popup menu
        popup.show();
    }

    /**
     * Overrides getView method to provide a custom
     * way of displaying list items.
     * @param position - index to get model object from list
     * @param convertView - view to be used for display
     * @param parent - parent ViewGroup in which View is being displayed
     * @return - the View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;

        // A null convertView means no row can be recycled, so the layout is inflated and its
        // children are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflate the layout resource
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with the parent but not attaching gives the row the parent's layout
            // params, while leaving the list to add the view itself.
            view = inflater.inflate(layoutResId, parent, false);

            // Find the views in the layout
            holder.nameView = (TextView) view.findViewById(R.id.txt_name);
            holder.dateView = (TextView) view.findViewById(R.id.txt_date);
            holder.eventImageView = (AppCompatImageView) view.findViewById(R.id.event_image);
            holder.eventImageInitialsView = (TextView) view.findViewById(R.id.event_image_initials);
            holder.menuIcon = (ImageView) view.findViewById(R.id.ic_menu);
            holder.countdownView = (TextView) view.findViewById(R.id.txt_days_countdown);
            holder.budgetPercentView = (TextView) view.findViewById(R.id.txt_budget_percent);
            holder.giftsToBuyView = (TextView) view.findViewById(R.id.txt_gifts_to_buy);
            holder.daysRemainingLabelView = (TextView) view.findViewById(R.id.txt_days_remaining_label);
            holder.budgetPercentLabelView = (TextView) view.findViewById(R.id.txt_budget_percent_label);

            // The tag is how the else branch below gets the holder back for a recycled view.
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Get the current event object
        Event event = getItem(position);
        // Set the text for the name View
        holder.nameView.setText(event.name);

        ImageHelper.setPersonImage(getContext(), event, holder.eventImageView, holder.eventImageInitialsView);

        // Only events whose hasDate is 1 get a date and a numeric countdown.
        if (event.hasDate == 1) {
            holder.dateView.setText("" + event.getDateText(getContext()));
            holder.dateView.setVisibility(View.VISIBLE);
            int days = event.getDaysUntil();
            // For a past date, dividing by -1 makes the count positive. For example, -3 shows as
            // "3" with the days-ago label. A day count of 0 takes the else branch and shows "0"
            // with the days-to-go label.
            if (days < 0) {
                holder.countdownView.setText(Integer.toString(days / -1));
                holder.daysRemainingLabelView.setText(R.string.days_ago);
            } else {
                holder.countdownView.setText(Integer.toString(days));
                holder.daysRemainingLabelView.setText(R.string.days_to_go);
            }
        } else {
            // No date set: prompt the user to edit the event
            holder.dateView.setText(R.string.edit_event_to_set_a_date);
            // With no date, the countdown and its label show the no / date_set strings in place of
            // a number.
            holder.countdownView.setText(R.string.no);
            holder.daysRemainingLabelView.setText(R.string.date_set);
        }

        // Only an event with a positive budget gets a percentage. A zero or negative budget shows
        // the no / budget_set strings instead.
        if (event.budget > 0) {
            // calculate what percent has been spent
            int totalSpentOnEvent = (int) giftRepo.getTotalBoughtForEvent(event.getId());
            int percentSpent = BudgetUtils.percentSpent(totalSpentOnEvent, event.budget);
            // set text in percent spent
            holder.budgetPercentView.setText(String.format("%d%%", percentSpent));
            holder.budgetPercentLabelView.setText(R.string.budget_spent);
        } else {
            holder.budgetPercentView.setText(R.string.no);
            holder.budgetPercentLabelView.setText(R.string.budget_set);
        }

        // The to-buy count is fetched fresh on every bind, so it reflects gifts changed since the
        // list was built.
        holder.giftsToBuyView.setText(Long.toString(giftRepo.countToBuyForEvent(event.getId())));

        // The listener is replaced on each bind, so a reused icon never keeps an earlier row's
        // event.
        holder.menuIcon.setOnClickListener(createMenuClickListener(event));

        return view;
    }
}
