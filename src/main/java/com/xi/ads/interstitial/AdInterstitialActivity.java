/*
 * Shows a full-screen interstitial ad in one of two modes chosen by the launching intent. In
 * cross-promo mode a WebView loads the given URL and reports taps as clicks. Otherwise the
 * intent's HTML is scanned with regular expressions for a click link and image URLs. The first
 * image is downloaded off the main thread into a black image area above a bar with a skip button,
 * while a cancelable progress dialog covers the wait. Display, click and close events go to the
 * listener held by the AdInterstitial singleton, and the main image is kept in
 * AdInterstitial.CACHED_BITMAP for later instances.
 */
package com.xi.ads.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xi.utils.AdLog;
import com.xi.utils.AdUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdInterstitialActivity extends Activity 
{
	private static final String TAG = "AdInterstitialActivity";
	/**
	 * Intent extra key holding a Market constant name; onCreate reads it with Market.valueOf,
	 * which throws for a name that matches no constant.
	 */
	public static final String NAME_EXTRA_MARKET = "market";
	
	// view controls
    private int mWidth = 0;
    private int mHeight = 0;
    private Market mMarket = Market.ANDROID;
    
	private WebView mWebView = null;
	private ProgressDialog mProgressDialog;
	
	/**
	 * HTML text passed in the url extra, which setupViews scans for link and image tags.
	 */
	private String mPreloadHtml = null;
	/**
	 * URL of the first image found in the HTML; it is set once, so later img tags are only
	 * preloaded.
	 */
	private String mMainBitmapUrl = null;
	private String mClickUrl = null;
	
    ImageView mView = null;
    ImageView mSkipView = null;
    

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// This MUST be before setContentView() to work properly.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	    Intent i = getIntent();	 
	    // In cross-promo mode the url extra is a page address to load; otherwise it is HTML markup
	    // to scan.
	    if ( i.getBooleanExtra("isCrosspromo", false) ) {
	    	this.setupCrosspromoViews( i.getStringExtra("url") );
	    } else {
		    mWidth = i.getIntExtra("width", 0);
		    mHeight = i.getIntExtra("height", 0);
		    mPreloadHtml = i.getStringExtra("url");
		    String marketName = i.getStringExtra(NAME_EXTRA_MARKET);
		    if (marketName != null)
		    	mMarket = Market.valueOf(marketName);
		    
		    mProgressDialog = null;
		    // The dialog is shown before the views are built and is hidden when the main image
		    // reaches the UI thread.
		    this.showProgressDialog();
		    this.setupViews();
	    }
	}
	
	private void setupCrosspromoViews(String url) {
		final WebView wv = new WebView(this);
		setContentView(wv);
		
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode ( true );
		webSettings.setUseWideViewPort( true );
		webSettings.setBuiltInZoomControls( true );
		webSettings.setDisplayZoomControls( false );
		webSettings.setSupportZoom( true );
		webSettings.setDefaultTextEncodingName( "utf-8" );
		
		wv.loadUrl(url);
		
		// Fires onAdClicked for each single tap relayed by the gesture detector below.
		wv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IAdIListener listener = AdInterstitial.getInstance().getListener();
				if (listener != null) {
						listener.onAdClicked();
				}
			}
        });
		// The web view takes its touches itself, so a tap on the page is passed on as a click.
		final GestureDetector taps = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return wv.performClick();
			}
		});
		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				taps.onTouchEvent(event);
				// Returning false leaves scrolling, zooming and link taps to the web view itself.
				return false;
			}
		});
		
	}
	
	@Override
    public void onStart() {
		super.onStart();
		
		// onStart runs on every return to the foreground, so onAdDisplayed can fire more than once
		// per ad.
		IAdIListener listener = AdInterstitial.getInstance().getListener();
		if (listener != null) {
			listener.onAdDisplayed();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// An ordinary pause leaves the dialog showing; it is dismissed only when the activity is
		// finishing.
		if (this.isFinishing())
		{
			this.hideProgressDialog();
		}
	}
	
	@Override
    public void onDestroy() {
		// Fires whenever the activity is destroyed, whether by skip, click, dialog cancel or the
		// system, but not when a configuration change recreates it.
		super.onDestroy();
		AdLog.v(TAG, "onDestroy");
		IAdIListener listener = AdInterstitial.getInstance().getListener();
		if (listener != null && !isChangingConfigurations()) {
			listener.onAdClosed();
		}
	}
	
	private void showProgressDialog()
	{
		// Cancelling the dialog closes the activity.
		this.mProgressDialog = ProgressDialog.show(this, "", "Loading ...", true, true);
		this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				hideProgressDialog();
				finish();
			}
		});
	}
	
	private void hideProgressDialog()
	{
		// The field is cleared in both branches, so repeated calls, such as from onCancel and then
		// onPause, do nothing after the first.
		if (this.mProgressDialog != null && this.mProgressDialog.isShowing())
		{
			this.mProgressDialog.dismiss();
			this.mProgressDialog = null;
		}
		else
			this.mProgressDialog = null;
	}
	
	@SuppressWarnings("deprecation")
	private void setupViews() 
	{
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.YELLOW);
		setContentView(rootLayout);
		

		// Weights share the height left after wrapping content: with height 480 the image gets 440
		// parts and the bar 40.
		LinearLayout.LayoutParams statusBarLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, this.mHeight - 40);
		mView = new ImageView(this);
		mView.setBackgroundColor(Color.BLACK);
		mView.setLayoutParams(statusBarLayout);
		rootLayout.addView(mView);
		

		LinearLayout.LayoutParams navigationBarLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 40);
		RelativeLayout  navigationBar = new RelativeLayout (this);
		navigationBar.setLayoutParams(navigationBarLayout);
		navigationBar.setBackgroundColor(Color.BLACK);
		
		RelativeLayout.LayoutParams btnSkipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnSkipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSkipView = new ImageView(this);
		mSkipView.setLayoutParams(btnSkipParams);
		navigationBar.addView(mSkipView);
		
		rootLayout.addView(navigationBar);
		
		// Matches a whole tag carrying an href attribute; the URL itself is pulled out afterwards
		// with otherPtn.
		Pattern linkPtn = Pattern.compile("<[^>]+href\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		Pattern srcPtn = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		
		String formatUrlOther = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
		Pattern otherPtn = Pattern.compile(formatUrlOther);
		
		// find click url in the first link tag
		Matcher m = linkPtn.matcher(mPreloadHtml);   
		// The click listener is attached only when a link URL is found; skip always closes the ad.
		mSkipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(m.find()) 
		{
			// The URL pattern runs over the whole matched tag, not just the href value, so the
			// first http, https or www address anywhere in the tag becomes the click URL.
			m = otherPtn.matcher(m.group());
			if ( m.find() ) {
				this.mClickUrl = m.group();
				// An address without a scheme opens as http.
				if (this.mClickUrl.startsWith("www.")) {
					this.mClickUrl = "http://" + this.mClickUrl;
				}
				
				// Notifies onAdClicked before finish(), so the listener sees the click before
				// onDestroy reports the close.
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in= new Intent("android.intent.action.VIEW", Uri.parse(mClickUrl));
						startActivity(in);
						
						IAdIListener listener = AdInterstitial.getInstance().getListener();
						if (listener != null) {
								listener.onAdClicked();
						}

						finish();
					}
		        });
			}
		}
		
		// find image url
		m = srcPtn.matcher(mPreloadHtml);
		// Each img tag whose text holds a URL is visited; if none is found, no download starts and
		// the dialog stays until the user cancels it.
		while(m.find()) 
		{
			Matcher urlMatcher = otherPtn.matcher(m.group());
			if ( urlMatcher.find() ) {
				final String urlImage = urlMatcher.group();
			
				if ( this.mMainBitmapUrl == null ) {
					this.mMainBitmapUrl = urlImage;

					new Thread(new Runnable() {
						@Override
						public void run() {
							// CACHED_BITMAP is shared across instances: once set, it is shown even
							// when this ad's HTML names a different image.
							final Bitmap bitmap = (AdInterstitial.CACHED_BITMAP != null) ? AdInterstitial.CACHED_BITMAP : AdUtils.downloadBitmap(mMainBitmapUrl);
				
							AdInterstitialActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									// Views and the shared cache are updated on the UI thread; the
									// cache is filled only if it is still empty, so the first
									// stored bitmap is kept.
									if ( AdInterstitial.CACHED_BITMAP == null ) AdInterstitial.CACHED_BITMAP = bitmap;
									
									mView.setImageBitmap(bitmap);
									
									hideProgressDialog();
								}
							});
						}
					}).start();
					
				} else {
					
					// preload the remaining images
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The returned bitmap is discarded.
							AdUtils.downloadBitmap(urlImage);
						}
					}).start();
				
				}
		   }
		}
		
		// Load skip image
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The skip image comes from a fixed address, independent of the ad HTML.
				final Bitmap skipBitmap = AdUtils.downloadBitmap("http://opt.adserver.example/ad3/transact/static/banner_22/skip.png");
	
				AdInterstitialActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						mSkipView.setImageBitmap(skipBitmap);
					}
				});
			}
		}).start();
	}
}
