/*
 * Shows a full-screen interstitial ad in one of two modes, chosen by the "isCrosspromo" intent
 * extra. In crosspromo mode the "url" extra is loaded as a page in a web view. Otherwise the "url"
 * extra holds ad HTML: its first link becomes the click target, its first image becomes the main
 * picture, and a skip image sits below it. Lifecycle callbacks report displayed and closed, and
 * taps report clicked, to the listener held by the AdInterstitial singleton. Downloads run on
 * background threads and post their bitmaps back through runOnUiThread.
 */
package com.xi.ad.interstitial;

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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xi.ad.utils.AdLog;
import com.xi.ad.utils.AdUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdInterstitialActivity extends Activity {
	
	/**
	 * Key of the intent extra naming the store; its value must be the exact name of a Market
	 * constant such as "ANDROID", because onCreate passes it to Market.valueOf, which throws
	 * IllegalArgumentException for any other string.
	 */
	public static final String NAME_EXTRA_MARKET = "market";
	private static final String TAG = "AdInterstitialActivity";
	
	private ProgressDialog mProgressDialog;

	/**
	 * Both stay 0 when the extras are absent; only mHeight is read, as a layout weight in
	 * setupViews.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	
	private Market mMarket = Market.ANDROID;
	
	private WebView mWebView = null;
	
	/**
	 * In non-crosspromo mode this is ad HTML, not an address; setupViews runs its regexes over it,
	 * so it must be non-null by then.
	 */
	private String mPreloadHtml = null;
	
	/**
	 * Stays null until setupViews finds the first image address; that null check decides which
	 * image is the main one.
	 */
	private String mMainBitmapUrl = null;
	
	private String mClickUrl = null;
	
	ImageView mView = null;
	
	ImageView mSkipView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Window features must be requested before any setContentView call, and both setup methods
		// call setContentView later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		boolean isCrosspromo = intent.getBooleanExtra("isCrosspromo", false);
		
		if (isCrosspromo) {
			String interAdUrl = intent.getStringExtra("url");
			setupCrosspromoViews(interAdUrl);
		} else {
			mWidth = intent.getIntExtra("width", 0);
			mHeight = intent.getIntExtra("height", 0);
			
			mPreloadHtml = intent.getStringExtra("url");
			
			String market = intent.getStringExtra(NAME_EXTRA_MARKET);
			if (market != null) {
				mMarket = Market.valueOf(market);
			}

			mProgressDialog = null;
			// The dialog is cancellable, and cancelling it finishes the activity, so a slow image
			// download can be abandoned with back.
			showProgressDialog();
	        
			setupViews();
		}
    }
	

	
	private void setupCrosspromoViews(String interAdUrl) {
		final WebView webview = new WebView(this);
		setContentView(webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		
		webview.loadUrl(interAdUrl);
		
		webview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IAdIListener listener = AdInterstitial.getInstance().getListener();
				if (null != listener) {
					listener.onAdClicked();
				}
			}
		});
		// The web view takes its touches itself, so a tap on the page is passed on as a click.
		final GestureDetector taps = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return webview.performClick();
			}
		});
		// Returning false lets the web view still scroll, zoom and follow links while the detector
		// only watches for single taps.
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				taps.onTouchEvent(event);
				return false;
			}
		});
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible again, so onAdDisplayed can fire
		// more than once, e.g. after the app returns from the background.
		IAdIListener listener = AdInterstitial.getInstance().getListener();
		if (null != listener) {
			listener.onAdDisplayed();
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();

		// The dialog is dismissed only when the activity is going away; a plain pause leaves it
		// showing.
		if(isFinishing()){
			hideProgressDialog();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		AdLog.v(TAG, "onDestroy");
		// Fires on every destroy, whether the ad ended by skip, click, back or dialog cancel, but
		// not when a configuration change recreates the activity.
		IAdIListener listener = AdInterstitial.getInstance().getListener();
		if (null != listener && !isChangingConfigurations()) {
			listener.onAdClosed();
		}
	}

	private void showProgressDialog() {
		// The trailing arguments make the dialog indeterminate and cancellable.
		mProgressDialog = ProgressDialog.show(this, "", "Loading ...", true, true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideProgressDialog();
				finish();
			}
		});
	}
	
	private void hideProgressDialog() {
		// Both branches clear the field, so after any call it is null and a second call does
		// nothing.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		} else {
			mProgressDialog = null;
		}
	}
	
	/**
	 * Builds a vertical layout with the ad image on top and a black skip strip below. With
	 * wrap-content heights, the weights split the leftover space: for mHeight 480, the image gets
	 * weight 440 and the strip 40.
	 */
	private void setupViews() {
		LinearLayout rootLayout = new LinearLayout(this);
		LinearLayout.LayoutParams rootLayoutParams = 
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            							  LinearLayout.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.YELLOW);
		setContentView(rootLayout);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				
				LinearLayout.LayoutParams.WRAP_CONTENT,40.0f);
		
		RelativeLayout skipRL = new RelativeLayout(this);
		skipRL.setLayoutParams(param);
		skipRL.setBackgroundColor(Color.BLACK);
		
		RelativeLayout.LayoutParams sparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		sparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		mSkipView = new ImageView(this);
		mSkipView.setLayoutParams(sparam);		// skip 和mView ，宽高不同
		skipRL.addView(mSkipView);
		
		
		mView = new ImageView(this);
		mView.setBackgroundColor(Color.BLACK);
		
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				
				LinearLayout.LayoutParams.WRAP_CONTENT,mHeight - 40.0f);
		
		
		
		mView.setLayoutParams(param1);
		
		rootLayout.addView(mView);
		rootLayout.addView(skipRL);
		
		String imgRegex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
		String hrefRegex = "<[^>]+href\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
		String regexUrl = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
		
		
	    Pattern phref = Pattern.compile(hrefRegex);
	    
	    Pattern p = Pattern.compile(imgRegex);
	    Pattern pUrl = Pattern.compile(regexUrl);
	    
	    Matcher mHref = phref.matcher(mPreloadHtml);
	    // Only the first href tag is used. If there is none, or it holds no address, neither image
	    // gets a click listener and the ad can only be left with back.
	    if(mHref.find()){
	    	String hFullRefString = mHref.group();
	    	
	    	Matcher mURl = pUrl.matcher(hFullRefString);
	    	if(mURl.find()){
	    		mClickUrl = mURl.group();
	    		// An address without a scheme opens as http.
	    		if (mClickUrl.startsWith("www.")) {
	    			mClickUrl = "http://" + mClickUrl;
	    		}
	    		
	    		mView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the address in whatever app handles ACTION_VIEW, reports the
						// click, then finishes, which makes onDestroy report onAdClosed.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mClickUrl));  
						startActivity(browserIntent);
						IAdIListener listener = AdInterstitial.getInstance().getListener();
						if (null != listener) {
							listener.onAdClicked();
						}
						finish();

					}
				});
	    		
	    		mSkipView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	    	}
	    }
	    
	    
	    
	    Matcher m = p.matcher(mPreloadHtml);
		// Each img tag with an address is visited in order; the first becomes the main image, and
		// the rest are only downloaded, with their bitmaps discarded.
		while (m.find()) {
			String urlFullImage = m.group();
			
			Matcher mURl = pUrl.matcher(urlFullImage);
			if(mURl.find()){
				final String urlImage = mURl.group(); 
				
				if(mMainBitmapUrl == null){
					mMainBitmapUrl = urlImage;
					new Thread(new Runnable() {
					    public void run() {
					    	// A bitmap already held in the static AdInterstitial.CACHED_BITMAP is
					    	// reused and no download happens, even if the main address differs.
					    	final Bitmap bitmap = AdInterstitial.CACHED_BITMAP != null ? AdInterstitial.CACHED_BITMAP : 
					    		AdUtils.downloadBitmap(mMainBitmapUrl);
					        runOnUiThread(new Runnable() {
					            public void run() {
					            	// The cache is written on the UI thread and only while still
					            	// empty, so the first bitmap stored is kept for later ads.
					            	if (null == AdInterstitial.CACHED_BITMAP) {
					            		AdInterstitial.CACHED_BITMAP = bitmap;
					            	}
					            	mView.setImageBitmap(bitmap);
					            	// The dialog closes only here or on cancel, so if no img tag
					            	// yields an address it stays up until the user cancels it.
					            	hideProgressDialog();
					            }
					        });
					    }
					}).start();
				}else{
					// Remaining images are only downloaded in the background
					new Thread(new Runnable() {
					    public void run() {
							AdUtils.downloadBitmap(urlImage);
					    }
					}).start();
				}
			}
		}
		
		// The skip image comes from a fixed address and is downloaded again on its own thread each
		// time the views are set up.
		new Thread(new Runnable() {
		    public void run() {
		    	final Bitmap bitmap = AdUtils.downloadBitmap("http://opt.adnetwork.example/ad3/transact/static/banner_22/skip.png");
		        runOnUiThread(new Runnable() {
		            public void run() {
		            	mSkipView.setImageBitmap(bitmap);
		            }
		        });
		    }
		}).start();
		
	  }
}
