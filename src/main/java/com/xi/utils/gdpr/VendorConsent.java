/*
 * Turns the consent fields gathered by a Builder into one consent string through the IAB TCString
 * encoder. The built record keeps the Builder itself rather than copies of its fields, so setter
 * calls made after build() still change what getConsentString() encodes. getConsentString() first
 * copies the header fields. It then adds each allowed purpose. Last, it walks vendors 1 to
 * maxVendorId and adds those whose consent comes out true from defaultConsent and the range
 * entries.
 */
package com.xi.utils.gdpr;

import com.iabtcf.encoder.TCStringEncoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An IAB consent record (consent string version 1). The string itself is encoded by the IAB's served encoder.
 * With range encoding (vendorEncodingType 1) a vendor from 1 to maxVendorId consents when defaultConsent is set,
 * unless a range entry names it (a range entry turns the default around); with a bit field, none is given here.
 */
public class VendorConsent {

    /** Vendors startVendorId..endVendorId (inclusive) that differ from the default consent. */
    public static class RangeEntry {
        /**
         * Both bounds are inclusive in inRange. An entry with start greater than end matches no
         * vendor.
         */
        final int startVendorId;
        final int endVendorId;

        public RangeEntry(int startVendorId, int endVendorId) {
            this.startVendorId = startVendorId;
            this.endVendorId = endVendorId;
        }
    }

    /**
     * The Builder's own fields and lists, shared with any caller that still holds the Builder.
     */
    private final Builder b;

    private VendorConsent(Builder builder) {
        b = builder;
    }

    /**
     * Returns the Builder's list itself, so changes made through it show in later consent strings.
     */
    public List<Integer> getAllowedPurposes() {
        return b.allowedPurposes;
    }

    public int getMaxVendorId() {
        return b.maxVendorId;
    }

    /** The consent string: the record's bits in web-safe base64. */
    public String getConsentString() {
        // A null created or lastUpdated date fails here on toInstant(). The language is
        // upper-cased with Locale.ROOT, so "en" always becomes "EN" whatever the device locale is.
        TCStringEncoder.Builder encoder = TCStringEncoder.newBuilder()
                .version(b.version)
                .created(b.created.toInstant())
                .lastUpdated(b.lastUpdated.toInstant())
                .cmpId(b.cmpId)
                .cmpVersion(b.cmpVersion)
                .consentScreen(b.consentScreenId)
                .consentLanguage(b.consentLanguage.toUpperCase(Locale.ROOT))
                .vendorListVersion(b.vendorListVersion);
        for (int purpose : b.allowedPurposes) {
            encoder.addPurposesConsent(purpose);
        }
        // A vendor is added only with range encoding, when the default and range membership
        // disagree. With defaultConsent true, range 3..5 and maxVendorId 6, vendors 1, 2 and 6 are
        // added; with defaultConsent false, only 3, 4 and 5 are. For any other encoding type, or
        // with maxVendorId 0, no vendor is added.
        for (int vendor = 1; vendor <= b.maxVendorId; vendor++) {
            // The && short-circuits, so inRange, and with it rangeEntries, is only read when
            // vendorEncodingType is 1.
            if (b.vendorEncodingType == 1 && b.defaultConsent != inRange(vendor)) {
                encoder.addVendorConsent(vendor);
            }
        }
        return encoder.encode();
    }

    /**
     * A linear scan that stops at the first match, so a vendor named by two overlapping entries is
     * flipped once, not twice.
     */
    private boolean inRange(int vendor) {
        for (RangeEntry entry : b.rangeEntries) {
            if (vendor >= entry.startVendorId && vendor <= entry.endVendorId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults: version 1, both dates set to when the Builder was made, language "en", empty
     * lists, zero for the ints, and defaultConsent false.
     */
    public static class Builder {
        private int version = 1;
        private Date created = new Date();
        private Date lastUpdated = new Date();
        private int cmpId;
        private int cmpVersion;
        private int consentScreenId;
        private String consentLanguage = "en";
        private int vendorListVersion;
        private List<Integer> allowedPurposes = new ArrayList<>();
        private int maxVendorId;
        private int vendorEncodingType;
        private boolean defaultConsent;
        private List<RangeEntry> rangeEntries = new ArrayList<>();

        public Builder withVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder withConsentRecordCreatedOn(Date created) {
            this.created = created;
            return this;
        }

        public Builder withConsentRecordLastUpdatedOn(Date lastUpdated) {
            this.lastUpdated = lastUpdated;
            return this;
        }

        public Builder withCmpID(int cmpId) {
            this.cmpId = cmpId;
            return this;
        }

        public Builder withCmpVersion(int cmpVersion) {
            this.cmpVersion = cmpVersion;
            return this;
        }

        public Builder withConsentScreenID(int consentScreenId) {
            this.consentScreenId = consentScreenId;
            return this;
        }

        public Builder withConsentLanguage(String consentLanguage) {
            this.consentLanguage = consentLanguage;
            return this;
        }

        public Builder withVendorListVersion(int vendorListVersion) {
            this.vendorListVersion = vendorListVersion;
            return this;
        }

        /**
         * Stores the caller's list as given. A null list makes getConsentString() throw when it
         * loops over purposes.
         */
        public Builder withAllowedPurposes(List<Integer> allowedPurposes) {
            this.allowedPurposes = allowedPurposes;
            return this;
        }

        public Builder withMaxVendorId(int maxVendorId) {
            this.maxVendorId = maxVendorId;
            return this;
        }

        public Builder withVendorEncodingType(int vendorEncodingType) {
            this.vendorEncodingType = vendorEncodingType;
            return this;
        }

        public Builder withDefaultConsent(boolean defaultConsent) {
            this.defaultConsent = defaultConsent;
            return this;
        }

        /**
         * Stored as given and read on every inRange call. Null only fails once range encoding is
         * used with maxVendorId of at least 1.
         */
        public Builder withRangeEntries(List<RangeEntry> rangeEntries) {
            this.rangeEntries = rangeEntries;
            return this;
        }

        /**
         * No field is checked here. Bad values show up only when the string is encoded.
         */
        public VendorConsent build() {
            return new VendorConsent(this);
        }
    }
}
