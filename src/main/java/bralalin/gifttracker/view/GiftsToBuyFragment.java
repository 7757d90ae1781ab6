/*
 * Shows a list of gifts still to buy. The list is built when the view is created and reloaded on
 * every resume. onResume reads the optional "recipientID" and "eventID" arguments and picks among
 * three loaders. Each loader fetches gifts from GiftDatabase, sets the empty-state message, may
 * rewrite gift notes with names, and hands the list to populateList. populateList toggles the
 * empty view and installs an adapter whose click listener opens AddEditGift or EventActivity. The
 * views and repositories are created in onCreateView, so the loaders depend on it having run
 * first.
 */
package bralalin.gifttracker.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.Gift;
import bralalin.gifttracker.GiftDatabase;
import bralalin.gifttracker.GiftListAdapter;
import bralalin.gifttracker.R;
import bralalin.gifttracker.RecipientDatabase;

public class GiftsToBuyFragment extends Fragment {

    private ListView giftListView;
    private LinearLayout emptyView;
    /**
     * Each loader replaces this before calling populateList, so setEmptyVisible shows the message
     * for the current mode.
     */
    private String emptyMessage = "";
    private RecipientDatabase recipientRepository;
    private EventRepository eventRepository;
    private GiftDatabase giftRepository;

    /**
     * Hides the empty view's add-event button because this list offers no add action; the title
     * set here is set again by setEmptyVisible on every load.
     */
    private void initEmptyView(View view) {
        emptyView = (LinearLayout) view.findViewById(R.id.linear_layout_empty_view);
        TextView emptyTextView = (TextView) view.findViewById(R.id.txt_empty_view_title);
        MaterialButton emptyButton = (MaterialButton) view.findViewById(R.id.btn_empty_view_add_event);

        emptyTextView.setText(emptyMessage);
        emptyButton.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ToBuyFragment", "Creating fragment");
        // Matches the default message that loadAllGifts uses, so the empty view reads correctly
        // before any loader has run.
        emptyMessage = getContext().getString(R.string.no_gifts_left_to_buy);
        // Generate a new view from the content_list layout
        View fragmentView = inflater.inflate(R.layout.content_list, container, false);

        giftListView = (ListView) fragmentView.findViewById(R.id.listview);

        // The repositories are created once per view and reused by the loaders on every resume.
        recipientRepository = new RecipientDatabase(getContext());
        eventRepository = new EventRepository(getContext());
        giftRepository = new GiftDatabase(getContext());

        initEmptyView(fragmentView);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Boolean recipientPassed = false;
        Boolean eventPassed = false;
        // Check if a recipientID has been passed to the fragment
        try {
            // getLong with a default does not throw for a missing key, so this try only fails when
            // getArguments() returns null; recipientPassed then stays false.
            long recipientID = getArguments().getLong("recipientID", -1);
            if (recipientID >= 0) {
                loadGiftsForRecipient(recipientID);
            }
            Log.d("ToBuyFragment", "RecipientID " + recipientID +
                    " passed to fragment.");
            // Set whenever an arguments bundle exists, even when recipientID is -1 and nothing was
            // loaded.
            recipientPassed = true;
        } catch (Exception e) {
            Log.d("ToBuyFragment", "No recipientID passed to fragment.");
        }
        // Check if an eventID has been passed to the fragment
        try {
            long eventID = getArguments().getLong("eventID", -1);
            if (eventID >= 0) {
                // When both IDs are present, this runs after loadGiftsForRecipient, and its new
                // adapter replaces the recipient list.
                loadGiftsForEvent(eventID);
            }
            eventPassed = true;
        } catch (Exception e) {
            Log.d("ToBuyFragment", "No eventID passed to fragment.");
        }
        // Else get all gifts

        if ((recipientPassed==false) && (eventPassed==false)) {
            loadAllGifts();
        }
    }

    // Populate the view with list data (gifts)
    private void populateList(ArrayList<Gift> giftList) {
        Log.d("ToBuyFragment", "Populating ListView with " + giftList.size() + " gifts");

        if (giftList.size()==0) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
        // A fresh adapter is built on each call, so a later load replaces the earlier list rather
        // than adding to it.
        GiftListAdapter giftAdapter = new GiftListAdapter(getContext(),
                R.layout.list_gifts, giftList, false);
        giftListView.setAdapter(giftAdapter);

        // Set the itemClickListener and generate an intent to
        // AddEditGift, passing through the giftID and recipientID
        giftListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Use try and catch to check whether the click is from a Gift/Event
                        try {
                            Gift gift = (Gift) parent.getItemAtPosition(position);
                            long giftID = gift.getGiftId();
                            long recipientID = gift.getRecipientId();

                            Log.d("ToBuyFragment", "Clicked on Gift item: " + gift.getTitle());
                            Log.d("ToBuyFragment", "Recipient ID being passed to AddEditGift: " + recipientID);

                            // Set up the intent to open the gift when the item is clicked
                            Intent activity = new Intent(view.getContext(), AddEditGift.class);
                            activity.putExtra("giftID", giftID);
                            // The recipientID is sent along with the giftID so that AddEditGift
                            // receives both values.
                            activity.putExtra("recipientID", recipientID);
                            Log.d("ToBuyFragment", "Gift ID: " + giftID + " passed to AddEditGift");

                            startActivity(activity);
                        } catch (Exception e) {
                            Event event = (Event) parent.getItemAtPosition(position);

                            // Set up the intent to open the event when the item is clicked
                            Intent activity = new Intent(view.getContext(), EventActivity.class);
                            activity.putExtra("eventID", event.getId());

                            startActivity(activity);
                        }
                    }
                }
        );
    }

    // This method is used to display or hide the empty List view
    private void setEmptyVisible(boolean visible) {
        int visibility;

        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        ((TextView) emptyView.findViewById(R.id.txt_empty_view_title)).setText(emptyMessage);
        emptyView.setVisibility(visibility);
    }

    public void loadAllGifts() {
        ArrayList<Gift> giftList = giftRepository.getToBuyUnarchived();

        emptyMessage = getString(R.string.no_gifts_left_to_buy);

        // Add Recipient and Event to Gift Note
        for (Gift gift : giftList) {
            String recipientEvent = recipientRepository.getRecipientName(gift.getRecipientId()) + " " +
                    "(" + eventRepository.getEventName(gift.getEventId()) + ")";
            if (gift.getNote().length() > 0) {
                recipientEvent += "\n" + gift.getNote();
            }
            gift.setNote(recipientEvent);
        }

        populateList(giftList);
    }

    public void loadGiftsForEvent(long eventID) {
        ArrayList<Gift> giftList = giftRepository.getToBuyForEvent(eventID);

        emptyMessage = getString(R.string.no_gifts_to_buy_for_event);

        // Add Recipient to Gift Note
        for (Gift gift : giftList) {
            String giftRecipient = recipientRepository.getRecipientName(gift.getRecipientId());
            if (gift.getNote().length() > 0) {
                giftRecipient += "\n" + gift.getNote();
            }
            gift.setNote(giftRecipient);
        }

        populateList(giftList);
    }

    public void loadGiftsForRecipient(long recipientID) {
        ArrayList<Gift> giftList = giftRepository.getToBuyForRecipientLog(recipientID);

        emptyMessage = getString(R.string.no_gifts_to_buy_for_recipient);

        // Unlike the other loaders, this one passes notes through unchanged.
        populateList(giftList);
    }
}
