/*
 * Parses the ad configuration JSON into public fields and applies some of them globally as soon as
 * the object is built: test mode, log switches and the offer-wall network code are pushed to
 * AdHandler, XILog and AdSdkRegistry. The required keys are read first. Their "optional" value is
 * itself a JSON string whose keys tune timeouts, logging, analytics and the market URL, and its
 * parsed form is kept so that optString, optInt and optBoolean can read further keys. Fields not
 * found keep their declared defaults.
 */
package com.xi.adhandler.obj;

import com.xi.adhandler.AdHandler;
import com.xi.adhandler.util.XILog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra ad configuration parsed from the ad config JSON.
 */
public final class AdConfigExtra {

    public static final String TAG = "AdConfigExtra";
    public static String DEFAULT_MARKET_URL = "https://play.google.com/store/apps/dev?id=0000000000000000000";

    public int toaster = 0;

    /** Ad settings related information. */
    public int refreshRate = 30;
    public int adsFreeRate = 0;

    public boolean rotation = false;
    public boolean testMode = false;

    //Optional configuration string:
    public int bannerTimeout = 20;
    public int bannerMaxFailures = 5;
    public int interTimeout = 30;

    public boolean enableSdkLog = false;
    public boolean sendAnalytics = false;

    public boolean usePreloadedRV = true;
    public int offerWallNetCode = 504;

    //Market url
    public String marketUrl = DEFAULT_MARKET_URL;
    public String optional = null;
    /**
     * Parsed form of optional; stays null when that string was never reached or is not valid JSON.
     */
    private JSONObject mOptJson = null;

    /**
     * Constructor.
     *
     * @param adConfigJson - JSON to parse.
     */
    public AdConfigExtra(JSONObject adConfigJson) {
        XILog.d(TAG, "AdConfigExtra JSON: " + adConfigJson.toString());
        // getInt, getBoolean and getString throw on a missing or mistyped key, so parsing stops
        // there: earlier keys are kept, and later ones and the whole optional block keep their
        // defaults. E.g. without "toaster", refreshRate through rotation are set but optional
        // stays null.
        try {
            refreshRate = adConfigJson.getInt("refresh_rate");
            adsFreeRate = adConfigJson.getInt("ads_free_rate");
            testMode    = adConfigJson.getBoolean("test_mode");
            rotation    = adConfigJson.getBoolean("rotation");
            toaster     = adConfigJson.getInt("toaster");
            optional = adConfigJson.getString("optional");
            parseOptional(optional);
        } catch (JSONException e) {
            XILog.w(TAG, "Failed to parse AdConfigExtra JSON: " + e);
        }
        // Runs even when parsing failed, using whatever testMode holds at that point (false by
        // default).
        XILog.ii(TAG, "Test Mode is " + ((testMode) ? "ON" : "OFF"));
        AdHandler.setTestMode(testMode);
        // Test mode turns logging on only if it was off, and only then dumps the registered
        // networks.
        if (testMode && !XILog.enabled()) {
            XILog.enableLog(true);
            XILog.i(TAG, "Enabling Log because of Test Mode");
            AdSdkRegistry.dumpNetworks();
        }
        // enableSdkLog comes only from the optional JSON, so SDK logging is forced on only when
        // both test_mode and enable_sdk_log are true.
        if (testMode && enableSdkLog && !XILog.sdkLogEnabled()) {
            XILog.enableSdkLog(true);
            XILog.i(TAG, "Enabling Sdk Log because of Test Mode");
        }
        // Always called, with the declared default unless offerwall_code overrode it.
        AdHandler.setOfferWallNetwork(offerWallNetCode);
    }

    /**
     * Parses the Optional JSON string.
     *
     * @param optString - JSON String to parse from.
     */
    private void parseOptional(String optString) {
        try {
            // Each optX falls back to the field's current value, so absent or mistyped keys keep
            // their defaults; invalid JSON throws here, before any field changes, and mOptJson
            // stays null.
            mOptJson = new JSONObject(optString);
            bannerTimeout = mOptJson.optInt("banner_timeout", bannerTimeout);
            bannerMaxFailures = mOptJson.optInt("banner_max_failures", bannerMaxFailures);
            interTimeout = mOptJson.optInt("inter_timeout", interTimeout);
            enableSdkLog = mOptJson.optBoolean("enable_sdk_log", enableSdkLog);
            sendAnalytics = mOptJson.optBoolean("send_analytics", sendAnalytics);
            usePreloadedRV = mOptJson.optBoolean("use_preloaded_rv", usePreloadedRV);
            offerWallNetCode = mOptJson.optInt("offerwall_code", offerWallNetCode);
            marketUrl     = mOptJson.optString("market_url", marketUrl);
        } catch (JSONException e) {
            XILog.w(TAG, "Failed to parse JSON from optional string: " + e);
        }
    }

    // The optional JSON is missing when it could not be parsed; fall back to the defaults then.
    public String optString(String key, String defVal) { return mOptJson != null ? mOptJson.optString(key, defVal) : defVal; }
    public int optInt(String key, int defVal) { return mOptJson != null ? mOptJson.optInt(key, defVal) : defVal; }
    public boolean optBoolean(String key, boolean defVal) { return mOptJson != null ? mOptJson.optBoolean(key, defVal) : defVal; }

    /**
     * Returns all the AdConfigExtra fields.
     *
     * @return String containing all AdConfigExtra fields.
     */
    @Override
    public String toString() {
        return "\n refreshRate: " + refreshRate +
                "\n adsFreeRate: " + adsFreeRate +
                "\n testMode: " + testMode +
                "\n rotation: " + rotation +
                "\n toaster: " + toaster +
                "\n optional: " + optional +
                "\n bannerTimeout: " + bannerTimeout +
                "\n bannerMaxFailures: " + bannerMaxFailures +
                "\n interTimeout: " + interTimeout +
                "\n enableSdkLog: " + enableSdkLog +
                "\n sendAnalytics: " + sendAnalytics +
                "\n usePreloadedRV: " + usePreloadedRV +
                "\n offerWallNetCode: " + offerWallNetCode +
                "\n marketUrl: " + marketUrl;
    }
}
