package bralalin.gifttracker;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

/**
 * Used when no store is chosen: starts a web search for the query instead.
 */
public class FallbackSearch {

    public FallbackSearch(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        context.startActivity(intent);
    }
}
