package com.xi.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.xi.utils.AdLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ExtendableActivity for displaying web pages with a webview
 */
public class ExtendableActivity extends Activity {
    
    /**
     * Class TAG, used by AdLog.
     */
    public final static String class_tag = ExtendableActivity.class.getName();
    
    /**
     * Key used for passing URL message.
     */
    public final static String URL_MESSAGE = "url_message";
    
    /**
     * Key used for passing User-Agent message.
     */
    public final static String UA_MESSAGE = "user_agent_message";
    
    /**
     * WebView for displaying pages.
     */
    private WebView mWebView;

    
    Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String)msg.obj;
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(intent);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Create WebView
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Zooming controls
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Reset our user agent for this WebView to the one passed to us.
        mWebView.getSettings().setUserAgentString(this.getIntent().getStringExtra(UA_MESSAGE));
        mWebView.setSaveEnabled(true);
        mWebView.setFocusable(true);
        // Read the URL to load
       final  String url = this.getIntent().getStringExtra(URL_MESSAGE);
        // Set the WebViewClient to handle our WebView requests
        mWebView.setWebViewClient(new FullScreenWebViewClient());
        // Set the content view to be the WebView
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        if(url.startsWith("https://play.google.com")){
            Message msg = new Message();
            msg.obj = url;
            hand.sendMessage(msg);
            this.finish();
        }else{
            mWebView.loadUrl(url);
            setContentView(mWebView, rlp);
        }
    }
    
    /**
     * We override the default WebViewClient to handle new URL clicks from within the
     * WebView. On Nook devices links are opened in the Nook shop when an ean can be found,
     * market links are opened outside of the WebView, and all other links load in the WebView.
     */
    private class FullScreenWebViewClient extends WebViewClient {
    	
    	private boolean isNookDevice(Context context) 
    	{
    		PackageManager packageManager = context.getPackageManager();
    		List<PackageInfo> appsList = packageManager.getInstalledPackages(0);
    		for (PackageInfo currentPack : appsList) 
    		{
    			if (currentPack.packageName.equals("com.bn.nook.shop")) 
    			{
    				return true;
    			}
    		}
    		return false;
    	}
    	
    	private String getEanByUrl (URL aUrl) 
    	{
    	    String ean = "";
    	    Pattern eanPattern = Pattern.compile("/e/\\w+");
    	    Matcher matcher = eanPattern.matcher(aUrl.toString());
            if (matcher.find()) {
                String matchWithPrefix = matcher.group();
                ean = matchWithPrefix.replace("/e/", "");
            }
            else 
            {
                AdLog.w(class_tag, "Nook ean is empty!");
                // try again with alternative pattern
                eanPattern = Pattern.compile("\\bean=(\\d+)(?:$|\\D)");
                matcher = eanPattern.matcher(aUrl.toString());
                if (matcher.find()) 
                {
                    // only the digits, without the prefix and the trailing delimiter
                    ean = matcher.group(1);
                }
            }
            return ean;
        }
    	
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, final String url)
        {
        	if (isNookDevice(ExtendableActivity.this)) 
        	{
                URL newUrl;
                String ean = "";
                try {
                    newUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) newUrl
                            .openConnection();
                    connection.setInstanceFollowRedirects(false);
                    URL newSecuredurl = new URL(connection.getHeaderField("Location"));
                    ean = getEanByUrl(newSecuredurl);
                } catch (MalformedURLException e) {
                	AdLog.e(class_tag, "MalformedURLException in shouldOverrideUrlLoading()", e);
                    try
                    {
                        newUrl = new URL(url);
                        ean = getEanByUrl(newUrl);
                    } catch (MalformedURLException e1) 
                    {
                        AdLog.e(class_tag, "Second MalformedURLException in  shouldOverrideUrlLoading()", e1);
                    }
                } catch (IOException e) {
                	AdLog.e(class_tag, "IOException in shouldOverrideUrlLoading()", e);
				} catch (RuntimeException e) {
                	AdLog.e(class_tag, "RuntimeException in shouldOverrideUrlLoading()", e);
				}
                if(ean.length()!=0)
                {
                    Intent b = new Intent();
                    b.setAction("com.bn.sdk.shop.details");
                    b.putExtra("product_details_ean",ean); 
                    startActivity(b);
                }
                else
                {
                	view.loadUrl(url);
                }
        	}
        	else
        	{
    	        if (url.startsWith("market://"))  {
                    Message msg = new Message();
                    msg.obj = url;
                    hand.sendMessage(msg);
                    ExtendableActivity.this.finish();
    	        }
    	        else
    	        {
                    view.loadUrl(url);
    	        }
        	}
           return true;
        }
    }
}
