/*
 * Fetches a JSON configuration over HTTP with the given URL and user agent and turns it into
 * AdParams. fetchParams downloads the text and parseConfigurationString reads its "extra" object.
 * Only refresh_rate is read from that object. A null or empty body, or a missing "extra", gives
 * null. A missing refresh_rate still gives an AdParams, just without the rate set.
 */
package com.xi.ad.banner;

import com.xi.ad.utils.AdLog;
import com.xi.ad.utils.AdUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsParser {
	private String paramsURL;
	private String userAgent;
	
	public final String TAG = ParamsParser.class.getSimpleName();
	
	public ParamsParser(String url, String ua){
		paramsURL = url;
		userAgent = ua;
	}
	public AdParams fetchParams(){
		AdParams ap = null;
		String jsonString = AdUtils.fetchHttpUrl(paramsURL, userAgent, true);
		ap = parseConfigurationString(jsonString);
		return ap;
	}
	private AdParams parseConfigurationString(String jsonString){
		AdLog.d(TAG, "Parsing Config: " + jsonString);
		AdParams params = null;
		// Returns null here before any JSON parsing is tried.
		if ((jsonString == null) || (jsonString.equals("")))
			return params;
		JSONObject root;
		try {
			root = new JSONObject(jsonString);
			JSONObject extra = root.getJSONObject("extra");
			params = parseExtraJson(extra);
		} catch (JSONException e) {
			AdLog.e(TAG, "Unable to parse response from JSON. This may or may not be fatal.", e);
		}
		return params;
	}
	private AdParams parseExtraJson(JSONObject extra){
		AdParams params = new AdParams();
		try {
			// getInt throws when the key is absent. The exception is logged and the AdParams is
			// still returned without a rate.
			int value = extra.getInt("refresh_rate");
			params.setRefreshRate(value);
		} catch (JSONException e) {
			AdLog.e(TAG, "Exception in parsing config.extra JSON. This may or may not be fatal.", e);
		}
		return params;
	}
}
