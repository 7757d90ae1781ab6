/*
 * Builds each gift row of a list: its name, image, price, note, three status buttons, a menu and a
 * store search button. The context passed in must be an Activity that implements DataListener,
 * because it is cast to both types. A status button writes the new status to GiftDatabase,
 * recolours the buttons, tells the listener to clear and reload its data, and then updates the
 * in-memory gift. Rows are recycled through GiftViewHolder, so each getView call rebinds every
 * listener and every visible field for the current gift.
 */
package bralalin.gifttracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import bralalin.gifttracker.util.ImageHelper;
import bralalin.gifttracker.view.AddEditGift;
import bralalin.gifttracker.view.DataListener;
import bralalin.gifttracker.view.MissingStoreException;
import bralalin.gifttracker.view.SettingsHelper;

public class GiftListAdapter extends ArrayAdapter<Gift> {
	
	/**
	 * It is replaced on each getView call, and onStatusChanged uses whichever instance was created
	 * last.
	 */
	GiftDatabase db;
	
    private DataListener activity;
	private Context c;
    private final boolean showEvent;

    public GiftListAdapter(Context context, int selectedItem, ArrayList<Gift> listItems, boolean showEvent) {
        super(context, selectedItem, listItems);

		c = context;
        // Throws ClassCastException at construction if the context does not implement
        // DataListener.
        activity = (DataListener) c;
        this.showEvent = showEvent;

	}
	
