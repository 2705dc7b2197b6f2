// Plain stand-in for the Smaato SDK's GDPR subject flag: not the real SDK.
package com.smaato.sdk.core.gdpr;

public enum SubjectToGdpr { CMP_GDPR_ENABLED, CMP_GDPR_DISABLED, CMP_GDPR_UNKNOWN }
