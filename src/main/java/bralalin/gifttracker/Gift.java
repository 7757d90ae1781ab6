/*
 * Holds one gift: its own id, the ids of its recipient and event, and its title, price, status,
 * note and optional image bytes. Setters change those links in place, so a fetched gift can be
 * pointed at another recipient and event and inserted again.
 */
package bralalin.gifttracker;

import bralalin.gifttracker.view.Price;

public class Gift {

    private int budget;
    private long giftId;
    private String title;
    private Price price;
    private String note;
    private byte[] imageBytes;
    private Recipient recipient;
    int status;
    /**
     * These are the two links copyGifts in EventDatePassedDialog rewrites before inserting the
     * gift as a new row.
     */
    long recipientId;
    long eventId;
    /**
     * Creates a new Gift object
     */
    public Gift(long giftId, long recipientId, String title, Price price,
                int status, String note, long eventId) {
        // The constructor does not set budget, recipient or imageBytes, so they keep their
        // defaults of 0, null and null.
        this.giftId = giftId;
        this.recipientId = recipientId;
        this.title = title;
        this.price = price;
        this.status = status;
        this.note = note;
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * Gets Gift ID
     * @return - Gift ID
     */
    public long getGiftId() {
        return giftId;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    /**
     * Gets the Gift name
     * @return - the Gift name
     */
    public String getTitle() {
        return title ;
    }

    /**
     * Gets the Gift note
     * @return - the Gift note
     */
    public String getNote() {
        return note;
    }

    public Price getPrice() {
        return price;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public int getBudget() {
        return budget;
    }

    public int getStatus() {
        return status;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    // sets the gift ID
    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    // Empty image data is stored as null
    public void setImageBytes(byte[] imageBytes) {
        // Because an empty array is stored as null, getImageBytes returns either null or a
        // non-empty array, and callers need only a null check.
        if (imageBytes != null && imageBytes.length != 0) {
            this.imageBytes = imageBytes;
        } else {
            this.imageBytes = null;
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

}
