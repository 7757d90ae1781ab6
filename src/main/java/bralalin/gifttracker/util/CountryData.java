/*
 * Provides the eight supported countries as two-letter codes, localized display names, a
 * name-to-code map and a code-to-search-URL map. getCountryCodes and getCountryNames are parallel
 * arrays, so index i of one matches index i of the other. A picker can show the names, map the
 * chosen name back to its code, then take that code's URL and append the search words.
 */
package bralalin.gifttracker.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import bralalin.gifttracker.R;

public class CountryData {
    /**
     * Adding a country means adding it at the same index in getCountryNames and as an entry in
     * both maps.
     */
    public static String[] getCountryCodes() {
        return new String[]{"AU", "CA", "DE", "ES", "FR", "IT", "GB", "US"};
    }

    public static String[] getCountryNames(Context context) {
        return new String[]{context.getString(R.string.australia), context.getString(R.string.canada),
                context.getString(R.string.germany), context.getString(R.string.spain), context.getString(R.string.france),
                context.getString(R.string.italy), context.getString(R.string.united_kingdom), context.getString(R.string.united_states)};
    }

    /**
     * Keys are localized strings, so lookups must use names from getCountryNames under the same
     * locale, and values are the codes. If two names resolved to the same text, the later put
     * would replace the earlier one.
     */
    public static Map getCountryCodesByName(Context context) {
        Map codesByCountry = new HashMap();
        codesByCountry.put(context.getString(R.string.australia), "AU");
        codesByCountry.put(context.getString(R.string.canada), "CA");
        codesByCountry.put(context.getString(R.string.germany), "DE");
        codesByCountry.put(context.getString(R.string.spain), "ES");
        codesByCountry.put(context.getString(R.string.france), "FR");
        codesByCountry.put(context.getString(R.string.italy), "IT");
        codesByCountry.put(context.getString(R.string.united_kingdom), "GB");
        codesByCountry.put(context.getString(R.string.united_states), "US");
        return codesByCountry;
    }

    /**
     * Each URL ends in keywords=, so a caller appends the search term to it. The keys match
     * getCountryCodes.
     */
    public static Map getSearchUrls() {
        Map<String, String> searchUrls = new HashMap<>();
        // Australia
        searchUrls.put("AU", "https://www.amazon.com.au/gp/search?ie=UTF8&tag=ASSOCIATE_TAG-22&linkCode=ur2&linkId=LINK_ID&camp=247&creative=1211&index=aps&keywords=");
        // Canada
        searchUrls.put("CA", "https://www.amazon.ca/gp/search?ie=UTF8&tag=ASSOCIATE_TAG-20&linkCode=ur2&linkId=LINK_ID&camp=15121&creative=330641&index=aps&keywords=");
        // Germany
        searchUrls.put("DE", "https://www.amazon.de/gp/search?ie=UTF8&tag=ASSOCIATE_TAG-21&linkCode=ur2&linkId=LINK_ID&camp=1638&creative=6742&index=aps&keywords=");
        // Spain
        searchUrls.put("ES", "https://www.amazon.es/gp/search?ie=UTF8&tag=ASSOCIATE_TAG-21&linkCode=ur2&linkId=LINK_ID&camp=3638&creative=24630&index=aps&keywords=");
        // France
        searchUrls.put("FR", "https://www.amazon.fr/gp/search?ie=UTF8&tag=ASSOCIATE_TAG-21&linkCode=ur2&linkId=LINK_ID&camp=1642&creative=6746&index=aps&keywords=");
        // Italy
        searchUrls.put("IT", "https://www.amazon.it/gp/search?ie=UTF8&tag=ASSOCIATE_TAG-21&linkCode=ur2&linkId=LINK_ID&camp=3414&creative=21718&index=aps&keywords=");
        // UK
        searchUrls.put("GB", "https://www.amazon.co.uk/gp/search?ie=UTF8&tag=ASSOCIATE_TAG-21&linkCode=ur2&linkId=LINK_ID&camp=1634&creative=6738&index=aps&keywords=");
        // US
        searchUrls.put("US", "https://www.amazon.com/gp/search?ie=UTF8&tag=ASSOCIATE_TAG-20&linkCode=ur2&linkId=LINK_ID&camp=1789&creative=9325&index=aps&keywords=");
        return searchUrls;
    }
}
