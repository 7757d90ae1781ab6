/*
 * Lists upcoming events: populateList reads each row of the upcoming-events query into an Event
 * with its photo, recipient count and event budget, then hands the list to an EventListAdapter.
 * setUpEmptyView finds the empty-state layout that populateList shows when no rows return, so it
 * must run before populateList. Tapping a row opens EventActivity with the event's ID, and the
 * empty-state button opens AddEditEvent.
 */
package bralalin.gifttracker.view;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventListAdapter;
import bralalin.gifttracker.R;
import bralalin.gifttracker.RecipientDatabase;

public class UpcomingEventsFragment extends BaseContentListFragment {
    // UI stuff
    private LinearLayout emptyView;
    /**
     * Kept as fields, though only setUpEmptyView uses them.
     */
    private TextView emptyTitle;
    private MaterialButton addEventButton;

    private void onAddEventClick(View view) {
        Intent intent = new Intent(this.getContext(), AddEditEvent.class);
        this.startActivity(intent);
    }

    /**
     * Adds only a log line to the inherited start handling.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("UpcomingEventsTab", "UpcomingEvent onStart called");
    }

    @Override
    public void setUpEmptyView(View view) {
        emptyView = view.findViewById(R.id.linear_layout_empty_view);
        emptyTitle = view.findViewById(R.id.txt_empty_view_title);
        addEventButton = view.findViewById(R.id.btn_empty_view_add_event);
        // The title and button text are set here, so the shared empty-view layout can serve other
        // lists with other wording.
        emptyTitle.setText(R.string.no_upcoming_events);
        addEventButton.setText(R.string.create_an_event);
        addEventButton.setOnClickListener(
                view1 -> onAddEventClick(view1)
        );
    }

    public void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void populateList() {
        Log.d("UpcomingEventsTab", "Populating ListView");
        Cursor data = this.eventDatabase.getUpcomingEvents(); // Returns the upcoming event data to be processed
        ArrayList<Event> listData = new ArrayList<>();

        while (data.moveToNext()){
            // Columns are read by position: id, title, date, has-date flag, status, gifts bought,
            // budget, then the photo at index 8. Index 7 is skipped, so the query must return at
            // least nine columns in this order.
            long id = data.getLong(0);
            String title = data.getString(1);
            String dateString = data.getString(2);
            int hasDate = data.getInt(3);
            int status = data.getInt(4);
            int giftsBought = data.getInt(5);
            long budget = data.getLong(6);
            // The photo is read as raw bytes and passed to the Event unchanged; unlike the
            // past-events list, no archived flag is read.
            byte[] photo = data.getBlob(8);
            // Each row runs one recipient-count query and one budget query, so n events mean 2n
            // extra queries.
            long recipients = new RecipientDatabase(this.getContext()).countRecipientsInList(id);
            long eventBudget = this.eventDatabase.getEventBudget(id);
            Event event = new Event(id, title, dateString, hasDate, recipients, eventBudget);
            event.giftCount = giftsBought;
            // Column 6 becomes the limit, while getEventBudget's total goes to the constructor.
            event.budgetLimit = budget;
            event.setStatus(status);
            event.setPhoto(photo);
            listData.add(event);
        }
        // Closed after the last row, before the adapter is built from the copied Event objects.
        data.close();

        // An empty result still gets an empty adapter below, which clears rows from an earlier
        // call.
        if(listData.size() == 0){
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }

        EventListAdapter adapter = new EventListAdapter(this.getContext(), R.layout.list_event, listData, false, this.getActivity());
        listView.setAdapter(adapter);

        // Each population replaces the click listener, so it always matches the newest adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When viewing an event, move to the EventActivity screen for that event
                // Get the associated event object
                Event clickedItem = (Event) parent.getItemAtPosition(position);

                // Find the ID of the event that was clicked
                long eventID = clickedItem.getId();

                Log.d("UpcomingEventsTab", "Clicked on event item: " + clickedItem.getName());

                Intent intent = new Intent(view.getContext(), EventActivity.class);
                // The database ID from the Event is sent, not the row position.
                intent.putExtra("eventID", eventID);
                startActivity(intent);
            }
        });
    }
}
