/*
 * Checks GiftDatabase's money totals and counts, per recipient and per event, over a few stored
 * gifts. It also checks that list and lookup calls leave nothing reported by CursorLeaks.
 */
package bralalin.gifttracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bralalin.gifttracker.view.Price;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GiftDatabaseTest {

    private final GiftDatabase gifts = new GiftDatabase(RuntimeEnvironment.getApplication());

    // Stored as AddEditGift stores a new gift
    private void addGift(long recipientId, long eventId, String price, int status) {
        gifts.insertGift(new Gift(-1, recipientId, "Gift", new Price(price), status, "", eventId));
    }

    @Test
    public void totalsCarryPenceAndSplitBoughtFromToBuy() {
        // Recipient 1's to-buy total takes status 0 only: 12.50 + 3.75 = 16.25, with the pence
        // carrying into a pound. Its bought total takes statuses 1 and 2: 10.60 + 2.50 = 13.10.
        addGift(1, 10, "12.50", 0);
        addGift(1, 10, "3.75", 0);
        addGift(1, 10, "10.60", 1);
        addGift(1, 10, "2.50", 2);
        addGift(2, 10, "1.99", 1);
        addGift(3, 20, "100", 1);

        assertEquals(16.25, gifts.getTotalToBuyForRecipient(1), 0.001);
        assertEquals(13.10, gifts.getTotalBoughtForRecipient(1), 0.001);
        // Event 10 adds recipient 2's 1.99 to 13.10 for 15.09, and event 20's 100 is left out.
        // Recipient 2 has nothing at status 0, so its to-buy total is 0.
        assertEquals(15.09, gifts.getTotalBoughtForEvent(10), 0.001);
        assertEquals(0, gifts.getTotalToBuyForRecipient(2), 0.001);
        assertEquals(2, gifts.countToBuyForRecipient(1));
        assertEquals(2, gifts.countToBuyForEvent(10));
        assertEquals(4, gifts.countForRecipient(1));
        assertEquals(5, gifts.countForEvent(10));
    }

    @Test
    public void listsAndLookupsCloseTheirCursors() {
        long id = gifts.insertGift(new Gift(-1, 1, "Gift", new Price("5"), 0, "", 10));
        // The asserts run inside the block handed to CursorLeaks.of, whose result must be the
        // empty listing "[]".
        assertEquals("[]", CursorLeaks.of(() -> {
            assertEquals(1, gifts.getToBuyForEvent(10).size());
            assertEquals("Gift", gifts.getGift(id).getTitle());
        }));
    }
}
