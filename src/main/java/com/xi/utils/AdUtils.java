/*
 * Helper routines for an ad-display SDK. Device and environment values (user agent, Android ID,
 * device id, library version) are cached in static fields, and buildRtbReq later reads the user
 * agent and device id from them. All HTTP helpers go through createHttpConn, which returns an open
 * connection only for a 200 response and leaves disconnecting to the caller. getImgSize works out
 * an image size from markup over the network, and scaleWebView runs it on a worker thread before
 * resizing a WebView on the UI thread. The file also builds JSON bid requests and computes MD5 hex
 * strings.
 */
package com.xi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AdUtils {

    private static final String TAG = AdUtils.class.getSimpleName();

    /**
     * Filled by whichever runs first, getUserAgent (from a WebView) or setUserAgent; once non-null
     * it is never replaced, and buildRtbReq sends it as "ua".
     */
    private static String sUserAgent = null;
    /**
     * Cached on the first getAndroidID call that finds a value; it stays null, and is looked up
     * again, while neither settings table has one.
     */
    private static String sAndroidId = null;
    /**
     * Set once through setDeviceId and sent by buildRtbReq as "ifa"; until then that key is left
     * out of the request.
     */
    private static String sDeviceId = null;
    /**
     * Unlike the other cached fields, every setLibVersion call overwrites this value; it reads
     * "default" until one happens.
     */
    private static String sLibVersion = "default";

    /**
     * The comparison ignores case, and either field alone is enough, so a device with only BRAND
     * "Amazon" still counts.
     */
    public static boolean isAmazon() {
        return Build.MANUFACTURER.equalsIgnoreCase("amazon") || Build.BRAND.equalsIgnoreCase("amazon");
    }

    /**
     * Retrieves a user-agent that is based on this android device's OS and
     * hardware.
     */
    public static String getUserAgent(Activity context) {
        // If WebView creation throws, the error is logged and null is returned; the field stays
        // null, so the next call tries again.
        if (sUserAgent == null) {
            try {
                sUserAgent = new WebView(context).getSettings().getUserAgentString();
            } catch (Exception e) {
                AdLog.e(TAG, "Cannot get/set user agent: " + e);
            }
        }
        return sUserAgent;
    }

    public static boolean isOnline(Activity context) {
        // A null context, a missing service or no active network all give false; a network that is
        // still connecting counts as online.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null) {
                    return netInfo.isConnectedOrConnecting();
                }
            }
        }
        return false;
    }

    public static RelativeLayout.LayoutParams copyLayoutParams(RelativeLayout.LayoutParams source) {
        // The MarginLayoutParams copy constructor carries over only the size and margins, so the
        // RelativeLayout rules are copied by the loop below.
        RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) source);
        int[] rules = source.getRules();
        // getRules is indexed by rule verb, and 0 marks an unset verb. For example,
        // rules[RIGHT_OF] = anchorId becomes addRule(RIGHT_OF, anchorId) on the copy.
        for (int index = 0; index < rules.length; index++) {
            if (rules[index] != 0) {
                newLayoutParams.addRule(index, rules[index]);
            }
        }

        return newLayoutParams;
    }

    /**
     * Set-once: later calls are ignored while a value is stored, and passing null leaves the field
     * open for a later call.
     */
    public static void setDeviceId(String id) {
        if (sDeviceId == null) {
            sDeviceId = id;
        }
    }

    public static void setUserAgent(String ua) {
        if (sUserAgent == null) {
            sUserAgent = ua;
        }
    }

    /**
     * Download images into a bitmap to be shown to the user.
     *
     * @param urlString The url of the image to download.
     * @return a Bitmap object, or null on error
     */
    public static Bitmap downloadBitmap(String urlString) {
        AdLog.d(TAG, "Downloading Bitmap: " + urlString);
        try {
            // Any failure gives null, including a malformed URL or content that is not an
            // InputStream. decodeStream itself returns null, with no exception, for data it cannot
            // decode.
            InputStream in = (InputStream) new URL(urlString).getContent();
            Bitmap bm = BitmapFactory.decodeStream(in);
            in.close();
            return bm;
        } catch (Exception e) {
            AdLog.w(TAG, "Bitmap download error: " + e);
            return null;
        }
    }

    /**
     * Returns an open connection only when the status is exactly 200; any other status (for
     * example 204 or 404) and any exception give null. The caller must disconnect a returned
     * connection.
     */
    private static HttpURLConnection createHttpConn(String urlStr, String userAgent, String postData, Map<String, String> headers) {
        HttpURLConnection connection = null;
        boolean isHttps = urlStr.startsWith("https");
        URL url = null;

        try {
            String reqMethod = postData != null ? "POST" : "GET";
            AdLog.d(TAG, "HTTP" + (isHttps ? "S " : " ") + reqMethod + " URL: " + urlStr);
            url = new URL(urlStr);
            if (isHttps) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setRequestMethod(reqMethod);
            // The read timeout is 10 seconds; only reads wait on it.
            connection.setReadTimeout(10000);

            if (userAgent != null) {
                AdLog.d(TAG, "Using User-Agent: " + userAgent);
                connection.setRequestProperty("User-Agent", userAgent);
            }

            // Extra headers are applied after the User-Agent, and setRequestProperty replaces
            // earlier values, so a "User-Agent" entry here overrides the userAgent argument.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // The body must be written before getResponseCode, which is the call that sends the
            // request; the bytes use the platform default charset.
            if (postData != null) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(postData.getBytes());
                os.flush();
                os.close();
            }

            int respCode = connection.getResponseCode();
            AdLog.d(TAG, "HTTP Response Code: " + respCode + " for URL: " + urlStr);
            if (respCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                connection = null;
            }
        } catch (Exception e) {
            AdLog.w(TAG, "AdUtils.fetchHttpUrl Exception: " + e);
            connection = null;
        }
        return connection;
    }

    /**
     * Each line is re-terminated with "\n", so a body "a\r\nb" comes back as "a\nb\n". An
     * IOException gives null, and the reader is closed in every case.
     */
    private static String readResponse(HttpURLConnection connection) {
        BufferedReader reader = null;
        try {
            String line = "";
            StringBuilder response = new StringBuilder();

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                response.append(line);
                response.append("\n");
            }
            return response.toString();
        } catch (IOException e) {
            AdLog.w(TAG, "AdUtils.fetchHttpUrl Exception: " + e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    AdLog.w(TAG, "AdUtils.fetchHttpUrl Exception: " + e);
                }
            }
        }
    }

    /**
     * A body is read only when needResponse is true, so with false the result is null even on a
     * 200. Any connection obtained is disconnected before returning.
     */
    public static String fetchHttpUrl(String urlStr, String userAgent, boolean needResponse, String postData, Map<String, String> headers) {
        String resp = null;
        HttpURLConnection connection = createHttpConn(urlStr, userAgent, postData, headers);
        if (connection != null && needResponse) {
            resp = readResponse(connection);
        }
        if (connection != null) {
            connection.disconnect();
        }

        return resp;
    }

    public static String fetchHttpUrl(String urlStr, String userAgent, boolean needResponse) {
        return fetchHttpUrl(urlStr, userAgent, needResponse, null, null);
    }

    /**
     * Sends a GET with no user agent and needResponse false, so this overload always returns null
     * whatever the server answers.
     */
    public static String fetchHttpUrl(String urlStr) {
        return fetchHttpUrl(urlStr, null, false, null, null);
    }

    /**
     * Returns null if the request failed or no header matched. If several keys match headerId
     * ignoring case, the last one iterated wins; the status line's null key never matches.
     */
    public static List<String> fetchHttpUrlHeader(String urlStr, String userAgent, String postData, Map<String, String> headers, String headerId) {
        List<String> headerVal = null;
        Map<String, List<String>> headerMap = fetchHttpUrlHeaders(urlStr, userAgent, postData, headers);

        if (headerMap != null) {
            // Header names are case-insensitive (a server may send "Set-cookie").
            for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
                if (headerId.equalsIgnoreCase(entry.getKey())) {
                    headerVal = entry.getValue();
                }
            }
        }
        return headerVal;
    }

    /**
     * Gives the header map of a 200 response, or null when createHttpConn returned no connection.
     */
    public static Map<String, List<String>> fetchHttpUrlHeaders(String urlStr, String userAgent, String postData, Map<String, String> headers) {
        Map<String, List<String>> headerMap = null;
        HttpURLConnection connection = createHttpConn(urlStr, userAgent, postData, headers);

        if (connection != null) {
            headerMap = connection.getHeaderFields();
        }
        return headerMap;
    }

    /**
     * Reads versionName from this app's own package info; any exception is logged and yields null.
     */
    public static String getAppVersion(Activity context) {
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                version = info.versionName;
            }
        } catch (Exception e) {
            AdLog.w(TAG, "getAppVersion Exception: " + e);
        }

        return version;
    }

    /**
     * Scales dip by screen density and rounds to the nearest pixel. For example, 50 dip at density
     * 2.0 gives 100 px, and 33 dip at density 1.5 gives 49.5, rounded to 50.
     */
    public static int toPixelUnits(Activity context, int dipUnit) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dipUnit * density);
    }

    public static String getAndroidID(Activity context) {

        if (sAndroidId == null) {
            // The Secure table is read first; the System table is queried with the same key only
            // when Secure has no value.
            sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (sAndroidId == null) {
                sAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return sAndroidId;
    }

    public static String getLibVersion() {
        return sLibVersion;
    }

    public static void setLibVersion(String libVersion) {
        sLibVersion = libVersion;
    }

    /**
     * Finds the largest image size referenced by the src attributes of the given
     * markup, falling back to its height/width attributes when an image cannot be loaded.
     */
    public static Point getImgSize(String hdmlString) {
        String regexImgSrc = "src\\s*=\\s*([\"'])?([^ \"']*)";
        int imgW = 0;
        int imgH = 0;

        Pattern pattern = Pattern.compile(regexImgSrc);
        Matcher matcher = pattern.matcher(hdmlString);
        int gCount = matcher.groupCount();

        while (matcher.find()) {
            for (int i = 1; i <= gCount; i++) {
                String src = matcher.group(2);
                if (src != null) {
                    Drawable drawable = null;
                    Bitmap b = null;
                    // Each image is fetched synchronously over the network, so this method must
                    // run off the UI thread, as scaleWebView arranges.
                    try {
                        AdLog.v(TAG, "Src link: " + src);
                        URL imgURL = new URL(src);
                        InputStream inStream = (InputStream) imgURL.getContent();
                        drawable = Drawable.createFromStream(inStream, "src");
                        inStream.close();
                        // A non-bitmap drawable fails the cast, and an undecodable stream leaves
                        // drawable null so getBitmap throws; both are caught, leaving b null and
                        // taking the attribute fallback.
                        b = ((BitmapDrawable) drawable).getBitmap();
                    } catch (Exception e) {
                        AdLog.w(TAG, "Ad Exception: " + e);
                    }

                    // The fallback reads the first height="digits" and width="digits" anywhere in
                    // the markup, not necessarily on this image.
                    if ((drawable == null) || (b == null)) {
                        int imgHtmlH = 0;
                        int imgHtmlW = 0;

                        Pattern pHtmlHeight = Pattern.compile("\\bheight=\"(\\d+)(?:$|\\D)");
                        Matcher mHtmlHeight = pHtmlHeight.matcher(hdmlString);
                        String strHtmlH = "";
                        if (mHtmlHeight.find()) {
                            // The match includes one trailing character, so height="50" matches as
                            // height="50" and the two replaces strip it down to 50; "50px" would
                            // leave 50p, which fails parsing below.
                            strHtmlH = mHtmlHeight.group().replace(("height=\""), "").replace("\"", "");
                        }

                        Pattern pHtmlWidth = Pattern.compile("\\bwidth=\"(\\d+)(?:$|\\D)");
                        Matcher mHtmlWidth = pHtmlWidth.matcher(hdmlString);
                        String strHtmlW = "";
                        if (mHtmlWidth.find()) {
                            strHtmlW = mHtmlWidth.group().replace(("width=\""), "").replace("\"", "");
                        }

                        // Height is parsed before width inside one try. Markup with height="50"
                        // but no width still yields imgHtmlH = 50, while imgHtmlW stays 0 after
                        // the failed parse.
                        if (strHtmlH.length() != 0) {
                            try {
                                imgHtmlH = Integer.parseInt(strHtmlH);
                                imgHtmlW = Integer.parseInt(strHtmlW);
                            } catch (Exception e) {
                                AdLog.w(TAG, "getImgSize Exception: " + e);
                            }
                            if (imgHtmlH > imgH) {
                                imgH = imgHtmlH;
                            }

                            if (imgHtmlW > imgW) {
                                imgW = imgHtmlW;
                            }
                        }
                    } else {
                        // Width and height are maximised separately, so a 300x50 image and a
                        // 100x250 image together give (300, 250).
                        int imgNewW = b.getWidth();
                        int imgNewH = b.getHeight();

                        if (imgNewW > imgW) {
                            imgW = imgNewW;
                        }

                        if (imgNewH > imgH) {
                            imgH = imgNewH;
                        }
                    }
                }
            }
        }

        // With no src found and no usable attributes, the result is (0, 0).
        return new Point(imgW, imgH);
    }

    /**
     * Image sizing runs on a new thread because it uses the network, and the layout change is
     * posted back with runOnUiThread. With a null activity the size is computed but the WebView is
     * left unchanged.
     */
    public static void scaleWebView(final String adContents, final Activity activity, final WebView webView, final Point bannerSize) throws IOException {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Point imgSize = getImgSize(adContents);
                if (activity != null) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // By default the current WebView scale is kept. When the image is
                            // taller than 1 px, k = banner height / image height; a 50-high banner
                            // and a 640x100 image give k = 0.5, scaleWidth = 320, and at scale 1.0
                            // an initial scale of 50%.
                            float k = 0;
                            int scalePerc = (int) (webView.getScale() * 100);
                            float scaleWidth = 0;
                            if (imgSize.y > 1) {
                                k = (float) bannerSize.y / (float) imgSize.y;
                                scaleWidth = (float) imgSize.x * k;
                                scalePerc = (int) (webView.getScale() * 100 * k);
                            }

                            activity.getResources();
                            int webViewWidth = bannerSize.x;
                            // bannerSize is treated as dip and converted to pixels.
                            webViewWidth = toPixelUnits(activity, webViewWidth);

                            // The scaled width is used only when it lies strictly between banner
                            // width − 120 and banner width. For a 320 banner that range is (200,
                            // 320), so 300 is used while 320 keeps the banner width.
                            if (scaleWidth > (bannerSize.x - 120) && scaleWidth < bannerSize.x) {
                                webViewWidth = toPixelUnits(activity, (int) scaleWidth);
                            }

                            AdLog.v(TAG, "Scale w " + webViewWidth);
                            // These new params replace any the WebView already had: the view fills
                            // the parent's height and is centered horizontally.
                            RelativeLayout.LayoutParams adContLayoutParams = new RelativeLayout.LayoutParams(webViewWidth, RelativeLayout.LayoutParams.FILL_PARENT);
                            adContLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            webView.setLayoutParams(adContLayoutParams);
                            // setInitialScale takes a percentage, so a value of 50 means half
                            // size.
                            webView.setInitialScale(scalePerc);
                        }
                    });
                }
            }
        }).start();
    }

    @SuppressWarnings("unused")
	private static String buildRtbReqFull() {
        JSONObject req = null;
        try {
            JSONObject publisher = new JSONObject();
            publisher.put("id", "pubid");
            JSONArray categoryArray = new JSONArray();
            categoryArray.put("IAB3");
            publisher.put("cat", categoryArray);

            JSONObject application = new JSONObject();
            application.put("bundle", "id964435648");
            application.put("publisher", publisher);
            application.put("name", "appname");
            JSONArray categoryFullArray = new JSONArray();
            categoryFullArray.put("IAB1");
            categoryFullArray.put("IAB2-2");
            application.put("cat", categoryFullArray);

            JSONObject producer = new JSONObject();
            producer.put("id", "pubid");
            JSONArray prodCatArray = new JSONArray();
            prodCatArray.put("IAB3");
            producer.put("cat", prodCatArray);

            JSONObject content = new JSONObject();
            content.put("episode", 1);
            content.put("id", "contentid");
            content.put("producer", producer);
            application.put("content", content);

            application.put("keywords", "key,word");
            application.put("id", "appid");

            JSONObject ext = new JSONObject();
            JSONObject impBanner = new JSONObject();
            String[] mimes = {"mime/type"};
            impBanner.put("h", 50);
            impBanner.put("mimes", new JSONArray(mimes));
            impBanner.put("pos", 1);
            impBanner.put("w", 320);
            JSONObject imp = new JSONObject();
            imp.put("tagid", "2");
            imp.put("bidfloorcur", "USD");
            imp.put("banner", impBanner);
            imp.put("id", "testimpid");
            JSONArray imps = new JSONArray();
            imps.put(imp);

            JSONObject devGeo = new JSONObject();
            devGeo.put("lat", 54.3123);
            devGeo.put("country", "US");
            devGeo.put("lon", 32.12312);
            JSONObject device = new JSONObject();
            device.put("geo", devGeo);
            device.put("ip", "203.0.113.3");
            device.put("make", "Apple");
            device.put("devicetype", 1);
            device.put("ua", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0");

            JSONObject user = new JSONObject();
            JSONArray data = new JSONArray();
            JSONObject userData = new JSONObject();
            JSONObject segment = new JSONObject();
            segment.put("id", "segmentid");
            segment.put("value", "2012");
            segment.put("name", "yob");
            JSONArray userDataSegments = new JSONArray();
            userDataSegments.put(segment);
            userData.put("segment", userDataSegments);
            userData.put("id", "dataid");
            data.put(userData);
            user.put("data", data);
            user.put("id", "userid");
            user.put("yob", 2012);

            req = new JSONObject();
            req.put("test", 1);
            req.put("app", application);
            req.put("ext", ext);
            req.put("at", 2);
            req.put("imp", imps);
            req.put("device", device);
            req.put("tmax", 100);
            req.put("id", "testbrqid");
            req.put("user", user);
        } catch (Exception e) {
            req = null;
            AdLog.w(TAG, "buildRtbReq Exception: " + e);
        }

        return (req != null ? req.toString() : null);
    }

    /**
     * The package name fills both app "bundle" and "id", and the request "id" is a fresh random
     * UUID on every call. JSON exceptions give null.
     */
    public static String buildRtbReq(String appName, String packageName, int banWidth, int banHeight, double latitude, double longitude) {
        JSONObject req = null;
        try {
            JSONObject application = new JSONObject();
            application.put("bundle", packageName);

            application.put("name", appName);
            application.put("keywords", "key,word");
            application.put("id", packageName);

            JSONObject ext = new JSONObject();
            JSONObject impBanner = new JSONObject();
            impBanner.put("h", banHeight);
            JSONArray mimes = new JSONArray();

            // JSONArray.put returns the array itself, so the chain appends the three MIME types in
            // this order.
            mimes.put("text/html").put("image/jpg").put("image/gif");

            impBanner.put("mimes", mimes);
            impBanner.put("pos", 1);
            impBanner.put("w", banWidth);
            JSONObject imp = new JSONObject();
            imp.put("tagid", "2");
            imp.put("bidfloorcur", "USD");
            imp.put("banner", impBanner);
            imp.put("id", "testimpid");
            JSONArray imps = new JSONArray();
            imps.put(imp);

            JSONObject device = new JSONObject();
            // Geo data is added only when both coordinates are strictly positive, so 0 or any
            // negative value (for example longitude −74.0) leaves it out; when included, the
            // country is always "US".
            if ((latitude > 0 && longitude > 0)) {
                JSONObject devGeo = new JSONObject();
                devGeo.put("lat", latitude);
                devGeo.put("country", "US");
                devGeo.put("lon", longitude);
                device.put("geo", devGeo);
            }
            device.put("make", android.os.Build.MANUFACTURER);
            device.put("model", android.os.Build.MODEL);
            device.put("os", "Android");
            device.put("devicetype", 1);
            // Both values come from the static fields. org.json drops a key whose value is put as
            // null, so an unset user agent or device id leaves "ua" or "ifa" out.
            device.put("ua", sUserAgent);
            device.put("ifa", sDeviceId);

            req = new JSONObject();
            req.put("test", 1);
            req.put("app", application);
            req.put("ext", ext);
            req.put("at", 2);
            req.put("imp", imps);
            req.put("device", device);
            req.put("tmax", 100);
            req.put("id", UUID.randomUUID().toString());
        } catch (Exception e) {
            req = null;
            AdLog.w(TAG, "buildRtbReq Exception: " + e);
        }

        return (req != null ? req.toString() : null);
    }

    public static String md5(String str) {

        MessageDigest md;
        String md5 = "";
        try {
            md = MessageDigest.getInstance("MD5");
            // The string is hashed as UTF-8 bytes. If the MD5 algorithm is unavailable, the method
            // logs the error and returns "".
            md.update(Charset.forName("UTF-8").encode(str));
            // Reading the digest as a positive BigInteger and formatting it with %032x restores
            // leading zeros, so a digest starting with byte 0x0a still gives 32 hex characters.
            md5 = String.format("%032x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            AdLog.w(TAG, "md5 hash generation exception: " + e);
        }
        return md5;
    }

}
