package bralalin.gifttracker.view;

import android.content.Context;
import android.util.Log;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Holds an amount as separate pound and pence ints. Pence is never normalised, so 150 pence stays
 * 150 rather than becoming 1 pound 50.
 */
public class Price {

    int pounds;
    int pence;

    /*
        Constructor to create a price object from pounds and pennies
     */
    public Price(int pounds, int pence){
        this.pounds = pounds;
        this.pence = pence;
        Log.d("Price", "New price object created - pounds: " + pounds + ", pence: " + pence);
    }

    /*
        Constructor to create a price object from a string. Strips all characters besides numbers and
        a decimal point.
        If a comma is entered, its position is ignored and it is treated as an invisible character.
     */
    public Price(String input) {
        // Clear all characters except digits and the decimal point
        input = input.replaceAll("[^0-9.]", "");

        // Find position of the decimal point - if pennies have been entered
        int decimal = input.indexOf(".");
        // Needs a digit before any point and at most one point. Inputs like ".5", "." or "1.2.3"
        // give Integer.parseInt an empty or non-digit string and throw NumberFormatException, as
        // do pounds above Integer.MAX_VALUE. Minus signs are stripped, so the result is never
        // negative.
        int length = input.length();
        int pounds, pennies;

        // Examples: "" gives 0.00, "12." gives 12.00, "4.5" gives 4.50, and "1,234.567" gives
        // 1234.56. Extra decimal digits are cut off, not rounded.
        if (length == 0){
            pounds = 0;
            pennies = 0;
        } else if (decimal == -1){
            // If there is no decimal number, return the entire number as pounds
            pounds = Integer.parseInt(input);
            pennies = 0;
        } else if (decimal + 1 == length){
            // If a dot has been inputted but no pennies, return just the pounds
            input = input.substring(0, input.length() - 1);
            pounds = Integer.parseInt(input);
            pennies = 0;
        } else if (decimal + 2 == length){
            // If only one digit of pennies entered,
            // e.g. entered 4.5 instead of 4.50, store 50 in pennies
            pounds = Integer.parseInt(input.substring(0, decimal));
            pennies = Integer.parseInt(input.substring(decimal + 1)) * 10;
        } else {
            /*
            Else process input string as normal - only the first two digits will be retained
            after the decimal point e.g. 2.0105 will be 2:01
             */
            pounds = Integer.parseInt(input.substring(0, decimal));
            if (decimal + 3 == length) {
                pennies = Integer.parseInt(input.substring(decimal + 1));
            } else {
                pennies = Integer.parseInt(input.substring(decimal + 1, decimal + 3));
            }
        }

        this.pounds = pounds;
        this.pence = pennies;
        Log.d("Price", "Pounds: " + pounds + ", Pennies: " + pennies);
    }

    /*
        Return the total price in pounds - excess pennies amount rolls over into pounds calculation
     */
    private double total(){
        // Example: 2 pounds and 150 pence gives 3.5.
        double totalPrice = (double) pence / 100;
        totalPrice += pounds;
        return totalPrice;
    }

    /*
        Return the price as a string formatted as currency according to user's locale region /
        country, with or without pence
     */
    public String formatPrice(Context callingContext, boolean displayPence){
        // Pence are shown only when requested and non-zero, so 5 pounds prints without decimals.
        if (displayPence && pence != 0){
            displayPence = true;
        } else {
            displayPence = false;
        }
        String formattedPrice = SettingsHelper.formatCurrencyWithPence(callingContext, total(), displayPence);
        Log.d("Price", "Show pennies: " + displayPence + " - Formatted price: " + formattedPrice);
        return formattedPrice;
    }

    /*
        Return the price as a string formatted in the default locale's currency, using UK number
        formatting
     */
    public String formatCurrency(Context callingContext) {
        // The currency comes from the default locale, but symbol placement and separators follow
        // Locale.UK.
        Currency currency = NumberFormat.getCurrencyInstance().getCurrency();
        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(Locale.UK);
        currencyInstance.setCurrency(currency);
        // if the number is an integer with no decimals, don't display the .00
        int decimals;
        if (pence == 0){
            decimals = 0;
        } else {
            decimals = 2;
        }
        // Setting both limits to the same value fixes the output at exactly 0 or 2 decimals.
        currencyInstance.setMaximumFractionDigits(decimals);
        currencyInstance.setMinimumFractionDigits(decimals);
        return currencyInstance.format(total());
    }

    public int getPence() {
        return pence;
    }

    public int getPounds() {
        return pounds;
    }

    public boolean isZero(){
        if (this.pounds == 0 && this.pence == 0){
            return true;
        } else {
            return false;
        }
    }
}
