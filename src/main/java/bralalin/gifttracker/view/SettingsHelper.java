/*
 * Wraps the app's default shared preferences for the PIN lock, PIN hint, Amazon store, country
 * code, app version and first-run flag, and formats currency and dates for the device locale. The
 * locale, currency format and date format are cached in static fields on first use and then shared
 * by all callers. initCountry picks a store from the locale, and migrateAmazonStoreLink clears the
 * old store value once, marks the migration done, then calls initCountry. getAmazonStoreUrl throws
 * MissingStoreException while no store is saved.
 */
package bralalin.gifttracker.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bralalin.gifttracker.util.CountryData;

public class SettingsHelper {

    /**
     * Built on the first call from the cached locale and then reused; each formatCurrency call
     * resets its fraction digits before formatting.
     */
    private static NumberFormat currencyFormat;
    private static Locale locale;
    private static DateFormat dateFormat;
    /**
     * Fixed year-month-day pattern, unlike dateFormat, which follows the device locale.
     */
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static void clearAmazonStore(Context context){
        Log.d("Settings", "Clearing Amazon store preference");

        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        // Removing the key, rather than writing a value, makes getAmazonStoreUrl fall back to its
        // empty default and throw.
        editor.remove("amazon_store");
        editor.apply();
    }

    public static void clearPinHint(Context context){
        // Remove the hint from storage
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        // The hint and its flag are written through two editors, each applied on its own;
        // isPinHintSet reads only the flag.
        editor.putString("PIN_hint", "");
        editor.apply();

        // Mark the hint as not set
        editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("PIN_hint_set", false);
        editor.apply();
    }

