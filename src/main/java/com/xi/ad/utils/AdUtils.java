package com.xi.ad.utils;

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

/**
 * Ad framework utils and constants.
 */
public class AdUtils {

    private static final String TAG = AdUtils.class.getSimpleName(); // Log tag

    /**
     * Ad framework version.
     */
    public static final String VERSION = BuildConfig.VERSION;

    /**
     * Ad framework version.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Version of various framework libs.
     */
    private static String sLibVersion = "default";

    /**
     * Amazon device flag.
     */
    public static boolean isAmazon() {
        // Either field matching "amazon" in any case is enough.
        return (Build.MANUFACTURER.equalsIgnoreCase("amazon") || Build.BRAND.equalsIgnoreCase("amazon"));
    }

    /**
     * Android ID.
     */
    private static String sAndroidId = null;

    /**
     * Device ID.
     */
    private static String sDeviceId = null;

    /**
     * Browser User Agent string.
     */
    private static String sUserAgent = null;

    /**
     * Gets User Agent string.
     *
     * @param activity Activity context.
     * @return User Agent string.
     */
    public static String getUserAgent(Activity activity) {
        // The value is cached after the first success. If the WebView cannot be built here (a
        // WebView must be created on the UI thread), null is returned and the next call tries
        // again.
        if (sUserAgent == null) {
            try {
                sUserAgent = (new WebView(activity)).getSettings().getUserAgentString(); // Set user agent
            }
            catch (Exception e) {
                AdLog.e(TAG, "Cannot get/set user agent: " + e);
            }
        }
        return sUserAgent;
    }

