/*
 * Writes IAB consent values into the app's default shared preferences and keeps the latest consent
 * string and a loaded JSON config in static fields. saveIABConfig turns a VendorConsent into
 * '0'/'1' purpose and vendor strings and stores them with the GDPR flag. The static getters return
 * whatever the setters last stored.
 */
package com.xi.utils.gdpr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GdprConsentSettings {

    private static final String TAG = "GDPRSettings";

    public static final String GDPR_PREF = "adPreferences";

    public static final String VENDOR_LIST_URL = "https://vendorlist.consensu.org/vendorlist.json";

    private static final String IABConsent_CMPPresent = "IABConsent_CMPPresent";

    // GDPR state
    private static final String IABConsent_SubjectToGDPR = "IABConsent_SubjectToGDPR";

    // vendor and purposes consents
    private static final String IABConsent_ParsedPurposeConsents = "IABConsent_ParsedPurposeConsents";
    private static final String IABConsent_ParsedVendorConsents = "IABConsent_ParsedVendorConsents";

    // consent string
    private static final String IABConsent_ConsentString = "IABConsent_ConsentString";

    private static String sJsonConfig;

    private static boolean sJsonLoaded;

    private static String sConsentString;

    public static void saveIABConfig(Activity activity, boolean isSubjectToGdpr, int purposes, VendorConsent consent, boolean isConsented) {

        // Consent string
        sConsentString = consent.getConsentString();

        // Process purpose consents
        char[] charPurposeArray = new char[purposes];

        // Start with every purpose denied, so only the ids listed by the consent become '1'.
        for (int i = 0; i < charPurposeArray.length; i++) {
            charPurposeArray[i] = '0';
        }

        for(Integer purposeId : consent.getAllowedPurposes()) {

            int intPurposeId = purposeId;
            // Purpose ids are 1-based and must lie in 1..purposes, or the array index throws; e.g.
            // purposes 5 with allowed {1,3} gives "10100".
            charPurposeArray[intPurposeId-1] = '1';
        }

        // Process vendor consents
        int vendorCount = consent.getMaxVendorId();
        char[] allowedVendors = new char[vendorCount];

        // Every vendor position gets the same character from isConsented, e.g. max vendor id 4 and
        // true gives "1111".
        for (int i = 0; i < allowedVendors.length; i++) {

            if (isConsented) {

                allowedVendors[i] = '1';

            } else {

                allowedVendors[i] = '0';
            }
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean(IABConsent_CMPPresent, true);
        editor.putString(IABConsent_SubjectToGDPR, isSubjectToGdpr ? "1" : "0");
        editor.putString(IABConsent_ConsentString, consent.getConsentString());
        editor.putString(IABConsent_ParsedPurposeConsents, String.copyValueOf(charPurposeArray));
        editor.putString(IABConsent_ParsedVendorConsents, String.copyValueOf(allowedVendors));

        // apply saves asynchronously and reports no failure to the caller.
        editor.apply();
    }

    /**
     * The flag and the JSON are set together, but isJsonLoaded reads only the flag.
     */
    public static void setJsonLoaded(String json) {

        sJsonLoaded = true;

        sJsonConfig = json;
    }

    public static boolean isJsonLoaded() {

        return sJsonLoaded;
    }

    public static String getConsentString() {

        return sConsentString;
    }
}
