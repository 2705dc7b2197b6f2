package com.xi.ads.banner;

import com.xi.utils.AdLog;
import com.xi.utils.AdUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ParamsParser parses out important information needed to set later set banner params
 *
 */
public class ParamsParser {
	/**
	 * Log tag.
	 */
	public final String TAG = ParamsParser.class.getSimpleName();
	
	/**
	 * Configuration URL.
	 */
	private String paramsURL = null;
	
	/**
	 * Web View user agent.
	 */
	private String userAgent = null;
	
	/**
	 * Constructor for ParamsParser. Takes the URL string and WebView user agent used
	 * to fetch the ad configuration parameters.
	 * @param aURL
	 * @param aUserAgent
	 */
	public ParamsParser(final String aURL, final String aUserAgent) {
		super();
		paramsURL = aURL;
		userAgent = aUserAgent;
	}
	
	/**
	 * Fetches the parameter configuration for this ad unit and parses it.
	 * 
	 * @return A AdParams object representing the fetched params.
	 */
	public AdParams fetchParams() {
		String params = AdUtils.fetchHttpUrl(paramsURL, userAgent, true);
		return parseConfigurationString(params);
	}
    
    /**
     * Perform parsing operation on input configuration string.
     * 
     * @param config
     * @return A AdParams object representing the parsed params.
     */
    private AdParams parseConfigurationString (String config) {
        AdLog.d(TAG, "Parsing Config: " + config);
        if (config != null && !config.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(config);
                
                JSONObject extraJson = jsonObj.getJSONObject("extra");
                AdParams params     = parseExtraJson(extraJson);
                
                return params;
            }
            catch (JSONException ex) {
                AdLog.e(TAG, "Unable to parse response from JSON. This may or may not be fatal.", ex);
                return null;
            }
        }
        return null;
    }
    
    /**
     * Perform parsing operation on the config.extra json object.
     * 
     * @param extraJson
     * @return A AdParams object representing the parsed params.
     */
    private AdParams parseExtraJson (JSONObject extraJson) {
        AdParams params = new AdParams();
        try {
            int data    = extraJson.getInt("refresh_rate");
            params.setRefreshRate(data);
        }
        catch(JSONException ex) {
            AdLog.e(TAG, "Exception in parsing config.extra JSON. This may or may not be fatal.", ex);
        }
        return params;
    }
    
}
