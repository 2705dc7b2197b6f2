/*
 * Saves a GDPR consent result into the app's default shared preferences under IAB consent keys,
 * and keeps the consent string and a loaded flag in static fields. saveIABConfig turns a
 * VendorConsent into one '0'/'1' character per purpose and one per vendor bitfield entry, then
 * writes these in one edit. The static fields live only for the process and are not persisted.
 */
package com.xi.ad.utils.gdpr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

public class GdprConsentSettings {
    public static final String VENDOR_LIST_URL = "https://vendorlist.consensu.org/vendorlist.json";
    public static final String GDPR_PREF = "adPreferences";
    private static final String TAG = "GDPRSettings";
    private static final String IABConsent_CMPPresent = "IABConsent_CMPPresent";
    private static final String IABConsent_SubjectToGDPR = "IABConsent_SubjectToGDPR";
    private static final String IABConsent_ConsentString = "IABConsent_ConsentString";
    private static final String IABConsent_ParsedPurposeConsents = "IABConsent_ParsedPurposeConsents";
    private static final String IABConsent_ParsedVendorConsents = "IABConsent_ParsedVendorConsents";
    /**
     * Becomes true only through setJsonLoaded; nothing here resets it.
     */
    private static boolean sJsonLoaded = false;
    /**
     * Stays null until saveIABConfig first runs.
     */
    private static String sConsentString = null;

    public static void saveIABConfig(Activity activity, boolean subjectToGDPR, int json_purpose_size, VendorConsent vendorConsent) {
        sConsentString = vendorConsent.getConsentString();

        final char[] purposeStringArr = new char[json_purpose_size];

        for (int i = 0; i < purposeStringArr.length; i++) {
            purposeStringArr[i] = '0';
        }

        // Purpose ids are 1-based: with size 5 and allowed {1,3}, indexes 0 and 2 are set, giving
        // "10100". An id below 1 or above json_purpose_size throws ArrayIndexOutOfBoundsException.
        for (Integer val : vendorConsent.getAllowedPurposes()) {
            purposeStringArr[val - 1] = '1';
        }

        List<Boolean> bitFields = vendorConsent.getBitfield();
        final char[] vendorStringArr = new char[bitFields.size()];
        // Entries keep their order, so a bitfield of [true,false,true] becomes "101".
        for (int i = 0; i < bitFields.size(); i++) {
            vendorStringArr[i] = bitFields.get(i) ? '1' : '0';
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        // All values are stored as strings, except the CMP-present flag, which is a boolean.
        preferencesEditor.putBoolean(IABConsent_CMPPresent, true);
        preferencesEditor.putString(IABConsent_SubjectToGDPR, subjectToGDPR ? "1" : "0");
        preferencesEditor.putString(IABConsent_ConsentString, vendorConsent.getConsentString());
        preferencesEditor.putString(IABConsent_ParsedPurposeConsents, String.copyValueOf(purposeStringArr));
        preferencesEditor.putString(IABConsent_ParsedVendorConsents, String.copyValueOf(vendorStringArr));
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferencesEditor.apply();
    }

    public static void setJsonLoaded() {
        sJsonLoaded = true;
    }

    public static boolean isJsonLoaded() {
        return sJsonLoaded;
    }

    public static String getConsentString() {
        return sConsentString;
    }
}
