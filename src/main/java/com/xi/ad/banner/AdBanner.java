/*
 * A RelativeLayout that requests ads off the UI thread and shows each one either as a scaled
 * bitmap in an ImageView or, in OpenRTB mode, as HTML in a WebView. The constructor stores the
 * targeting values and queues AdManager creation on a one-thread scheduler. loadAd then queues
 * LoadAdRunnable on that same scheduler. Its fetchAndShow fetches through AdManager, hands the
 * display work to the UI thread, notifies the listener and, with auto refresh on, queues the next
 * load. The chain keeps going only while hasWindow is set and the view is visible.
 */
package com.xi.ad.banner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xi.ad.utils.AdLog;
import com.xi.ad.utils.AdUtils;
import com.xi.ad.utils.LocationUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdBanner extends RelativeLayout {

	private final String TAG = AdBanner.class.getSimpleName();
	private AdManager adManager;
	private ImageView adView;
	/**
	 * The scheduler has a single thread, so manager creation, ad fetches, bitmap downloads and
	 * refresh delays all run here in order of due time and never on the UI thread.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	private IAdListener adListener;

	private int age = 0;
	private int textColor;
	private int width = 0;
	private int height = 0;
	private int bgColor;
	private int order;

	private String userID = "";
	private String appID = "";
	private String platformID = "";
	private String gender = "";
	/**
	 * These are the string forms of lat and lon that go into the legacy banner URL; they stay
	 * empty while location is off or unknown.
	 */
	private String latitude = "";
	private String longetude = "";
	private String httpUserAgent;
	private String adContents;
	private String responseUrl;
	private String network;

	/**
	 * A value of -1 marks that no coordinate is known; the value is passed as is to the OpenRTB
	 * request builder.
	 */
	private double lon = -1;
	private double lat = -1;
	/**
	 * hasWindow gates every load. isDisplayed records that a load chain has been started; it is
	 * cleared when the chain stops, so the next gain of focus can start a new one.
	 */
	private boolean hasWindow, isDisplayed;
	private boolean isAllowedLocation = false;
	private boolean isTestMode;
	private boolean shouldAutoRefresh = true;
    private boolean isOpenRtb = false;	
	private WeakReference<Activity> activityRef;

	/**
	 * The placeholders are filled in this order by fetchAdContents; the final %b carries the
	 * test-mode flag.
	 */
	private static final String BANNER_URL = "https://opt.adserver.example/internal/?width=%d&height=%d&platform=%s&order=%s&userid=%s&app=%s&version=%s&hid=%s&age=%d&gender=%s&lat=%s&lon=%s&lib=%s&test=%b";

	private static final String OPENRTB_URL= "https://rtb.adserver.example:8000/ads/api/v1/publish";

    private WebView adWebView;
    private ProgressDialog pd;

	/**
	 * This is the delay in seconds between refreshes, used when the server config has not supplied
	 * a positive cycle.
	 */
	private static final int DEFAULT_TIMEOUT = 30;

	/**
	 * These statics are shared by every banner in the process. bundleId and version are filled
	 * once by init, and androidId by ManagerInitRunnable.
	 */
	private static String version = null;
	private static String bundleId = null;
	private static String androidId = null;

    /**
     * init must run first, because setAllowLocation and initProgressDialog both read activityRef,
     * which init sets. No child view is added here, so nothing is shown until setIsOpenRtb is
     * called.
     */
    public AdBanner(Activity activity, String appID, String platformID,
			String userID, int width, int height, int textColor, int order,
			int age, String gender, boolean isAllowedLocation, boolean isTest) {
		super(activity);
		this.age = age;
		this.gender = gender;
		this.order = order;
		this.appID = appID;
		this.platformID = platformID;
		this.userID = userID;
		this.isTestMode = isTest;

		this.width = width;
		this.height = height;
		init(activity, textColor);
		setAllowLocation(isAllowedLocation);
		initProgressDialog();
	}



    /**
     * Chooses the display mode and adds the matching child view, centred. Each call adds another
     * child.
     */
    public void setIsOpenRtb(boolean isOpenRtb) {
        this.isOpenRtb = isOpenRtb;
		addAdView(isOpenRtb);
    }

	/**
	 * Returns the contents of the last successful load; it is null before the first one.
	 */
	public String getXimadAd() {
		return adContents;
	}

	/**
	 * Stops the refresh chain at its next check. A load that is already scheduled still runs once.
	 */
	public void stopAds() {
		hasWindow = false;
	}

	/**
	 * On gaining focus, a load starts only if no chain is marked as running. On losing focus, the
	 * WebView's child views are removed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		hasWindow = hasWindowFocus;
		if (hasWindow) {
			if (!isDisplayed) {
				isDisplayed = true;
				loadAd();
			}
		} else {
			adWebView.removeAllViews();
		}
	}

    /**
     * Relies on activityRef, which init must already have set.
     */
    private void initProgressDialog() {
		pd = new ProgressDialog(activityRef.get());
		pd.setIndeterminate(true);
		pd.setCancelable(true);
	}

	/**
	 * Does nothing when the activity is null, which leaves both views and the manager unset. The
	 * package name and app version are cached in statics the first time only. Both views are
	 * created, even though only one is ever added.
	 */
	private void init(Activity activity, int textColorId) {
		activityRef = new WeakReference<Activity>(activity);
		this.textColor = textColorId;

        // The default background comes from a platform colour resource; setBGColor overrides it
        // before the next fetch.
        this.bgColor = this.getResources().getColor(android.R.color.holo_blue_bright);

		if (activity != null) {
			if (bundleId == null) {
				bundleId = activity.getPackageName();				
			}
			if (version == null) {
				version = AdUtils.getAppVersion(activity);
			}		

		    adWebView = new WebView(activity);		    
			adView = new ImageView(activity);

			// The WebView's default user agent is handed to AdUtils here and later to AdManager,
			// so ad requests carry it.
			this.httpUserAgent = adWebView.getSettings().getUserAgentString();
			AdUtils.setUserAgent(httpUserAgent);

			if (this.adManager == null) {
				scheduler.schedule(new ManagerInitRunnable(this), 0,
						TimeUnit.SECONDS);
			}

            adWebView.getSettings().setJavaScriptEnabled(true);
			adWebView.getSettings().setSupportZoom(true);
			adWebView.getSettings().setBuiltInZoomControls(true);
			adView.setSaveEnabled(true);
			adView.setFocusable(true);
							
			adWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			adWebView.setVerticalScrollBarEnabled(false);
			adWebView.setHorizontalScrollBarEnabled(false);
			adWebView.setWebViewClient(new XimadWebViewClient());

			// Both flags are set to true so the first focus event does not start a load; loading
			// starts with an explicit loadAd.
			this.isDisplayed = true;
			this.hasWindow = true;
		}
	}


	/**
	 * Reads the isOpenRtb field, not the parameter. When called from setIsOpenRtb, the two hold
	 * the same value.
	 */
	private void addAdView(boolean isOpenRtb) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);						

        if (this.isOpenRtb) {
			addView(adWebView, params);	
		} else {
			addView(adView, params);
		}
	}

    @Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	}

	/**
	 * Clearing hasWindow ends the refresh chain at its next check.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hasWindow = false;
	}


	/**
	 * Polls server for Ads.
	 * With checkAndLoadAd(true) the request is delayed by the refresh rate.
	 */
	public void loadAd() {
		checkAndLoadAd(false);
	}

	/**
	 * With should_load false, the load is queued with no delay. With true, the delay is the server
	 * cycle: mTimeCycle 45 gives 45 s, while -1 (no config yet) gives 30 s. If there is no window
	 * or the view is hidden, nothing is queued and isDisplayed is cleared.
	 */
	private void checkAndLoadAd(boolean should_load) {
		if (hasWindow && (getVisibility() == View.VISIBLE)) {
			long refresh_rate = 0;
			if (should_load) {
				if (adManager.mTimeCycle > 0) {
					refresh_rate = adManager.mTimeCycle;
				} else {
					refresh_rate = DEFAULT_TIMEOUT;
				}
			}

			// To be used in banner url, update every time to get fresh location.
			if (isAllowedLocation) {
				// When no fix is available, the previous coordinates are kept.
				Location loc = LocationUtil.getCurrentLocation();
				if (loc != null) {
					lat = loc.getLatitude();
					lon = loc.getLongitude();
					latitude = Double.toString(lat);
					longetude = Double.toString(lon);
				}
			}
			scheduler.schedule(new LoadAdRunnable(this), refresh_rate,
					TimeUnit.SECONDS);
		} else {
			isDisplayed = false;
		}
	}


	/**
	 * Blocks on the network through AdManager, so it must run on the scheduler thread. In OpenRTB
	 * mode it posts a JSON body; otherwise it GETs the formatted banner URL.
	 */
	private String fetchAdContents() {
		String ret;
        if (isOpenRtb) {
			String jsonReq = AdUtils.buildRtbReq(appID, bundleId, width, height, lat, lon);
            AdLog.v(TAG, "Loading OpenRtb ad from: " + OPENRTB_URL + " with json:\n" + jsonReq);
            ret = adManager.loadRtbAd(OPENRTB_URL, jsonReq);
		} else {
			// Only userID and gender are URI-encoded; the other values go in as is, and a null
			// androidId prints as "null".
			String banner_url = String.format(BANNER_URL, width, height, platformID,  order, Uri.encode(userID), appID,
					version, androidId, age, Uri.encode(gender), latitude, longetude,
                    AdUtils.getLibVersion(), isTestMode);
			ret = adManager.loadAd(banner_url);
		}
		return ret;
	}


	/**
	 * Colours are pushed to the manager before each fetch, because AdManager writes them into the
	 * HTML it wraps around the response. On success the request URL is recorded and the ad is
	 * shown; on either outcome the listener is told.
	 */
	protected void fetchAndShow() {
		adManager.setFontColor(textColor);
		adManager.setBGColor(bgColor);

		AdLog.v(TAG, "Loading " + (isOpenRtb?"OpenRtb ":"") + "Banner Ad");
		String contents = fetchAdContents();

        if (!adManager.loadFailed()) {
			AdLog.v(TAG, "Loaded " + (isOpenRtb?"OpenRtb ":"") + "Banner Contents:\n" + contents);
            setResponseUrl(adManager.getUrl());
            AdLog.v(TAG, "Show " + (isOpenRtb ? "OpenRtb " : "") + "Banner Ad");
            if (isOpenRtb) {
				showReceivedAdRtb(contents);
			} else {
				// In legacy mode, the first href becomes the click target and the first img is
				// downloaded and scaled to the banner size, converted by AdUtils.toPixelUnits.
				String url_str = AdBanner.this.extractBannerUrlFromHtml(contents);
                Bitmap banner = extractBitmapFromHtml(contents);
				if (banner != null) {
					banner = Bitmap.createScaledBitmap(banner, AdUtils.toPixelUnits(activityRef.get(), width),
					                                   AdUtils.toPixelUnits(activityRef.get(), height), false);
				}
                showReceivedAd(contents, banner, url_str);
            }
        } else {
			AdLog.w(TAG, "Failed to Load " + (isOpenRtb? "OpenRtb ":"") + "Banner Ad");
		}
        notifyCaller();
		// Re-entering the check with true queues the next load after the refresh delay. The chain
		// ends when the window or visibility check fails.
		if (shouldAutoRefresh) {
			checkAndLoadAd(true);
		}
	}


    /**
     * Takes only the first double-quoted img src: for example, <img src="a.png"> downloads a.png.
     * The download blocks. Returns null when no tag matches.
     */
    private Bitmap extractBitmapFromHtml(String html) {
        String patternStr = "<img src=\"([^\"]+)";


        Pattern pattern = Pattern.compile(patternStr);

        Matcher matcher = pattern.matcher(html);

        Bitmap bm = null;
        if (matcher.find()) {
            // Only the first image is used.
            String urlStr = matcher.group(1);
            bm = AdUtils.downloadBitmap(urlStr);
        }
        return bm;
    }

    
    /**
     * The non-greedy group stops at the first closing quote, so href="x" title="y" gives x.
     * Returns null when no href exists, which leaves clicks doing nothing.
     */
    private String extractBannerUrlFromHtml(String html) {
        Pattern p = Pattern.compile("href=\"(.*?)\"");
        Matcher m = p.matcher(html);
        String url_str = null;
        if (m.find()) {
            String matched_str = m.group(1);
            url_str = matched_str;          
        } 
        return url_str;
    }
	

    /**
     * Holds the banner weakly so a queued task does not keep it alive. Creates the manager only
     * when the banner is still alive, its activity is still alive and no manager exists yet.
     */
    public class ManagerInitRunnable implements Runnable {
		private WeakReference<AdBanner> ref;

		public ManagerInitRunnable(AdBanner adBanner) {
			this.ref = new WeakReference<AdBanner>(adBanner);
		}

		public void run() {
			AdBanner banner = ref.get();
			if (banner != null) {
				Activity activity = banner.getActivityRef().get();
				if (activity != null) {
					if (banner.adManager == null) {
						// androidId is static, so this write is seen by every banner.
						androidId = AdUtils.getAndroidID(activity);
						banner.adManager = new AdManager(banner.appID, banner.platformID, version, banner.textColor);
						banner.adManager.setUserAgent(banner.httpUserAgent);
					}
				}
			}
		}
	}

	/**
	 * When the banner has been collected, run does nothing and no further load is queued, which
	 * ends the chain.
	 */
	public class LoadAdRunnable implements Runnable {
		private WeakReference<AdBanner> adBanner_ref;

		public LoadAdRunnable(AdBanner adBanner) {
			this.adBanner_ref = new WeakReference<AdBanner>(adBanner);
		}

		public void run() {
			final AdBanner banner = adBanner_ref.get();
			if (banner != null)
				banner.fetchAndShow();
		}
	}

    /**
     * Parses the network name on the calling thread, then posts the bitmap and click handler to
     * the UI thread, because views may only be changed there.
     */
    void showReceivedAd(final String adContents, final Bitmap banner, final String url_str) {
		if (!adManager.loadFailed())
			this.network = getNetworkFromResponse(adContents);
          
        this.adContents = adContents;
		Activity activity = activityRef.get();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					adView.setImageBitmap(banner);
					adView.setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {	
			    			if (url_str == null) {
			    				return;
			    			}
			    			// A click opens the link as a browsable ACTION_VIEW intent.
			    			Intent i = new Intent();
			    			i.setAction(Intent.ACTION_VIEW);
			    			i.addCategory(Intent.CATEGORY_BROWSABLE);			    			
			    			i.setData(Uri.parse(url_str));			    			

			    			activityRef.get().startActivity(i);			    			
				         }
					});
				}
			});
		}
	}

	/**
	 * On the UI thread, sizes the WebView to the banner dimensions in pixels, centres it
	 * horizontally and loads the HTML.
	 */
	void showReceivedAdRtb(final String adContents) {
		this.adContents = adContents;
		final Activity activity = activityRef.get();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
                    LayoutParams params =
                            new LayoutParams(
                                    AdUtils.toPixelUnits(activity, AdBanner.this.width),
                                    AdUtils.toPixelUnits(activity, AdBanner.this.height));
                    params.addRule(CENTER_HORIZONTAL);

                    adWebView.setLayoutParams(params);
                    adWebView.loadData(AdBanner.this.adContents, "text/html", null);
				}
			});
		}
	}

	/**
	 * Reads the failure flag left by the last AdManager call, so it must follow fetchAdContents.
	 */
	private void notifyCaller() {
		if (!adManager.loadFailed()) {
			if (adListener != null) {
				adListener.onAdDidLoad(this);
            }
        } else {
			if (adListener != null) {
				adListener.onAdFailedToLoad(this);
            }
        }
    }
	
	
    /**
     * Returns "" when the marker is absent. Otherwise it copies characters up to the next double
     * quote.
     */
    private String getNetworkFromResponse(String adContents) {
		String networkStr = "";
		
		// Spaces are removed first so that {"network": "abc"} still matches. This also joins
		// values, so "ad net" yields "adnet".
		String adContentsExcludeBlanks = adContents.replace(" ", "");  						
		String networkIdentifier = "{\"network\":\"";
		int beginIndex = adContentsExcludeBlanks.indexOf(networkIdentifier);
		if (beginIndex < 0) {
			return networkStr;
		}
		beginIndex = beginIndex + networkIdentifier.length();
		char tempChar = adContentsExcludeBlanks.charAt(beginIndex);		
		StringBuilder networkBuilder = new StringBuilder("");
		while (tempChar != '"') {
			networkBuilder.append(tempChar);
			beginIndex = beginIndex + 1;
			tempChar = adContentsExcludeBlanks.charAt(beginIndex);						
		} 
		networkStr = networkBuilder.toString();						
		return networkStr;
	}
	

	public void setAutoRefresh(boolean should_refresh) {
		shouldAutoRefresh = should_refresh;
	}

	public void setAdListener(IAdListener listener) {
		adListener = listener;
	}

	public void setBGColor(int color) {
		bgColor = color;
	}

	public void setFontColor(int text_color) {
		textColor = text_color;
	}

	WeakReference<Activity> getActivityRef() {
		return activityRef;
	}

	/* Start : Targeting parameters related methods */

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setPlatformID(String platformID) {
		this.platformID = platformID;
	}

	/**
	 * Keeps only the lowercased first letter, so "Female" becomes "f". Null or empty input leaves
	 * the old value.
	 */
	public void setGender(String gender) {
		if (gender != null && gender.length() > 0)
			this.gender = gender.toLowerCase().substring(0, 1);
	}

	public void setAge(int age) {
		// Only ages from 1 to 99 are accepted; any other value leaves the old one.
		if (age > 0 && age < 100)
			this.age = age;
	}

	/**
	 * Turning location off removes the listeners and resets the coordinates to empty and -1, so
	 * none are sent.
	 */
	public void setAllowLocation(boolean isAllowedLocation) {
		this.isAllowedLocation = isAllowedLocation;
		if (isAllowedLocation) {
			Activity activity = activityRef.get();
			LocationUtil.init(activity);
		} else {
			LocationUtil.removeAllLocationListeners();
			latitude = "";
			longetude = "";			
			lat = -1;
			lon = -1;
		}
	}	

	/**
	 * Enables location first, which also resets nothing, then stores the given point. A later load
	 * replaces it whenever LocationUtil returns a current fix.
	 */
	public void setLocation(double lat, double lon) {
		setAllowLocation(true);
		this.lat = lat;
		this.lon = lon;
		this.latitude = Double.toString(lat);
		this.longetude = Double.toString(lon);
	}
	
	/* End : Targeting Parameters related methods */

	/* Start : Utility Methods */	
		
	public String getUserAgent() {
		return httpUserAgent;
	}	

	public String getResponseUrl() {
		return responseUrl;
	}

	void setResponseUrl(String responseUrl) {
		this.responseUrl = responseUrl;
	}

	public String getFakeNetwork() {
		return this.network;
	}

    /**
     * Dismisses the progress dialog when a page finishes loading; load errors are only logged.
     */
    private class XimadWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            AdLog.d(TAG, "XimadWebViewClient.onPageFinished");
            super.onPageFinished(view, url);
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            AdLog.d(TAG, "XimadWebViewClient.onReceivedError: " + error.toString());
        }

        /**
         * Opens each navigation from the ad in ExtendableActivity, passing the URL and user agent
         * as extras, and tells the listener of the click. Returning true keeps the URL out of the
         * banner. If there is no View parent or the launch throws, the default handling applies.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AdLog.d(TAG, "XimadWebViewClient.shouldOverrideUrlLoading: " + url);
            if (getParent() instanceof View) {
                try {
                    Intent i = new Intent(activityRef.get(), ExtendableActivity.class);
                    i.putExtra("url_message", url);
                    i.putExtra("user_agent_message", AdBanner.this.httpUserAgent);

                    activityRef.get().startActivity(i);

                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                    return true;
                } catch (Exception e) {
                    AdLog.w(TAG, "Could not handle click to " + url + " " + e);
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
