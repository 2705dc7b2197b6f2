/*
 * Fetches ad content over HTTP and reports failure through a flag that each load resets. Before
 * each load it fetches the config until one fetch succeeds, and stores the refresh rate in
 * mTimeCycle, which the banner reads. The plain path wraps the server response in an HTML page
 * styled by ad kind using the stored colors. The OpenRtb path posts JSON with OpenRtb headers and
 * returns the ads_html field of the reply.
 */
package com.xi.ads.banner;

import android.graphics.Color;

import com.xi.utils.AdLog;
import com.xi.utils.AdUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AdManager {
    private static final String TAG = "AdManager";

    private final static String CONFIG_URL =
            "http://opt.adserver.example/sdk/?platform=%s&app=%s&version=%s&lib=%s";

    /**
     * Refresh seconds from the config, -1 until a config fetch succeeds.
     */
    public int mTimeCycle = -1;

    private String mAppID;
    private String mAppVersion;
    private String mPlathormName;
    private String mTextColor;
    private String mBgColor;
    private String mReqUrl;

    /**
     * Set only after a config fetch succeeds, so a failed fetch is tried again on the next load.
     */
    private boolean mParamsFetched = false;
    private boolean mLoadFailed = false;
    private String mUserAgent;

    public AdManager(String appId, String adPlatformName, String appVersion, int color) {
        mAppID = appId;
        mPlathormName = adPlatformName;
        mAppVersion = appVersion;
        mTextColor = colorToString(color);
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setFontColor(int color) {
        mTextColor = colorToString(color);
    }

    /**
     * An int of -1, which is also opaque white 0xFFFFFFFF, is stored as the text null and written
     * as-is into the CSS background-color.
     */
    public void setBGColor(int color) {
        if (color == -1){
            mBgColor = "null";
        } else {
            mBgColor = "#" + colorToString(color);
        }
    }

    public String getUrl(){
        return mReqUrl;
    }

    private void checkAndFetchParams(){
        // this is to get more parameters from server
        if (!mParamsFetched) {
            AdLog.v(TAG, "Fetching Params");
            String url =
                    String.format(CONFIG_URL, mPlathormName, mAppID, mAppVersion, AdUtils.getLibVersion());
            ParamsParser parser = new ParamsParser(url, mUserAgent);
            AdParams adParams = parser.fetchParams();
            if (adParams != null) {
                mParamsFetched = true;
                mTimeCycle = adParams.getRefreshRate();
            }
        }
    }

    /**
     * Resets the failure flag, then fetches; parseResponse sets the flag again when the reply has
     * neither img nor script. Any exception marks failure and returns empty text.
     */
    public String loadAd(String url) {
        checkAndFetchParams();
        mReqUrl = url;
        mLoadFailed = false;

        // a missing user agent is only logged, the request is still made
        if ((mUserAgent == null) || (mUserAgent.length() == 0)) {
            AdLog.w(TAG, "Empty user agent in request server AD");
        }

        AdLog.d(TAG, "Compiled url " + mReqUrl);
        try {
            String rawResponse = AdUtils.fetchHttpUrl(mReqUrl, mUserAgent, true);
            return parseResponse(rawResponse);
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.e(TAG, "Caught Exception in loadAd():" + e);
            mLoadFailed = true;
            return "";
        }
    }

    /**
     * Returns empty text and marks failure for a null reply or any exception, including a JSON
     * reply that has no ads_html.
     */
    public String loadRtbAd(String url, String requestBody) {
        checkAndFetchParams();
        mReqUrl = url;
        mLoadFailed = false;
        if ((mUserAgent == null) || (mUserAgent.length() == 0)) {
            AdLog.w(TAG, "Critical error 'Empty user agent in request server AD'");
        }

        AdLog.d(TAG, "Compiled OpenRtb url " + mReqUrl);
        try {
            // Declares OpenRtb 2.3 and a JSON request body.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-openrtb-version", "2.3");
            headers.put("Content-Type", "application/json");
            String rawResponse = AdUtils.fetchHttpUrl(mReqUrl, mUserAgent, true, requestBody, headers);
            AdLog.d(TAG, "Loaded Ad: " + rawResponse);
            String adsHtml = "";
            if (rawResponse != null) {
                JSONObject root = new JSONObject(rawResponse);
                adsHtml = root.getString("ads_html");
            } else {
                mLoadFailed = true;
            }
            return adsHtml;
        } catch (IllegalStateException e) {
            AdLog.e(TAG, "Caught IllegalStateException in loadAd()", e);
            mLoadFailed = true;
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.e(TAG, "CaughtException in loadAd() see stack trace");
            mLoadFailed = true;
            return "";
        }
    }

    /**
     * A reply with neither img nor script counts as no ad. The banner check comes first, so a
     * reply that contains both gets the banner style.
     */
    private String parseResponse(String rawResponse){
        if(isNoAd(rawResponse)){
            mLoadFailed = true;
            return "";
        }

        StringBuilder html = new StringBuilder();
        html.append("<html><head>");
        // banner ad
        if (isBannerAd(rawResponse)) {
            html.append("<style type=\"text/css\">body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; vertical-align:middle; background-color:").append(mBgColor).append(";} p{margin:0px;padding:0px; width:100%; text-align:center; }</style></head>");
        }
        // script ad
        else if (isScriptAd(rawResponse)){
            html.append("<style>* {margin:0;padding:0;}</style></head>");
        }
        // text ad
        else {
            html.append("<style type=\"text/css\">body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; background-color:").append(mBgColor).append("} p{margin:0px;padding:0px; width:100%; text-align:center;} a:link{color:#").append(mTextColor).append("; padding-top:15px; display:block} a:visited{color:#").append(mTextColor).append("; padding-top:15px; display:block}</style></head>");
        }

        html.append(rawResponse);
        html.append("</html>");
        return html.toString();
    }

    private boolean isBannerAd(String rawResponse){
        return (rawResponse != null) && rawResponse.contains("img");
    }

    private boolean isScriptAd(String rawResponse) {
        return (rawResponse != null) && rawResponse.contains("script");
    }

    /**
     * These are plain substring tests: any text containing img counts as a banner.
     */
    protected boolean isNoAd(String rawResponse){
        return (rawResponse == null)
                || rawResponse.equals("")
                || !isBannerAd(rawResponse) && !isScriptAd(rawResponse);
    }

    protected boolean loadFailed() {
        return mLoadFailed;
    }

    /**
     * Builds lowercase six-digit hex RGB with alpha dropped, padding each channel to two digits;
     * e.g. red 10, green 255, blue 0 gives 0aff00.
     */
    private String colorToString(int color){
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        String ret = "";
        if (red.length() == 1){
            ret += "0";
        }
        ret += red;
        if (green.length() == 1){
            ret += "0";
        }
        ret += green;
        if (blue.length() == 1){
            ret += "0";
        }
        ret += blue;
        return ret;
    }
}
