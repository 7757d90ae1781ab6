package bralalin.gifttracker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import bralalin.gifttracker.util.ImageHelper;

/**
 * Lists the recipients of one event, one row each: name and picture or initials. A tap on a row
 * is handled by the list's item click listener.
 */
public class RecipientListAdapter extends ArrayAdapter<Recipient> {

    private Context context;
    private int layoutResId;
    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView nameView;
        AppCompatImageView recipientImageView;
        TextView recipientImageInitialsView;
    }

    public RecipientListAdapter(Context context, int resource, ArrayList<Recipient> recipients, boolean archived, Activity activity) {
        super(context, resource, recipients);
        this.context = context;
        this.layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflate the layout resource
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResId, parent, false);

            // Find the views in the layout
            holder.nameView = (TextView) view.findViewById(R.id.txt_recipient_name);
            holder.recipientImageView = (AppCompatImageView) view.findViewById(R.id.recipient_image);
            holder.recipientImageInitialsView = (TextView) view.findViewById(R.id.recipient_image_initials);

            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Get the current recipient object
        Recipient recipient = getItem(position);
        holder.nameView.setText(recipient.getName());

        ImageHelper.setRecipientImage(getContext(), recipient, holder.recipientImageView, holder.recipientImageInitialsView);

        return view;
    }
}
