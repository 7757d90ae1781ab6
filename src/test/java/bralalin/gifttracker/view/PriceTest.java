/*
 * Checks how Price splits typed text into pounds and pence: empty text is zero, a trailing dot
 * adds no pence, one decimal digit counts as tens of pence, and a second dot throws
 * NumberFormatException.
 */
package bralalin.gifttracker.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {

    private static void assertPrice(String input, int pounds, int pence) {
        Price price = new Price(input);
        assertEquals(input, pounds, price.getPounds());
        assertEquals(input, pence, price.getPence());
    }

    @Test
    public void parsesTypedPrices() {
        assertPrice("", 0, 0);
        assertPrice("12", 12, 0);
        assertPrice("12.", 12, 0);
        assertPrice("4.5", 4, 50);
        // Currency letters, the sign and the comma are skipped, and the third decimal is cut, not
        // rounded: 1234 and 56.
        assertPrice("US$1,234.567", 1234, 56);
        assertThrows(NumberFormatException.class, () -> new Price("1.2.3"));
    }
}
