/*
 * Keeps IAB consent values in the app's default shared preferences, one key per value. Getters
 * give null, false or the unknown GDPR state when a key is absent, and setters write through the
 * prefs.set extension. The purpose and vendor checks read their stored strings as one character
 * per id, with id 1 at the first character.
 */
package com.xi.mediation.store

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.smaato.sdk.core.gdpr.SubjectToGdpr
import com.xi.mediation.utils.set
import timber.log.Timber

private const val CONSENT_STRING = "IABConsent_ConsentString"

private const val SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR"

private const val CMP_PRESENT = "IABConsent_CMPPresent"

private const val VENDORS = "IABConsent_ParsedVendorConsents"

private const val PURPOSES = "IABConsent_ParsedPurposeConsents"

private const val EMPTY_DEFAULT_STRING = ""

private const val USPRIVACY = "IABUSPrivacy_String"

/**
 * Reads and writes the IAB consent values kept in the default shared preferences.
 */
class SmaatoSettingStoreImpl(
    val context: Context
) : SmaatoSettingStore {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    init {
        Timber.d("init")
    }

    override fun getConsentString(): String? {
        return prefs.getString(CONSENT_STRING, null)
    }

    override fun setConsentString(consentString: String) {
        prefs.set(CONSENT_STRING, consentString)
    }

    override fun getSubjectToGdpr(): SubjectToGdpr {
        // The stored text is matched against the constant names. An absent key, or text that
        // names no constant, gives the unknown state.
        val stored = prefs.getString(SUBJECT_TO_GDPR, null)
        return SubjectToGdpr.values().firstOrNull { it.name == stored } ?: SubjectToGdpr.CMP_GDPR_UNKNOWN
    }

    override fun setSubjectToGdpr(subjectToGdpr: SubjectToGdpr) {
        prefs.set(
            SUBJECT_TO_GDPR,
            when (subjectToGdpr) {
                // Only the disabled and enabled states are written as text; every other state,
                // unknown included, passes null to prefs.set.
                SubjectToGdpr.CMP_GDPR_DISABLED, SubjectToGdpr.CMP_GDPR_ENABLED -> subjectToGdpr.toString()
                else -> null
            }
        )
    }

    override fun getCmpPresentValue(): Boolean {
        // An absent key reads as false.
        return prefs.getBoolean(CMP_PRESENT, false)
    }

    override fun setCmpPresentValue(cmpPresent: Boolean) {
        prefs.set(CMP_PRESENT, cmpPresent)
    }

    override fun getVendorsString(): String? {
        return prefs.getString(VENDORS, null)
    }

    override fun setVendorsString(vendors: String) {
        prefs.set(VENDORS, vendors)
    }

    override fun getPurposesString(): String? {
        return prefs.getString(PURPOSES, null)
    }

    override fun setPurposesString(purposes: String) {
        prefs.set(PURPOSES, purposes)
    }

    override fun isPurposeConsentGivenForPurposeId(purposeId: Int): Boolean {
        // Ids count from 1, so purpose 3 checks index 2. With "101", purposes 1 and 3 are true, 2
        // is false, and 4 is false because the length check fails before any index is read.
        return getPurposesString()?.let { it.length >= purposeId && it[purposeId - 1] == '1' } ?: false
    }

    override fun isVendorConsentGivenForVendorId(vendorId: Int): Boolean {
        // A missing vendor string counts as length 0, so every positive id gives false without
        // reading a character.
        return getVendorsString().let { vendors -> (vendors?.length ?: 0) >= vendorId && vendors?.get(vendorId - 1) == '1' }
    }

    override fun getUSAConsentString(): String? {
        return prefs.getString(USPRIVACY, null)
    }

    override fun setUSAConsentString(consentString: String) {
        prefs.set(USPRIVACY, consentString)
    }
}