    /**
     * Checks if device is online.
     *
     * @param activity Activity context.
     * @return <code>true</code> if device is online.
     */
    public static boolean isOnline(Activity activity) {
        // A null activity or a missing connectivity service counts as offline.
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNet = cm.getActiveNetworkInfo();
                return (activeNet != null) && activeNet.isConnectedOrConnecting();
            }
        }
        return false;
    }

    /**
     * Clones RelativeLayout.LayoutParams class.
     *
     * @param lp {@link RelativeLayout.LayoutParams RelativeLayout.LayoutParams} to clone.
     * @return Cloned {@link RelativeLayout.LayoutParams RelativeLayout.LayoutParams}.
     */
    public static RelativeLayout.LayoutParams copyLayoutParams(RelativeLayout.LayoutParams lp) {
        RelativeLayout.LayoutParams cloneLp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)lp); // Copy LayoutParams
        // A rule is set when its slot holds a nonzero value. Only those slots are re-added, with
        // addRule(i, rules[i]).
        int[] rules = lp.getRules(); // Get rules
        for (int i = 0; i < rules.length; i++) {
            if (rules[i] != 0) { cloneLp.addRule(i, rules[i]); } // Set rules
        }
        return cloneLp;
    }

    /**
     * Sets Device ID.
     *
     * @param deviceId Device ID
     */
    public static void setDeviceId(String deviceId) {
        // The first non-null value wins and later calls are ignored. Passing null leaves it unset.
        if (sDeviceId == null) {
            sDeviceId = deviceId;
        }
    }

    /**
     * Sets User Agent string.
     *
     * @param userAgent User Agent string.
     */
    public static void setUserAgent(String userAgent) {
        // Same first-wins rule as setDeviceId, and this also blocks any value later read by
        // getUserAgent.
        if (sUserAgent == null) {
            sUserAgent = userAgent;
        }
    }

    /**
     * Downloads Bitmap from the specified URL.
     *
     * @param urlString URL string.
     * @return Downloaded Bitmap.
     */
    public static Bitmap downloadBitmap(String urlString) {
        AdLog.d(TAG, "Downloading Bitmap: " + urlString);
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlString);
            InputStream is = (InputStream)url.getContent();
            // Null if the download fails or the data cannot be decoded as an image.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Exception e) {
            AdLog.w(TAG, "Bitmap download error: " + e);
        }
        return bitmap;
    }

    /**
     * Creates HttpURLConnection connection.
     *
     * @param urlString URL string.
     * @param userAgent User Agent string.
     * @param body HTTP request body.
     * @param headers HTTP Request headers.
     * @return Established HttpURLConnection connection.
     */
    private static HttpURLConnection createHttpConn(String urlString, String userAgent, String body, Map<String, String> headers) {

        HttpURLConnection httpConn = null;
        // The check is a plain prefix test on the string, so only lower-case "https" URLs take the
        // HTTPS branch.
        boolean isSecure = urlString.startsWith("https");
        try {

            // A non-null body, even an empty one, makes the request a POST.
            String method = (body != null) ? "POST" : "GET";
            AdLog.d(TAG, "HTTP" + (isSecure ? "S " : " ") + method + " URL: " + urlString);

            URL url = new URL(urlString);
            if (isSecure) {
                httpConn = (HttpsURLConnection)url.openConnection();
            }
            else {
                httpConn = (HttpURLConnection)url.openConnection();
            }
            httpConn.setRequestMethod(method); // Set request method
            httpConn.setReadTimeout(10000); // Set 10 sec timeout

            if (userAgent != null) {
                AdLog.d(TAG, "Using User-Agent: " + userAgent);
                httpConn.setRequestProperty("User-Agent", userAgent);
            }

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpConn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // setDoOutput must come before getOutputStream. The body has to be written before
            // getResponseCode, because that call sends the request.
            if (body != null) {
                httpConn.setDoOutput(true); // Set output
                OutputStream os = httpConn.getOutputStream(); // Get output stream
                // getBytes() with no argument uses the platform default charset.
                os.write(body.getBytes()); // Write body
                os.flush();
                os.close();
            }

            int responseCode = httpConn.getResponseCode(); // Get response code
            AdLog.d(TAG, "HTTP Response Code: " + responseCode + " for URL: " + urlString);
            // Only a 200 response returns the connection. Any other code, like any exception,
            // gives null to every caller.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return httpConn;
            }

        }
        catch (Exception e) {
            AdLog.w(TAG, "AdUtils.fetchHttpUrl Exception: " + e);
        }
        if (httpConn != null) {
            httpConn.disconnect(); // Release connection
        }
        return null;
    }

    /**
     * Read response content.
     *
     * @param httpConn HTTP connection.
     * @return Response content string.
     */
    private static String readResponse(HttpURLConnection httpConn) {
        BufferedReader rd = null;
        try {
            StringBuilder sb = new StringBuilder(); // Create string builder
            rd = new BufferedReader(new InputStreamReader(httpConn.getInputStream())); // Get response content reader
            String line;
            while ((line = rd.readLine()) != null) {
                // Every line, the last one included, gets "\n", so the original line endings are
                // not kept. An empty body gives "".
                sb.append(line).append("\n"); // Read response to string builder
            }
            return sb.toString(); // Return response content
        }
        catch (IOException e) {
            AdLog.w(TAG, "AdUtils.fetchHttpUrl Exception: " + e);
        }
        finally {
            if (rd != null) {
                try {
                    rd.close(); // Close response content reader
                }
                catch (IOException e) {
                    AdLog.w(TAG, "AdUtils.fetchHttpUrl Exception: " + e);
                }
            }
        }
        return null;
    }

    /**
     * Gets HTTP URL.
     *
     * @param urlString URL string.
     * @param userAgent User Agent string.
     * @param readResponse <code>true</code> if response content must be read, <code>false</code> otherwise.
     * @param body HTTP Request body.
     * @param headers HTTP Request headers.
     * @return Response content if <code>readResponse</code> is <code>true</code>, <code>null</code> otherwise.
     */
    public static String fetchHttpUrl(String urlString, String userAgent, boolean readResponse, String body, Map<String, String> headers) {
        HttpURLConnection httpConn = createHttpConn(urlString, userAgent, body, headers); // Open connection
        // With readResponse false the request is still sent and its status checked, but null is
        // always returned.
        String response = ((httpConn != null) && readResponse) ? readResponse(httpConn) : null;
        if ((httpConn != null) && !readResponse) {
            httpConn.disconnect(); // Release connection
        }
        return response;
    }

    /**
     * Gets HTTP URL.
     *
     * @param urlString URL string.
     * @param userAgent User Agent string.
     * @param readResponse <code>true</code> if response content must be read, <code>false</code> otherwise.
     * @return Response content if <code>readResponse</code> is <code>true</code>, <code>null</code> otherwise.
     */
    public static String fetchHttpUrl(String urlString, String userAgent, boolean readResponse) {
        return fetchHttpUrl(urlString, userAgent, readResponse, null, null);
    }

    /**
     * Pings the URL.
     *
     * @param urlString URL string.
     * @return <code>null</code>, the response content is not read.
     */
    public static String fetchHttpUrl(String urlString) {
        return fetchHttpUrl(urlString, null, false, null, null);
    }

    /**
     * Gets response header field.
     *
     * @param urlString URL string.
     * @param userAgent User Agent string.
     * @param headerName Response header name.
     * @param body HTTP Request body.
     * @param headers Request headers.
     * @return Header fields.
     */
    public static List<String> fetchHttpUrlHeader(String urlString, String userAgent, String body, Map<String, String> headers, String headerName) {
        Map<String, List<String>> allHeaders = fetchHttpUrlHeaders(urlString, userAgent, body, headers); // Get all headers
        // Null means the request failed or returned a non-200 status. A missing header also gives
        // null.
        return (allHeaders != null) ? allHeaders.get(headerName) : null; // Get header value
    }

    /**
     * Gets response header fields.
     *
     * @param urlString URL string.
     * @param userAgent User Agent string.
     * @param body HTTP Request body.
     * @param headers Request headers.
     * @return Header fields.
     */
    public static Map<String, List<String>> fetchHttpUrlHeaders(String urlString, String userAgent, String body, Map<String, String> headers) {
        HttpURLConnection httpConn = createHttpConn(urlString, userAgent, body, headers); // Open connection
        if (httpConn == null) {
            return null;
        }
        Map<String, List<String>> fields = httpConn.getHeaderFields();
        httpConn.disconnect(); // Release connection
        return fields;
    }

    /**
     * Converts integer size to pixel units.
     *
     * @param a {@link android.app.Activity} context.
     * @param value Value to convert.
     * @return Size in pixels.
     */
    public static int toPixelUnits(Activity a, int value) {
        // Example: with density 2.0, 50 becomes 100. With 1.5, 25 becomes 37.5 and rounds to 38.
        float scale = a.getResources().getDisplayMetrics().density;
        return Math.round(value * scale);
    }

    /**
     * Gets Android ID.
     *
     * @param a {@link android.app.Activity} context.
     * @return Android ID.
     */
    public static String getAndroidID(Activity a) {
        // The ID is looked up once and cached. If the secure setting is null, the same key is
        // tried in the system settings.
        if (sAndroidId == null) {
            sAndroidId = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID); // Secure search
            if (sAndroidId == null) {
                sAndroidId = Settings.System.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID); // System search
            }
        }
        return sAndroidId;
    }

    /**
     * Gets library version.
     *
     * @return Library version.
     */
    public static String getLibVersion() {
        return sLibVersion;
    }

    /**
     * Sets library version.
     *
     * @param libVersion Library version.
     */
    public static void setLibVersion(String libVersion) {
        AdUtils.sLibVersion = libVersion;
    }

    /**
     * Gets app version.
     *
     * @param activity Activity context.
     * @return App version.
     */
    public static String getAppVersion(Activity activity) {
        String appVersion = null;
        try {
            // Returns null if the package lookup throws or versionName is unset.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA); // Get package info
            if (pInfo != null) {
                appVersion = pInfo.versionName; // Get app version
            }
        }
        catch (Exception e) {
            AdLog.w(TAG, "getAppVersion Exception: " + e);
        }
        return appVersion;
    }

    /**
     * Gets img size from img tag.
     *
     * @param content HTML content.
     * @return img size.
     */
    public static Point getImgSize(String content) {

        // Group 1 is the optional opening quote and group 2 the link, which runs up to the first
        // space or quote.
        Pattern p = Pattern.compile("src\\s*=\\s*([\"'])?([^ \"']*)");
        Matcher m = p.matcher(content);

        int w = 0;
        int h = 0;
        // For each src found, the image is fetched to read its real size, and w and h keep the
        // largest width and height seen.
        while (m.find()) {
            for (int i = 1; i <= m.groupCount(); i++) {
                String link = m.group(2); // Get img source
                if (link != null) {

                    Drawable drawable = null;
                    Bitmap b = null;
                    try {
                        AdLog.v(TAG, "Src link: " + link);
                        URL url = new URL(link);
                        InputStream is = (InputStream)url.getContent();
                        drawable = Drawable.createFromStream(is, "src"); // Get drawable
                        is.close();
                        b = ((BitmapDrawable)drawable).getBitmap(); // Get Bitmap
                    }
                    catch (Exception e) {
                        AdLog.w(TAG, "Ad Exception: " + e);
                    }

                    int imgW = 0, imgH = 0;
                    // The cast to BitmapDrawable throws for other drawable types, so b stays null
                    // and the attribute fallback below is used.
                    if ((drawable != null) && (b != null)) {
                        imgW = b.getWidth();
                        imgH = b.getHeight();
                        if (imgW > w) { w = imgW; }
                        if (imgH > h) { h = imgH; }
                    }
                    else {

                        // The trailing (?:$|\D) takes one non-digit, normally the closing quote.
                        // For height="50" the match is height="50" and the two replaces leave
                        // "50".
                        Pattern attrP = Pattern.compile("\\bheight=\"(\\d+)(?:$|\\D)");
                        Matcher attrM = attrP.matcher(content);
                        String height = "";
                        if (attrM.find()) {
                            height = attrM.group().replace("height=\"","");
                            height = height.replace("\"","");
                        }

                        attrP = Pattern.compile("\\bwidth=\"(\\d+)(?:$|\\D)");
                        attrM = attrP.matcher(content);
                        String width = "";
                        if (attrM.find()) {
                            width = attrM.group().replace("width=\"","").replace("\"","");
                        }

                        // Only a found height enables the fallback. If width is missing, parsing
                        // "" throws after imgH is already set, so the height still counts and the
                        // width stays 0.
                        if (height.length() != 0) {
                            try {
                                imgH = Integer.parseInt(height);
                                imgW = Integer.parseInt(width);
                            }
                            catch (Exception e) {
                                AdLog.w(TAG, "getImgSize Exception: " + e);
                            }
                            if (imgH > h) { h = imgH; }
                            if (imgW > w) { w = imgW; }
                        }

                    }

                }
            }
        }
        return new Point(w, h);
    }

    /**
     * Scales WebView.
     *
     * @param content HTML content.
     * @param a {@link android.app.Activity} context.
     * @param wv WebView to scale.
     * @param bannerSize Banner size.
     */
    public static void scaleWebView(final String content, final Activity a, final WebView wv, final Point bannerSize) throws IOException {

        // The image fetch in getImgSize runs on a background thread; only the layout work is
        // posted to the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                final Point imgSize = getImgSize(content); // Get img size
                if (a != null) {
                    a.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // With no usable image height, scaled_w stays 0, so the banner width
                            // is used and the WebView keeps its current scale.
                            float scaled_w = 0;
                            int initScale = (int)(wv.getScale() * 100);
                            // The y > 1 guard keeps the division off zero. Example: banner (320,
                            // 50) and image (600, 100) give resize 0.5, scaled_w 300, and a scale
                            // of half the current one.
                            if (imgSize.y > 1) {
                                float resize = (float)bannerSize.y / (float)imgSize.y;
                                scaled_w = imgSize.x * resize;
                                initScale = (int)(wv.getScale() * 100 * resize);
                            }

                            a.getResources();
                            int w = toPixelUnits(a, bannerSize.x); // Convert size to pixels

                            // A scaled width between bannerSize.x - 120 and bannerSize.x replaces
                            // the banner width. In the example above, 300 lies between 200 and
                            // 320, so the WebView is 300 dp wide.
                            int dx = bannerSize.x - 120;
                            if ((scaled_w > dx) && (scaled_w < bannerSize.x)) {
                                w = toPixelUnits(a, (int) scaled_w); // Set artificial width for images
                            }

                            AdLog.v(TAG, "Scale w " + w);

                            RelativeLayout.LayoutParams webviewLp = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT); // Set layout params
                            webviewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            wv.setLayoutParams(webviewLp); // Set layout params
                            wv.setInitialScale(initScale); // Set init scale

                        }

                    });
                }

            }

        }).start();

    }

    /**
     * Builds a full sample RTB bid request.
     */
    private static String buildRtbReqFull() {
        JSONObject req = new JSONObject();
        try {
            req.put("test", 1);
            req.put("app", new JSONObject()
                    .put("bundle", "id000000000")
                    .put("publisher", new JSONObject()
                            .put("id", "pubid")
                            .put("cat", new JSONArray().put("IAB3"))
                    )
                    .put("name", "appname")
                    .put("cat", new JSONArray().put("IAB1").put("IAB2-2"))
                    .put("content", new JSONObject()
                            .put("episode", 1)
                            .put("id", "contentid")
                            .put("producer", new JSONObject()
                                    .put("id", "pubid")
                                    .put("cat", new JSONArray().put("IAB3"))
                            )
                    )
                    .put("keywords","key,word")
                    .put("id","appid")
            );
            req.put("ext", new JSONObject());
            req.put("at", 2);
            req.put("imp", new JSONArray()
                    .put(new JSONObject()
                            .put("tagid", "2")
                            .put("bidfloorcur", "USD")
                            .put("banner", new JSONObject()
                                    .put("h", 50)
                                    .put("mimes", new JSONArray("[\"mime/type\"]"))
                                    .put("pos", 1)
                                    .put("w", 320)
                            )
                            .put("id", "testimpid")
                    )
            );
            req.put("device", new JSONObject()
                    .put("geo", new JSONObject()
                            .put("lat", 54.3123)
                            .put("country", "US")
                            .put("lon", 32.12312)
                    )
                    .put("ip", "203.0.113.3")
                    .put("make", "Apple")
                    .put("devicetype", 1)
                    .put("ua", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
            );
            req.put("tmax", 100);
            req.put("id", "testbrqid");
            req.put("user", new JSONObject()
                    .put("data", new JSONArray()
                            .put(new JSONObject()
                                    .put("segment", new JSONArray()
                                            .put(new JSONObject()
                                                    .put("id", "segmentid")
                                                    .put("value", "2012")
                                                    .put("name", "yob")
                                            )
                                    )
                                    .put("id", "dataid")
                            )
                    )
                    .put("id", "userid")
                    .put("yob", 2012)
            );
        }
        catch (Exception e) {
            AdLog.w(TAG, "buildRtbReq Exception: " + e);
            req = null;
        }
        return (req != null) ? req.toString() : null;
    }

    /**
     * Builds an RTB bid request JSON string.
     */
    public static String buildRtbReq(String appName, String bundle, int w, int h, double lat, double lon) {
        JSONObject req = new JSONObject();
        try {

            req.put("test", 1);
            req.put("app", new JSONObject()
                .put("bundle", bundle)
                .put("name", appName)
                .put("keywords","key,word")
                .put("id", bundle)
            );
            req.put("ext", new JSONObject());
            req.put("at", 2);
            req.put("imp", new JSONArray()
                .put(new JSONObject()
                    .put("tagid", "2")
                    .put("bidfloorcur", "USD")
                    .put("banner", new JSONObject()
                        .put("h", h)
                        .put("mimes", new JSONArray().put("text/html").put("image/jpg").put("image/gif"))
                        .put("pos", 1)
                        .put("w", w)
                    )
                        .put("id", "testimpid")
                )
            );

            JSONObject device = new JSONObject();
            // Geo is sent only when both coordinates are strictly positive. Zero or negative
            // values, such as southern or western positions, leave it out.
            if ((lat > 0) && (lon > 0)) {
                device.put("geo", new JSONObject()
                    .put("lat", lat)
                    .put("country", "US")
                    .put("lon", lon)
                );
            }
            device.put("make", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("os", "Android");
            device.put("devicetype", 1);
            // org.json's put with a null value removes the key, so an unset user agent or device
            // ID leaves "ua" or "ifa" out rather than sending null.
            device.put("ua", sUserAgent);
            device.put("ifa", sDeviceId);
            req.put("device", device);

            req.put("tmax", 100);
            // A fresh random request ID is made on every call.
            req.put("id", UUID.randomUUID().toString());

        }
        catch (Exception e) {
            AdLog.w(TAG, "buildRtbReq Exception: " + e);
            req = null;
        }
        return (req != null) ? req.toString() : null;
    }

    /**
     * Gets md5 hash.
     *
     * @param s Input string to hash.
     * @return md5 hash, or empty string on failure.
     */
    public static String md5(String s) {
        String out = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is encoded as UTF-8 before hashing, so the result does not depend on the
            // platform charset.
            md.update(Charset.forName("UTF-8").encode(s));
            // Signum 1 reads the digest as unsigned. %032x restores leading zeros that BigInteger
            // drops, so a digest starting 0x0f still gives 32 hex characters.
            out = String.format("%032x", new BigInteger(1, md.digest())); // Get md5 hash
        }
        catch (NoSuchAlgorithmException e) {
            AdLog.w(TAG, "md5 hash generation exception: " + e);
        }
        return out;
    }

}