    public static void disablePinLock(Context context) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("PIN_lock", false);
        // commit writes to disk before returning, unlike the apply calls used for most other
        // preferences here.
        editor.commit();
    }

    public static String formatCurrency(Context context, double value, int precision) {
        if (currencyFormat == null) {
            currencyFormat = NumberFormat.getCurrencyInstance(getLocale(context));
        }
        // Fraction digits are set on every call because the format object is shared; precision 2
        // shows 4.5 as 4.50, and precision 0 rounds it to 4 under NumberFormat's default half-even
        // rounding.
        currencyFormat.setMaximumFractionDigits(precision);
        currencyFormat.setMinimumFractionDigits(precision);
        return currencyFormat.format(value);
    }

    public static String formatCurrencyWithPence(Context context, double value, boolean showPence) {
        // Pence are shown only when showPence is true; false gives whole units, so 12.99 becomes
        // 13.
        int precision = showPence ? 2 : 0;

        return formatCurrency(context, value, precision);
    }

    public static String formatDate(Context context, Date date){
        if (dateFormat == null) {
            // Short style in the locale cached by getLocale, built once and reused.
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale(context));
        }
        return dateFormat.format(date);
    }

    public static String getAmazonStoreUrl(Context context) throws MissingStoreException {
        SharedPreferences sharedPreferences;
        // Retrieve the result from shared preferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storeId = sharedPreferences.getString("amazon_store", "");

        // An empty string covers both a missing key and an empty stored value; any other value is
        // looked up as a key of CountryData's search URL map.
        if (storeId.equals("")) {
            throw new MissingStoreException();
        } else {
            String url = String.valueOf(CountryData.getSearchUrls().get(storeId));
            Log.d("Settings", "Returning url for country code " + storeId + ": " + url);
            return url;
        }
    }

    public static String formatIsoDate(Date date) {
        return isoDateFormat.format(date);
    }

    private static Locale getLocale(Context context) {
        if (locale == null) {
            int platformVersion = Build.VERSION.SDK_INT;
            Configuration config = context.getResources().getConfiguration();
            // Android N and later keep a list of locales and the first one is used; older versions
            // have only config.locale. The result is cached, so the first context passed decides
            // it.
            locale = platformVersion >= Build.VERSION_CODES.N
                    ? config.getLocales().get(0)
                    : config.locale;
        }
        return locale;
    }

    public static String getPinHint(Context context){
        // Get the PIN hint from shared preferences
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Empty string when no hint has been stored, or after clearPinHint.
        return preference.getString("PIN_hint", "");
    }

    public static boolean isPinHintSet(Context context){
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("PIN_hint_set", false);
    }

    public static boolean isPinLockEnabled(Context context){
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("PIN_lock", false);
    }

    public static String getPinNumber(Context context){
        // Get the PIN number from shared preferences
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Empty string when no PIN has been stored.
        return preference.getString("PIN_number", "");
    }

    /*
        Check if the version number already matches the version currently being run -
        If it matches, no change has been made to app since user last opened it. It not, they must
        have upgraded the app.
        Returns a boolean value to indicate whether the user has updated to the latest version of
        the app since last running it.
     */
    public static boolean checkAppUpdated(Context appContext, String currentVersion){
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The default "0" means a first install also counts as updated: with nothing stored, any
        // currentVersion other than "0" gives true and is saved, so the next call with the same
        // version returns false.
        String storedVersion = preferences.getString("version", "0");
        boolean updated = !currentVersion.equals(storedVersion);

        if (updated) {
            Log.d("Settings", "Setting version to " + currentVersion + " (String)");
            editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            editor.putString("version", currentVersion);
            editor.apply();
        }

        Log.d("Settings", "Last used version: " + storedVersion);
        Log.d("Settings", "Current version: " +currentVersion);
        Log.d("Settings", "App updated: " + updated);
        return updated;
    }

    public static void setAmazonStore(Context context, final String countryCode) {
        Log.d("Settings", "Setting default Amazon store to " + countryCode);
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putString("amazon_store", countryCode);
        editor.apply();
    }

    public static void setPinHint(Context context, String hint){
        // Store the PIN hint in shared preferences
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putString("PIN_hint", hint);
        editor.apply();

        // Mark the hint as set
        editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("PIN_hint_set", true);
        editor.apply();
    }

    public static void setIntPreference(Context context, String key, int value) {
        Log.d("Settings", "Setting "+ key + " to " + value + " (int)");
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void saveCountryCode(Context context, Locale locale) {

        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        // Saves only the country part of the locale, such as "GB", which is empty when the locale
        // has no country.
        editor.putString("country_code", locale.getCountry());
        editor.apply();
    }

    public static void enablePinLock(Context context, String PIN) {
        // Enable the PIN lock
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        // The lock flag is committed before the PIN itself, each with its own synchronous commit.
        editor.putBoolean("PIN_lock", true);
        editor.commit();

        // Store the PIN number code in shared preferences
        editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putString("PIN_number", PIN);
        editor.commit();
    }

    public static void markFirstTimeOpened(Context context) {
        setIntPreference(context, "firstTimeOpeningApp", 1);
    }

    private static void setStoreFromLocale(Context context, Locale locale) {
        // For "GB" the substring starts at max(0, 0) = 0 and keeps all of it; for a three-letter
        // "ABC" it starts at 1, giving "BC"; an empty country stays empty.
        String iso2Country = locale.getCountry();
        // Use the last two characters of the country code, or all of a shorter one
        String countryCode = iso2Country.substring(Math.max(0, iso2Country.length() - 2));

        // Check whether the country code exists in the map of search URLs
        if (CountryData.getSearchUrls().containsKey(countryCode)) {
            // When the code isn't a key of the map, no store is written and any saved one is left
            // as it is.
            setAmazonStore(context, countryCode);
        }
    }

    public static void initCountry(Context context) {
        Locale currentLocale = getLocale(context);
        Log.d("Settings", "Country: " + currentLocale);
        saveCountryCode(context, currentLocale);
        setStoreFromLocale(context, currentLocale);
    }

    public static void migrateAmazonStoreLink(Context context) {
        boolean alreadyMigrated = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("hasNewLinkFormat", false);

        // This flag makes the migration run once; later calls return here without touching the
        // saved store.
        if (alreadyMigrated) {
            Log.d("Settings", "User has already been updated to v2.2");
            return;
        }

        Log.d("Settings", "Updating Amazon store shared preference to v2.2");

        // The old value is removed first, so if the locale has no matching store the user ends up
        // with none and getAmazonStoreUrl throws until one is set.
        clearAmazonStore(context);

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        // Set before initCountry, so the flag is written even if choosing a store from the locale
        // saves nothing.
        editor.putBoolean("hasNewLinkFormat", true);
        editor.apply();

        initCountry(context);
    }
}
