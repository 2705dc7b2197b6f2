/*
 * Robolectric tests for IAB consent handling: VendorConsent.Builder encodes a consent string, and
 * GdprConsentSettings.saveIABConfig writes it, with its parsed bit strings, to the default
 * SharedPreferences. Each consent string is checked by decoding it with the IAB TCF decoder.
 */
package com.xi.utils.gdpr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.iabtcf.decoder.TCString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GdprConsentSettingsTest {

    /** Built as the ad handler builds it from a vendor list. */
    private static VendorConsent.Builder consent(boolean defaultConsent) {
        // Fixed fields shared by both tests (purposes 1 and 3, vendor ids 1 to 5, vendor list 7,
        // language "en"); only the default consent varies.
        return new VendorConsent.Builder()
                .withVersion(1)
                .withConsentRecordCreatedOn(new Date())
                .withConsentRecordLastUpdatedOn(new Date())
                .withCmpID(0)
                .withCmpVersion(1)
                .withConsentScreenID(1)
                .withConsentLanguage("en")
                .withVendorListVersion(7)
                .withAllowedPurposes(Arrays.asList(1, 3))
                .withMaxVendorId(5)
                .withVendorEncodingType(1)
                .withDefaultConsent(defaultConsent);
    }

    @Test
    public void saveIABConfigWritesTheKeysAndAConsentStringThatDecodesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VendorConsent consent = consent(true).withRangeEntries(Collections.<VendorConsent.RangeEntry>emptyList()).build();

        GdprConsentSettings.saveIABConfig(activity, true, 5, consent, true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("IABConsent_CMPPresent", false));
        assertEquals("1", prefs.getString("IABConsent_SubjectToGDPR", null));
        // One digit per purpose from 1 to 5, so allowed purposes 1 and 3 give "10100". With
        // default consent and no ranges, all five vendors read 1.
        assertEquals("10100", prefs.getString("IABConsent_ParsedPurposeConsents", null));
        assertEquals("11111", prefs.getString("IABConsent_ParsedVendorConsents", null));
        String consentString = prefs.getString("IABConsent_ConsentString", null);
        // getConsentString returns the string that was saved, so saveIABConfig also keeps it in
        // GdprConsentSettings.
        assertEquals(GdprConsentSettings.getConsentString(), consentString);
        TCString decoded = TCString.decode(consentString);
        assertEquals(1, decoded.getVersion());
        assertEquals(7, decoded.getVendorListVersion());
        // The "en" set above decodes as "EN".
        assertEquals("EN", decoded.getConsentLanguage());
        assertEquals("{1, 3}", decoded.getPurposesConsent().toString());
        assertEquals("{1, 2, 3, 4, 5}", decoded.getVendorConsent().toString());
    }

    @Test
    public void rangeEntriesTurnTheDefaultConsentAround() {
        // A range entry flips the default for its vendors. With default true, vendors 2 to 3 are
        // left out, giving {1, 4, 5}; with default false, only 2 and 3 consent.
        String withDefault = consent(true).withRangeEntries(Arrays.asList(new VendorConsent.RangeEntry(2, 3))).build().getConsentString();
        String withoutDefault = consent(false).withRangeEntries(Arrays.asList(new VendorConsent.RangeEntry(2, 3))).build().getConsentString();

        assertEquals("{1, 4, 5}", TCString.decode(withDefault).getVendorConsent().toString());
        assertEquals("{2, 3}", TCString.decode(withoutDefault).getVendorConsent().toString());
    }
}
