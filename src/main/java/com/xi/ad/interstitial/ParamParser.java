/*
 * Downloads a configuration document from one address through AdUtils.fetchHttpUrl and turns its
 * JSON into ConfigParams. A null or empty response, or text that is not a JSON object, gives null.
 * A JSON object whose "period" or "delay" is missing or not an integer gets 1 for that field.
 */
package com.xi.ad.interstitial;

import android.util.Log;

import com.xi.ad.utils.AdUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamParser {
	private final String class_tag = ParamParser.class.getSimpleName();

	private String mParamsURL;

	public ParamParser(String paramsURL) {
		mParamsURL = paramsURL;
	}


	public ConfigParams fetchParams() {
		String contenString = AdUtils.fetchHttpUrl(mParamsURL, null, true);
		return parseConfigurationString(contenString);
	}

	private ConfigParams parseConfigurationString(String s) {
		ConfigParams configParams = null;
		Log.d(class_tag, "Parsing config ");
		if (s != null && !s.equals("")) {
			try {
				JSONObject json = new JSONObject(s);
				configParams = parseExtraJson(json);
			} catch (JSONException e) {
				Log.e(class_tag, "Unable to parse response from JSON. This may or may not be fatal.", e);
			}
		}
		return configParams;
	}

	private ConfigParams parseExtraJson(JSONObject json) {
		ConfigParams.Builder builder = new ConfigParams.Builder();
		try {
			// org.json getInt also converts numeric strings, so "5" gives 5; the fallback of 1
			// differs from the builder default of 0.
			builder.setPeriod(json.getInt("period"));
		} catch (JSONException e) {
			builder.setPeriod(1);
			Log.e(class_tag, "Exception in parsing config.extra JSON. This may or may not be fatal.", e);
		}
		try {
			builder.setDelay(json.getInt("delay"));
		} catch (JSONException e) {
			builder.setDelay(1);
			Log.e(class_tag, "Exception in parsing config.extra JSON. This may or may not be fatal.", e);
		}
		return builder.build();
	}

}
