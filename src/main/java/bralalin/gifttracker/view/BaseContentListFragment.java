/*
 * Shared base for list fragments that fill a ListView from the app's databases. onCreateView keeps
 * the ListView in a package-visible field and hands the inflated view to the subclass's
 * setUpEmptyView. onResume then builds fresh EventRepository, RecipientDatabase and GiftDatabase
 * objects before calling the subclass's populateList, so populateList can use those fields
 * directly.
 */
package bralalin.gifttracker.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.GiftDatabase;
import bralalin.gifttracker.R;
import bralalin.gifttracker.RecipientDatabase;

/**
 * Base for list tabs: it inflates content_list, lets the subclass build its empty view, and
 * reopens the three databases and refills the list in onResume.
 */
public abstract class BaseContentListFragment extends Fragment implements ContentList {

    /**
     * Set in onAttach and returned by the getContext override, so the database constructors in
     * onResume receive the context this fragment was attached to.
     */
    private Context context;
    EventRepository eventDatabase;
    RecipientDatabase recipientDatabase;
    GiftDatabase giftDatabase;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_list, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        setUpEmptyView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            eventDatabase = new EventRepository(this.getContext());
            recipientDatabase = new RecipientDatabase(this.getContext());
            giftDatabase = new GiftDatabase(this.getContext());
            populateList();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ContextFragment","Could not access database / populate list");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
