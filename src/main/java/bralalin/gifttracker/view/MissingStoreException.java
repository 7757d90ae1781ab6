package bralalin.gifttracker.view;

/*
    Thrown by getAmazonStoreUrl when no Amazon store has been saved in the preferences.
 */

public class MissingStoreException extends Exception {
}
