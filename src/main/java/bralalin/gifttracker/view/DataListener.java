/*
 * Callback pair for telling a listener that data was loaded or cleared.
 */
package bralalin.gifttracker.view;

public interface DataListener {
    void onDataLoaded();
    void onDataCleared();
}
