/*
 * Builds small HTML fragments, bold lines wrapped in breaks and trailing breaks, and turns the
 * finished string into Spanned text for display.
 */
package bralalin.gifttracker.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static String bold(String text) {
        return "<br><b>" + text + "</b><br>";
    }

    public static String appendLineBreak(String input) {
        return input + "<br>";
    }

    public static Spanned toSpanned(String description) {
        Spanned spannedDescription;
        // Before Android N only the single-argument fromHtml exists, and it behaves like legacy
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedDescription = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedDescription = Html.fromHtml(description);
        }

        return spannedDescription;
    }
}
