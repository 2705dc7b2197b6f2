package com.xi.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.xi.ad.utils.AdLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtendableActivity extends Activity {

    public static final String class_tag = ExtendableActivity.class.getName();
    public static final String URL_MESSAGE = "url_message";
    public static final String UA_MESSAGE = "user_agent_message";
    private WebView mWebView;

    /**
     * Opens the String in msg.obj as a URI with ACTION_VIEW. It starts the activity through the
     * application context, which has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
     */
    Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String uri = (String) msg.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(ExtendableActivity.this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // The user agent comes from the UA_MESSAGE extra that the launching code puts in the
        // intent.
        mWebView.getSettings().setUserAgentString(getIntent().getStringExtra(UA_MESSAGE));
        mWebView.setSaveEnabled(true);
        mWebView.setFocusable(true);

        // The caller must supply URL_MESSAGE. Without it, url is null and the startsWith check
        // below throws.
        String url = getIntent().getStringExtra(URL_MESSAGE);
        mWebView.setWebViewClient(new FullScreenWebViewClient());
        // Store links are handed off through the Handler and the activity closes at once, so no
        // content view is ever set on this path.
        if (url.startsWith("https://play.google.com")) {
            Message msg = new Message();
            msg.obj = url;
            hand.sendMessage(msg);
            finish();
        } else {
            mWebView.loadUrl(url);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            setContentView(mWebView, params);
        }
    }

    private class FullScreenWebViewClient extends WebViewClient {
        /**
         * Walks every installed package and returns true as soon as one is named com.bn.nook.shop.
         */
        private boolean isNookDevice(Context context) {  
            PackageManager pm = context.getPackageManager();  
            List<PackageInfo> packges = pm.getInstalledPackages(0);  
            for (PackageInfo packageInfo : packges) {
            if(packageInfo.packageName.equals("com.bn.nook.shop")) {  
                    return true;  
                }  
            }  
          
            // no shop so it is not a nook device  
            return false;  
      }  

        /**
         * Takes the word characters after "/e/" as the code, for example ".../e/9781234?x=1" gives
         * "9781234". Failing that, it takes the digits of an ean= parameter, so "?ean=123&p=2"
         * gives "123". If neither matches it returns "".
         */
        private String getEanByUrl(URL barnesandnobleURL) {
            String nookEan = "";
            Pattern pattern = Pattern.compile("/e/\\w+");
            Matcher matcher = pattern.matcher(barnesandnobleURL.toString());
            if (matcher.find()) {
                nookEan = matcher.group().replace("/e/", "");
            } else {
                AdLog.w(class_tag, "Nook ean is empty!");
                // The code must be all digits and followed by the end of the string or a
                // non-digit, and "ean" must start at a word boundary.
                pattern = Pattern.compile("\\bean=(\\d+)(?:$|\\D)");
                matcher = pattern.matcher(barnesandnobleURL.toString());
                if (matcher.find()) {
                    nookEan = matcher.group(1);
                }
            }
            return nookEan;
        }


        /**
         * Always returns true, so the WebView never navigates by itself. Each branch either loads
         * the URL explicitly or hands it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {

            if (isNookDevice(ExtendableActivity.this)) {
                URL url;
                String ean = "";
                HttpURLConnection ucon = null;
                try {
                    url = new URL(requestUrl);
                    ucon = (HttpURLConnection) url.openConnection();
                    // Redirects are turned off so that the first response's Location header can be
                    // read instead of being followed.
                    ucon.setInstanceFollowRedirects(false);
                    // When the response has no Location header, new URL(null) throws
                    // MalformedURLException, which sends control to the fallback below.
                    URL secondURL = new URL(ucon.getHeaderField("Location"));
                    ean = getEanByUrl(secondURL);
                } catch (MalformedURLException e) {
                    AdLog.e(class_tag, "MalformedURLException in shouldOverrideUrlLoading()", e);
                    try {
                        url = new URL(requestUrl);
                        ean = getEanByUrl(url);
                    } catch (MalformedURLException ex) {
                        AdLog.e(class_tag, "Second MalformedURLException in  shouldOverrideUrlLoading()", ex);
                    }
                } catch (IOException e) {
                    AdLog.e(class_tag, "IOException in shouldOverrideUrlLoading()", e);
                } catch (RuntimeException e) {
                    AdLog.e(class_tag, "RuntimeException in shouldOverrideUrlLoading()", e);
                } finally {
                    if (ucon != null) {
                        ucon.disconnect();
                    }
                }
                // An empty ean, whether from a failure or no match, makes the view load the
                // original URL instead.
                if (ean.length() != 0) {
                    Intent i = new Intent();
                    i.setAction("com.bn.sdk.shop.details");
                    i.putExtra("product_details_ean", ean);
                    ExtendableActivity.this.startActivity(i);
                }else {
                    view.loadUrl(requestUrl);
                }
            } else {
                if (requestUrl.startsWith("market://")) {
                    Message msg = new Message();
                    msg.obj = requestUrl;
                    hand.sendMessage(msg);
                    finish();
                } else {
                    view.loadUrl(requestUrl);
                }
            }
            return true;
        }
    }

}
