/*
 * Callbacks a list screen implements: build its empty view, then fill the list.
 */
package bralalin.gifttracker.view;

import android.view.View;

public interface ContentList {
    void setUpEmptyView(View view);
    void populateList();
}
