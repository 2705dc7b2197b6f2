/*
 * Runs ad requests for one banner and keeps per-request state. Each load first calls
 * checkAndFetchParams, which fetches config through ParamsParser until one fetch succeeds and
 * takes the refresh cycle from it. loadAd GETs a URL and wraps the response in HTML styled with
 * the stored colours. loadRtbAd posts JSON and returns the ads_html field. Both methods record the
 * request URL and set mLoadFailed, which the caller reads through loadFailed right after the call.
 */
package com.xi.ad.banner;

import android.graphics.Color;

import com.xi.ad.utils.AdLog;
import com.xi.ad.utils.AdUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AdManager {
    private final static String TAG = AdManager.class.getSimpleName();
    private String reqUrl;
    /**
     * Filled in order with the platform, app id, app version and library version.
     */
    private static final String CONFIG_URL = "http://opt.adserver.example/sdk/?platform=%s&app=%s&version=%s&lib=%s";
    private String mAppID;
    private String mPlathormName;
    private String mAppVersion;

    private String mBgColor;
    private String mTextColor;
    private String httpUserAgent;

    private boolean mLoadFailed = false;
    private boolean mParamsFetched = false;
    /**
     * Stays -1 until the config is fetched. AdBanner reads it directly and treats values of zero
     * or below as a signal to use its default.
     */
    public int mTimeCycle = -1;



    /**
     * The text colour is stored as six lowercase hex digits without a hash sign.
     */
    public AdManager(String appid, String platform, String version, int textColor) {
        this.mAppID = appid;
        this.mPlathormName = platform;
        this.mAppVersion = version;
        this.mTextColor  = colorToString(textColor);
    }



    public void setUserAgent(String httpUserAgent) {
        this.httpUserAgent = httpUserAgent;
    }


    public void setFontColor(int textColor) {
        this.mTextColor = colorToString(textColor);
    }

    /**
     * A value of -1 writes the literal null into the CSS background. Any other value becomes
     * #rrggbb, so 0xFF3399CC gives #3399cc.
     */
    public void setBGColor(int bgColor) {
        if (bgColor == -1)
            mBgColor = "null";
        else
            mBgColor = "#" + colorToString(bgColor);
    }

    public String getUrl() {
       return reqUrl;
    }

    /**
     * Marks the config as fetched only on a non-null result, so a failed fetch is retried on the
     * next load.
     */
    private void checkAndFetchParams() {
        if (!mParamsFetched) {
            AdLog.v(TAG, "Fetching Params");
            String config_url = String.format(CONFIG_URL, mPlathormName, mAppID, mAppVersion, AdUtils.getLibVersion());
            ParamsParser parser = new ParamsParser(config_url, httpUserAgent);
            AdParams params = parser.fetchParams();
            if (params != null) {
                mParamsFetched = true;
                mTimeCycle = params.getRefreshRate();
            }
        }
    }

    /**
     *
     * @return the Ad payload
     */
    public String loadAd(String urlStr) {
        checkAndFetchParams();
        String ret = "";
        // The flag is reset before each attempt so it describes this request alone.
        mLoadFailed = false;
        this.reqUrl = urlStr;
        if (httpUserAgent == null  || httpUserAgent.length() == 0) {
            AdLog.w(TAG, "Empty user agent in request server AD");
        }
        AdLog.d(TAG, "Compiled url " + reqUrl);
        try {
            String ad_url = AdUtils.fetchHttpUrl(reqUrl, httpUserAgent, true);
            // parseResponse sets the failure flag itself when the response holds no ad.
            ret = parseResponse(ad_url);

        } catch (Exception e){
            e.printStackTrace();
            AdLog.e(TAG, "Caught Exception in loadAd():" + e);
            mLoadFailed = true;
            return "";
        }
        return ret;
    }

    public String loadRtbAd(String url, String jsonRtbReq) {
        checkAndFetchParams();
        this.reqUrl = url;
        if (httpUserAgent == null || httpUserAgent.length() == 0) {
            AdLog.w(TAG, "Critical error 'Empty user agent in request server AD'");
        }
        AdLog.d(TAG, "Compiled OpenRtb url " + reqUrl);

        HashMap<String,String> headers = new HashMap<String, String>();
        // Sends the OpenRTB version and a JSON content type alongside the request body.
        headers.put("x-openrtb-version", "2.3");
        headers.put("Content-Type", "application/json");

        try {
            String json_str = AdUtils.fetchHttpUrl(reqUrl, httpUserAgent, true,
                    jsonRtbReq, headers);
            AdLog.d(TAG, "Loaded Ad: " + json_str);
            // A null body counts as a failure even though nothing was thrown.
            if (json_str != null) {
                JSONObject json = new JSONObject(json_str);
                // getString throws when ads_html is missing; the generic catch below turns that
                // into a failure.
                return json.getString("ads_html");
            }

            //no error and no ad
            mLoadFailed = true;
            return "";
        } catch (IllegalStateException e) {
            AdLog.e(TAG, "Caught IllegalStateException in loadAd()", e);
            mLoadFailed = true;
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.e(TAG, "CaughtException in loadAd() see stack trace");
            mLoadFailed = true;
            return "";
        }
        return "";
    }

    /**
     * Wraps the server response in an HTML page styled for its ad type.
     *
     * @param response The server response
     */
    private String parseResponse(String response) {
        // A response with neither "img" nor "script" counts as no ad and returns "".
        String ret = "";
        if (isNoAd(response)) {
            mLoadFailed = true;
            return ret;
        } else {
            StringBuilder htmlBuilder = new StringBuilder();
            htmlBuilder.append("<html><head>");
            // The img check comes first, so a response that contains both words gets the banner
            // style.
            if (isBannerAd(response)) {
                htmlBuilder.append("<style type=\"text/css\">body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; vertical-align:middle; background-color:")
                .append(mBgColor)
                .append(";} p{margin:0px;padding:0px; width:100%; text-align:center; }</style></head>");
            } else {
                if (isScriptAd(response)) {
                    htmlBuilder.append("<style>* {margin:0;padding:0;}</style></head>");
                } else {
                    htmlBuilder.append("<style type=\"text/css\">body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; background-color:")
                    .append(mBgColor)
                    .append("} p{margin:0px;padding:0px; width:100%; text-align:center;} a:link{color:#")
                    .append(mTextColor)
                    .append("; padding-top:15px; display:block} a:visited{color:#")
                    .append(mTextColor)
                    .append("; padding-top:15px; display:block}</style></head>");
                }
            }
            htmlBuilder.append(response);
            htmlBuilder.append("</html>");
            ret = htmlBuilder.toString();
        }
        return ret;
    }

    private boolean isBannerAd(String response) {
        // This is a plain substring test, so "img" anywhere in the text counts.
        return response != null && response.contains("img");
    }

    private boolean isScriptAd(String response) {
        return response != null && response.contains("script");
    }

    protected  boolean isNoAd(String response) {
        // True for a null response, an empty one, or one with neither keyword.
        return (response == null || response.equals("") || !(isBannerAd(response) || isScriptAd(response)));
    }

    protected boolean loadFailed() {
        return mLoadFailed;
    }

    /**
     * Pads each channel to two hex digits and drops the alpha channel: red 5, green 0xAB and blue
     * 0 give "05ab00".
     */
    private String colorToString(int color) {
        String ret = "";
        String red = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));

        if (red.length() == 1)
            ret = ret.concat("0");
        ret = ret.concat(red);

        if (g.length() == 1)
            ret = ret.concat("0");
        ret = ret.concat(g);

        if (b.length() == 1)
            ret = ret.concat("0");
        ret = ret.concat(b);

        return ret;
    }
}
