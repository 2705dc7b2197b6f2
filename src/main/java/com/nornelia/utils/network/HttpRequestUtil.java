/*
 * Opens HTTP connections with timeouts and returns the response body as one string or as a parsed
 * JSON object. performRequestWithDefaultUa drives each request: it creates the connection, adds
 * any user agent, reads the status through measureResponse, reads the body through readResponse,
 * then disconnects. Malformed URLs and 4xx statuses become HttpException, timeouts become
 * NetworkException, and body read errors become ResponseReadException. The user agent is static
 * state shared by every call.
 */
package com.nornelia.utils.network;

import android.content.Context;

import com.nornelia.info.device.UserAgentProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for making HttpURLConnections and performing HTTP requests.
 */
public class HttpRequestUtil {

    /**
     * Both values are in milliseconds. The read timeout is used by the two-argument
     * createHttpConnection, and the connect timeout by performRequestJson.
     */
    private static int defaultReadTimeout = 1000;
    private static int defaultConnectTimeout = 1000;

    /**
     * Filled once by the first call that passes a Context, then reused by every later call,
     * including calls with a null Context.
     */
    private static String userAgent;


    /**
     * Sentinel returned when a body is not valid JSON. Compare against it by identity, because in
     * every other respect it is an empty object.
     */
    public static final JSONObject NULL_JSON_OBJECT = new JSONObject() {
        @Override
        public final String toString() {
            return "NULL_JSON_OBJECT";
        }
    };

    /**
     * Returns the milliseconds that getResponseCode took, which includes connecting and sending
     * the request. Only 400–499 is rejected here, so a 500 status still returns a time.
     */
    private static long measureResponse(HttpURLConnection conn) throws HttpException, NetworkException {
        try {
            long before = System.currentTimeMillis();
            final int responseCode = conn.getResponseCode();
            long diff = System.currentTimeMillis() - before;
            if (responseCode >= 400 && responseCode <= 499) {
                throw new HttpException("Unexpected response code: " + responseCode);
            }
            return diff;
        } catch (SocketTimeoutException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new HttpException(conn.getURL().toString(), e);
        }
    }


    public static HttpURLConnection createHttpConnection(String url, int connectTimeout) throws HttpException, NetworkException {
        return createHttpConnection(url, connectTimeout, defaultReadTimeout);
    }

    /**
     * The URL must use an HTTP or HTTPS scheme, because the connection is cast to
     * HttpURLConnection.
     */
    public static HttpURLConnection createHttpConnection(String url, int connectTimeout, int readTimeout) throws HttpException, NetworkException {
        return (HttpURLConnection) createUrlConnection(url, connectTimeout, readTimeout);
    }

    public static URLConnection createUrlConnection(String url, int connectTimeout, int readTimeout) throws HttpException,
            NetworkException {
        try {
            URL urlObj = new URL(url);
            URLConnection connection = urlObj.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            return connection;
        } catch (MalformedURLException | ProtocolException e) {
            throw new HttpException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    public static String performHttpRequest(String urlString,int connectTimeout)
            throws HttpException, NetworkException, ResponseReadException {
      return performRequestWithDefaultUa(null, urlString, connectTimeout);
    }

    public static JSONObject performRequestJson(String urlString) throws HttpException, NetworkException, ResponseReadException {
        try {
            // Passes no Context, so a user agent is sent only if an earlier call cached one. A
            // body of "oops" yields NULL_JSON_OBJECT instead of an exception.
            return new JSONObject(performRequestWithDefaultUa(null,urlString, defaultConnectTimeout));
        } catch (JSONException e) {
            return NULL_JSON_OBJECT;
        }
    }

    public static String performRequestWithDefaultUa(Context ctx, String urlString, int connectTimeout) throws HttpException,
            NetworkException, ResponseReadException {
        HttpURLConnection connection = null;
        try {
            connection = createHttpConnection(urlString,connectTimeout);
            final String ua;
            // With nothing cached and no Context, ua stays empty and no header is added.
            if (userAgent == null) {
                if (ctx != null) {
                    ua = (String) new UserAgentProvider(ctx).getUserAgent();
                    userAgent = ua;
                } else {
                    ua = "";
                }
            } else {
                new StringBuilder("using cached user-agent: ").append(userAgent);
                ua = userAgent;
            }
            if (!ua.equals("")) {
                connection.addRequestProperty("User-agent", ua);
            }
            // Reading the status first also opens the connection, so a 4xx response throws before
            // any body is read.
            long time = measureResponse(connection);
            String response = readResponse(connection);
            String log = String.format("time=%s, \nrequestUrl=%s \nresponse=%s", time, urlString, response);
            return response;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until the end of the stream and returns the total byte count.
     * Neither stream is closed or flushed here.
     */
    public static long pipeStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] data = new byte[4096];
        long    count = 0;
        int     n = 0;
        while (-1 != (n = inputStream.read(data))) {
            outputStream.write(data, 0, n);
            count += n;
        }
        return count;
    }

    public static String readDataFromStream(InputStream inputStream) throws ResponseReadException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            try {
                br = new BufferedReader(new InputStreamReader(inputStream));
                String s;
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
            } catch (Throwable e) {
                throw new ResponseReadException(e);
            }
        } finally {
            // The reader is closed on every path. A failure while closing is ignored, so it cannot
            // replace the result or the earlier exception.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    public static String readResponse(HttpURLConnection urlConnection) throws ResponseReadException {
        try {
            // HttpURLConnection.getInputStream throws for error statuses such as 500, which
            // surfaces here as ResponseReadException.
            return readDataFromStream(urlConnection.getInputStream());
        } catch (IOException ex) {
            throw new ResponseReadException(ex);
        }
    }
}
