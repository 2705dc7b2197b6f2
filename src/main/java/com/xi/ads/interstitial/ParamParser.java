package com.xi.ads.interstitial;

import android.util.Log;

import com.xi.utils.AdUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Given a URL, it downloads and parses interstitial params.
 * */
public class ParamParser {

    private String mParamsURL;
    private final String class_tag = ParamParser.class.getSimpleName();
    
    public ParamParser(String paramsURL) {
        mParamsURL = paramsURL;
    }
 
    /**
     * Returns null when the response is null, empty or not a JSON object, so callers must handle
     * null.
     */
    public ConfigParams fetchParams() {
        // This call will block until we get a response, so it SHOULD be called
    	// from a separate thread to avoid blocking the UI.
        String configString = AdUtils.fetchHttpUrl(mParamsURL, null, true);
        return parseConfigurationString(configString);
    }

    /**
     * Parses the config JSON sent from the server. The fields read are the
     * period and the delay; each defaults to 1 when missing.
     */
    private ConfigParams parseExtraJson(JSONObject extra) {
    	ConfigParams.Builder legacyParams = new ConfigParams.Builder();

        try {
        	// A missing or non-numeric key throws JSONException and falls back to 1, unlike the
        	// builder's 0. Each field falls back on its own.
        	legacyParams.setPeriod(extra.getInt("period"));
        } catch (JSONException e) {
        	legacyParams.setPeriod(1);
            Log.e(class_tag, "Exception in parsing config.extra JSON. This may or may not be fatal.", e);   
        }
        try {
            legacyParams.setDelay(extra.getInt("delay"));
        } catch (JSONException e) {
        	legacyParams.setDelay(1);
            Log.e(class_tag, "Exception in parsing config.extra JSON. This may or may not be fatal.", e); 
        }
        return legacyParams.build();
    }
    
    /**
     * Parses the response from the server into a usable configuration object.
     * Can return null if we are unable to recover a valid config.
     * 
     * @param s Config string in form of JSON
     * @return ConfigParams
     */
    private ConfigParams parseConfigurationString(String s) {
        ConfigParams params = null;
    	Log.d(class_tag, "Parsing config " );
        try {
            // A null or empty response skips parsing and yields null, not the defaults of 1.
            if (s != null && !s.equals("")) {
            	JSONObject extraJson = new JSONObject(s);
                params = this.parseExtraJson(extraJson);
            }
        } catch (JSONException e) {
            Log.e(class_tag, "Unable to parse response from JSON. This may or may not be fatal.", e);
        }
        return params;
    }
}
