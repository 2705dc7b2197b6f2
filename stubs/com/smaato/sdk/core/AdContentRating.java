// Plain stand-in for the Smaato SDK's content rating: not the real SDK.
package com.smaato.sdk.core;

public enum AdContentRating { MAX_AD_CONTENT_RATING_UNDEFINED }
