package bralalin.gifttracker.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import bralalin.gifttracker.Gift;
import bralalin.gifttracker.GiftListAdapter;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;

/**
 * Lists the gifts for the recipient whose ID arrives in the fragment arguments under
 * "recipientID".
 */
public class RecipientGiftsFragment extends BaseContentListFragment {

    /*
        Current recipient object
     */
    private Recipient recipient;

    private LinearLayout emptyLayout;

    /**
     * Needs recipient to be loaded. Its recipient and event IDs go to AddEditGift so the new gift
     * belongs to them.
     */
    private void onAddGiftClick(View view) {
        Intent intent = new Intent(this.getContext(), AddEditGift.class);
        intent.putExtra("recipientID", recipient.id);
        intent.putExtra("eventID", recipient.getEventId());
        this.startActivity(intent);
    }

    /*
        The tab pager fragment passes a bundle at time of instantiation which contains the
        recipient id. The recipient is loaded here if it hasn't been already.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Loads the recipient only once. Bundle.getLong gives 0 if the key is missing. If loading
        // throws, recipient stays null and the next onResume call tries again.
        if (this.recipient == null) {
            Bundle bundle = this.getArguments();
            long recipID = bundle.getLong("recipientID");
            try {
                this.recipient = recipientDatabase.getRecipient(recipID);
                Log.d("RecipientGiftsFragment", "Recipient ID passed to list: " + recipID);
                // The list is first filled here, once the recipient exists.
                populateList();
            } catch (Exception e) {
                Log.d("RecipientGiftsFragment", "Unable to access recipDB. Probably invalid context if screen orientation changed. Should run again");
            }
        }
    }

    @Override
    public void setUpEmptyView(View view) {
        emptyLayout = view.findViewById(R.id.linear_layout_empty_view);
        TextView txtEmptyTitle = view.findViewById(R.id.txt_empty_view_title);
        MaterialButton addEventButton = view.findViewById(R.id.btn_empty_view_add_event);
        txtEmptyTitle.setText(R.string.no_gifts_for_this_recipient);
        addEventButton.setText(R.string.add_a_gift);
        addEventButton.setOnClickListener(
                view1 -> onAddGiftClick(view1)
        );
    }

    /**
     * Needs setUpEmptyView to have run first, because emptyLayout is null until then.
     */
    public void setEmptyVisible(boolean visible) {
        emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires recipient to be loaded; while it is null, recipient.id throws NullPointerException.
     */
    @Override
    public void populateList() {
        Log.d("RecipientGiftsFragment", "Populating ListView");

        ArrayList<Gift> listData = giftDatabase.getGiftsForRecipient(recipient.id);

        // When the recipient has no gifts the empty view with its add-gift button is shown. The
        // adapter is still set, so old rows are cleared.
        if(listData.size() == 0){
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }

        // Pass the list of gift objects to the array adapter
        GiftListAdapter adapter = new GiftListAdapter(this.getContext(), R.layout.list_gifts, listData, false);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When viewing/editing a gift, move to AddEditGift screen
                // Get the associated gift object
                Gift clickedItem = (Gift) parent.getItemAtPosition(position);

                // Find the ID of the gift that was clicked
                long giftID = clickedItem.getGiftId();

                Log.d("RecipientGiftsFragment", "Clicked on Gift item: " + clickedItem.getTitle());

                Intent intent = new Intent(view.getContext(), AddEditGift.class);
                // Unlike onAddGiftClick, this also passes the ID of the clicked gift along with
                // the recipient and event IDs.
                intent.putExtra("giftID", giftID);
                intent.putExtra("recipientID", recipient.id);
                intent.putExtra("eventID", recipient.eventId);
                Log.d("RecipientGiftsFragment", "Gift ID: " + giftID +" & recipID: " + recipient.id + " passed to AddEditGift");
                startActivity(intent);
            }
        });
    }
}