	/**
	 * Setting a listener makes the image clickable, and this listener does nothing when tapped.
	 */
	private View.OnClickListener emptyClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        };
    }


	private View.OnClickListener menuClickListener(final Gift gift) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showGiftMenu(gift, v);
            }

        };
    }

    private DataListener getActivity() {
        return activity;
    }

    /**
     * Edit opens AddEditGift with the recipient, gift and event ids. Delete opens the code 10
     * confirmation in GiftDialogs, which removes the gift and then opens its recipient's screen.
     */
    private void showGiftMenu(final Gift gift, final View editIcon) {
        //creating a popup menu
        PopupMenu popup = new PopupMenu(c, editIcon);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_gift, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        Intent intent = new Intent(c, AddEditGift.class);
                        Log.d("GiftListAdaptor", "Editing gift " + gift.getGiftId() + " in event "+ gift.getEventId());
                        intent.putExtra("recipientID", gift.getRecipientId());
                        intent.putExtra("giftID", gift.getGiftId());
                        intent.putExtra("eventID", gift.getEventId());
                        c.startActivity(intent);
                        break;
                    case R.id.action_delete:
                        // 10: delete gift
                        GiftDialogs.showConfirmDialog((Activity) activity, 10, gift.getGiftId());

                        break;
                }
                return true;
            }
        });
        //displaying the popup
        popup.show();

    }

	/**
	 * The order is: save the status, recolour this row, offer feedback for bought (1) or wrapped
	 * (2), make the listener clear and reload, then set the status on the list item. itemIndex is
	 * the position captured when the listeners were bound.
	 */
	private void onStatusChanged(Gift gift, GiftViewHolder holder, int newStatusCode, int itemIndex) {
	    db.setGiftStatus(gift.getGiftId(), newStatusCode);
        holder.updateButtons(newStatusCode);

        if(newStatusCode == 1 || newStatusCode == 2) {
            FeedbackManager.getInstance(c).showFeedbackIfEligible((Activity) activity);
        }
        getActivity().onDataCleared();
        getActivity().onDataLoaded();
	    getItem(itemIndex).status = newStatusCode;
	}

    /**
     * Inflates a row and looks up its views only when there is no recycled view; otherwise the
     * holder stored in the view's tag is reused.
     */
    @Override
    public View getView(final int position,final View convertView,final ViewGroup parent) {
    	final GiftViewHolder holder;
        View rowView;
    	if (convertView == null) {
            holder = new GiftViewHolder();
            LayoutInflater inflater = LayoutInflater.from(c);
            rowView = inflater.inflate(R.layout.list_gifts, parent, false);
            holder.amazonButton = (Button) rowView.findViewById(R.id.btn_amazon);
            holder.ideaButton = (MaterialButton) rowView.findViewById(R.id.button_idea);
            holder.boughtButton = (MaterialButton) rowView.findViewById(R.id.button_bought);
            holder.wrappedButton = (MaterialButton) rowView.findViewById(R.id.button_wrapped);
            holder.menuIcon = (ImageView) rowView.findViewById(R.id.ic_menu);
            holder.giftImage = (AppCompatImageView) rowView.findViewById(R.id.image_gift);
            holder.nameText = (TextView) rowView.findViewById(R.id.txt_gift_name);
            holder.subtextText = (TextView) rowView.findViewById(R.id.txt_subtext);
            holder.priceText = (TextView) rowView.findViewById(R.id.txt_price);
            holder.toBuyInfoText = (TextView) rowView.findViewById(R.id.txt_to_buy_info);
            rowView.setTag(holder);
    	}
    	else {
            holder = (GiftViewHolder) convertView.getTag();
            rowView = convertView;
    	}
    	final Gift gift = getItem(position);

    	db = new GiftDatabase(c);

        // Listeners are rebound on every call, because a recycled holder may have shown a
        // different gift before.
        bindClickListeners(holder, gift, position);

        holder.updateButtons(gift.getStatus());
		holder.nameText.setText(gift.getTitle());

		// The image is hidden when loadGiftImage returns false, so a recycled row does not keep
		// the previous gift's picture.
		if (!ImageHelper.loadGiftImage(getContext(), gift, holder.giftImage)) {
            holder.giftImage.setVisibility(View.GONE);
		} else {

            holder.giftImage.setVisibility(View.VISIBLE);
            holder.giftImage.setOnClickListener(emptyClickListener());
        }

        // A zero price hides the price field instead of showing a zero amount.
        if (!gift.getPrice().isZero()) {
            holder.priceText.setText(gift.getPrice().formatPrice(c, true));
            holder.priceText.setVisibility(View.VISIBLE);
        } else {
            holder.priceText.setVisibility(View.GONE);
        }
        holder.menuIcon.setOnClickListener(menuClickListener(getItem(position)));

        // When showEvent is set, each row loads its recipient and event to say who and what the
        // gift is for. The day count is added only when getDaysUntil() is 0 or more. Example: 12
        // days gives the base text, then " - 12 " and the days_to_go string, and a closing ")" is
        // appended in every case.
        if (showEvent) {
            RecipientDatabase db = new RecipientDatabase(c);
            Recipient recipient = db.getRecipient(gift.recipientId);

            EventRepository eventRepo = new EventRepository(c);
            Event event = eventRepo.getEvent(gift.eventId);
            String info = String.format(c.getString(R.string.for_recip_event), recipient.getName(), event.getName());
            if (event.getDaysUntil() >= 0) {
                info = String.format("%s - %d %s", info, event.getDaysUntil(), c.getString(R.string.days_to_go));
            }
            info += ")";
            holder.toBuyInfoText.setText(info);
            holder.toBuyInfoText.setVisibility(View.VISIBLE);
        } else {
            holder.toBuyInfoText.setVisibility(View.GONE);
        }

        // getNote() must not be null. An empty note hides the subtext line.
        if (gift.getNote().equals("")) {
            holder.subtextText.setVisibility(View.GONE);
        } else {
            holder.subtextText.setText(gift.getNote());
            holder.subtextText.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * The three status buttons send codes 0, 1 and 2, and updateButtons uses the same codes for
     * highlighting.
     */
    void bindClickListeners(final GiftViewHolder holder, final Gift gift, final int position) {
        holder.ideaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatusChanged(gift, holder, 0, position);
            }
        });
        holder.boughtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatusChanged(gift, holder, 1, position);

            }
        });
        holder.wrappedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatusChanged(gift, holder, 2, position);

            }
        });
        holder.amazonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                try {
                    Activity parentActivity = (Activity) activity;
                    // The search URL is the configured store prefix followed by the URL-encoded
                    // title. Example: "Lego set" is appended as "Lego+set".
                    String URL = String.format("%s%s", SettingsHelper.getAmazonStoreUrl(parentActivity), URLEncoder.encode(gift.getTitle(), "UTF-8"));

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(URL));
                    parentActivity.startActivity(browserIntent);
                } catch (MissingStoreException e) {
                    new FallbackSearch(c, gift.getTitle());
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }); //End Amazon click listener
    }
	/**
	 * Holds the views of one row so a recycled row skips the findViewById lookups. It uses the
	 * adapter's context c for colours.
	 */
	class GiftViewHolder {

		Button amazonButton;
        MaterialButton ideaButton;
        MaterialButton boughtButton;
        MaterialButton wrappedButton;
        ImageView menuIcon;

		AppCompatImageView giftImage;
		TextView nameText;
        TextView subtextText;
		TextView priceText;
        TextView toBuyInfoText;

		/**
		 * All three buttons are reset first, so a recycled row never keeps an old highlight. Only
		 * the button matching status 0, 1 or 2 is then highlighted, and any other value leaves
		 * none highlighted.
		 */
		void updateButtons(int status) {
            unhighlightButton(ideaButton);
            unhighlightButton(boughtButton);
            unhighlightButton(wrappedButton);
		    if (status == 0) {
                highlightButton(ideaButton);
            }
            if (status == 1) {
                highlightButton(boughtButton);
            }
            if (status == 2) {
                highlightButton(wrappedButton);
            }
        }

        /**
         * A highlighted button has card-coloured text on a primary tint, and unhighlightButton
         * reverses this.
         */
        void highlightButton(MaterialButton button) {
            button.setTextColor(ContextCompat.getColor(c, R.color.card));
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(c, R.color.primary)));
        }

        void unhighlightButton(MaterialButton button) {
            button.setTextColor(ContextCompat.getColor(c, R.color.primaryDark));
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(c, R.color.card)));
        }
	
	}
	
	
}
