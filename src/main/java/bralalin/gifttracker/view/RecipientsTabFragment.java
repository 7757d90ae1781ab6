/*
 * List tab showing the recipients of one event, whose id comes from the fragment arguments. On
 * resume it loads the event once, takes the list view from the activity and refills the list from
 * RecipientDatabase, showing an empty-state panel when no rows come back. Each row is a Recipient
 * drawn by RecipientListAdapter; tapping one opens RecipientActivity with the recipient id and the
 * event's archived flag, and the empty-state button opens AddEditRecipient for this event.
 */
package bralalin.gifttracker.view;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientListAdapter;

public class RecipientsTabFragment extends BaseContentListFragment {
    /**
     * Null until onResume first loads it; populateList and openAddRecipient both read it.
     */
    private Event event;
    private LinearLayout emptyView;

    /**
     * Passes the current event's id to AddEditRecipient as the eventID extra.
     */
    private void openAddRecipient(View view) {
        Intent newRecipient = new Intent(this.getContext(), AddEditRecipient.class);
        newRecipient.putExtra("eventID", event.getId());
        startActivity(newRecipient);
    }



    /**
     * The event is looked up after super.onResume has reopened the databases, because the lookup
     * needs eventDatabase. It is fetched once and reused on later calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if(event == null) {
                long id = getArguments().getLong("eventID");
                event = eventDatabase.getEvent(id);
            }
            // Looked up again from the activity's layout on each resume, replacing the ListView
            // stored by onCreateView.
            listView = (ListView) getActivity().findViewById(R.id.listview);
            populateList();
        } catch (Exception e) {
            Log.d("UpcomingEventsTab", "Unable to resume activity. Uusally due to eventDatabase not loading because invalid context (superclass)?");
        }
    }

    @Override
    public void setUpEmptyView(View view) {
        emptyView = (LinearLayout) view.findViewById(R.id.linear_layout_empty_view);
        TextView emptyTitle = (TextView) view.findViewById(R.id.txt_empty_view_title);
        // The layout's add-event button is reused as the add-recipient button by giving it new
        // text and a new click handler.
        Button btnAddNewEvent = (MaterialButton) view.findViewById(R.id.btn_empty_view_add_event);
        emptyTitle.setText(R.string.no_recipients_for_this_event);
        btnAddNewEvent.setText(R.string.add_a_recipient);
        btnAddNewEvent.setOnClickListener(v -> openAddRecipient(v));
    }

    //Define visibility of empty view
    public void setEmptyViewVisible(boolean isVisible) {
        if(isVisible) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void populateList() {
        Log.d("UpcomingEventsTab","Populating ListView");
        // Columns are read by position: 0 id, 2 name, 3 budget, 4 target gift count, 5 photo;
        // column 1 is not read.
        Cursor res = recipientDatabase.getRecipientsInList(event.getId());
        ArrayList<Recipient> listContent = new ArrayList<>();
        while (res.moveToNext()) {
            int id = res.getInt(0);
            String name = res.getString(2);
            int budget = res.getInt(3);
            int targetGiftCount = res.getInt(4);
            byte[] photo = res.getBlob(5);
            Recipient recipient = new Recipient (id, name, budget, targetGiftCount, 0 ,0);
            // eventId is taken from the loaded event rather than from the cursor.
            recipient.eventId = this.event.getId();
            recipient.setPhoto(photo);
            listContent.add(recipient);
        }
        res.close();
        //Show/hide empty view
        if (listContent.size() == 0) {
            setEmptyViewVisible(true);
        }
        else {
            setEmptyViewVisible(false);
        }

        // A new adapter, given the event's archived flag, is built on every refill, and the click
        // listener is set again each time.
        RecipientListAdapter adapter = new RecipientListAdapter(this.getContext(), R.layout.list_recipients, listContent, event.isArchived(), getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                // getItemAtPosition returns the adapter's Recipient for that row, so the intent
                // carries its database id.
                Recipient clickedItem = (Recipient) parent.getItemAtPosition(pos);
                long itemID = clickedItem.getId();
                Log.d("UpcomingEventsTab", "Clicked on event item: " + clickedItem.getName() + ". ID: " + itemID);

                Intent intent = new Intent(view.getContext(), RecipientActivity.class);
                intent.putExtra("recipientID", itemID);
                intent.putExtra("archived", event.isArchived());
                startActivity(intent);
            }
        });
    }
}
