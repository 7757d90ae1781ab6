/*
 * True only for exactly four characters that are all digits 0-9, e.g. "0427" but not "12a4".
 */
package bralalin.gifttracker.util;

public class CodeValidator {
    public static boolean isFourDigitCode(String codeEntered) {
        boolean validEntry;

        validEntry = (codeEntered.length() == 4 &&
                codeEntered.replaceAll("[^0-9]","").length() == 4);
        return validEntry;
    }
}
