/*
 * Declares get/set pairs for consent values used with the Smaato SDK: a CMP-present flag, a
 * SubjectToGdpr value, and nullable consent, purpose and vendor strings, along with consent checks
 * by vendor ID and purpose ID.
 */
package com.xi.mediation.store

import com.smaato.sdk.core.gdpr.SubjectToGdpr

interface SmaatoSettingStore {
    fun getCmpPresentValue(): Boolean
    fun setCmpPresentValue(cmpPresent: Boolean)
    fun getSubjectToGdpr(): SubjectToGdpr
    fun setSubjectToGdpr(subjectToGdpr: SubjectToGdpr)
    fun getConsentString(): String?
    fun setConsentString(consentString: String)
    fun getUSAConsentString(): String?
    fun setUSAConsentString(consentString: String)

    fun getPurposesString(): String?
    fun setPurposesString(purposes: String)
    fun getVendorsString(): String?
    fun setVendorsString(vendors: String)

    fun isVendorConsentGivenForVendorId(vendorId: Int): Boolean
    fun isPurposeConsentGivenForPurposeId(purposeId: Int): Boolean
}
