/*
 * Singleton that loads and shows interstitial ads of two kinds. init must come first: it stores
 * the app name, platform and size, derives a hashed device id, picks a Market and starts a config
 * fetch. Until then load returns early because the width and height are still 0. For XIMAD, load
 * downloads an HTML page into the static mPreloadUrl, and show passes it to AdInterstitialActivity
 * through startCR. For CROSSPROMO, load authenticates with a POST, then posts an event and stores
 * the returned banner links in preloadedUrls. show then opens one of them at random. Background
 * results reach the listener from onPostExecute or Handler callbacks.
 */
package com.xi.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.xi.ad.utils.AdLog;
import com.xi.ad.utils.AdUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInterstitial {
	private static final String CP_Do = "crosspromo_do";
	private static final String CP_Auth = "authorize/mobile/anonymous";
	private static final String CONFIG_URL = "http://cr.example:8002/cr/json?platform=%s&appid=%s&width=%s&height=%s";
	private static final String INTER_URL = "http://cr.example:8002/cr/html?platform=%s&appid=%s&width=%s&height=%s";
	private static final String CROSSPROMO_URL = "https://%s.%s/%s";
	private static final String CROSSPROMO_AUTH_POST_PARAMETERS = "analytics_user_id=%s&_anonymous=1&platform=%s&token=%s";
	/**
	 * The event is JSON embedded in a form body. Its type comes from currentEventType.toString().
	 */
	private static final String CROSSPROMO_AD_POST_PARAMETERS = "event={\"type\":\"%s\",\"platform\":\"%s\",\"orientation\":\"%s\"}&platform=%s&uid=%s&_anonymous=1";

	private CrosspromoEventType currentEventType = CrosspromoEventType.GetActions;
	private static AdInterstitial sInstance = new AdInterstitial();
	private String uid = "device_id";
	private String[] preloadedUrls = null;

	private AdInterstitial() {
	}

	public static AdInterstitial getInstance() {
		return sInstance;
	}

	/**
	 * The single constant overrides toString so that String.format writes the event type name into
	 * the POST body.
	 */
	private enum CrosspromoEventType {
		GetActions {
			@Override
			public String toString() {
				return "xsf.crosspromo.events.input.GetActions";
			}
		};
	}

	public enum AdType {
		XIMAD, CROSSPROMO
	}

	private final String TAG = AdInterstitial.class.getSimpleName();
	private String mShortName = null;
	private String mPlatformName = null;
	private Market mMarket = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private IAdIListener mListener = null;
	private AdLoadUrlAsyncTask mParamTask = null;
	private UrlAsyncTask mUrlParamTask = null;
	/**
	 * Static and written by a background thread in downloadCRBitmap.
	 */
	protected static Bitmap CACHED_BITMAP = null;
	/**
	 * Holds the downloaded HTML itself rather than an address. It stays set after show, so later
	 * load calls report success without fetching again.
	 */
	protected static String mPreloadUrl = null;

	/**
	 * Receives the ConfigParams that UrlAsyncTask posts. msg.obj is null when fetchParams returned
	 * null.
	 */
	class UrlHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			ConfigParams newConfigParams = (ConfigParams) msg.obj;

			if (newConfigParams != null) {
				newConfigParams.getDelay();
				newConfigParams.getPeriod();
			}
		}
	}

	/**
	 * @return the current listener
	 * */
	protected IAdIListener getListener() {
		return mListener;
	}

	/**
	 * @param pListererer
	 * */
	public void setListener(IAdIListener pListererer) {
		mListener = pListererer;
	}

	/**
	 * @param context
	 * @param pShortName
	 * @param pPlatform
	 * @param pWidth
	 * @param pHeight
	 * */
	public void init(Activity context, String pShortName, String pPlatform, int pWidth, int pHeight) {
		AdLog.i(TAG, "Init CrossReference with shortName: [" + pShortName + "] platform [" + pPlatform + "] w [" + pWidth
				+ "] h [" + pHeight + "]");
		// Runs only on the first call. Once both names are set, later calls with other values are
		// ignored.
		if ((mShortName == null) || (mPlatformName == null)) {
			// uid is the md5 of the Android ID. It goes into the crosspromo POST bodies as
			// analytics user, token and uid.
			uid = AdUtils.md5(AdUtils.getAndroidID(context));
			mShortName = pShortName;
			mPlatformName = pPlatform;
			if (mMarket == null) {
				initMarket(context, pPlatform);
			}
			mWidth = pWidth;
			mHeight = pHeight;
			// The task is created and executed on the UI thread. The mUrlParamTask check stops a
			// second config fetch until onPostExecute clears it.
			context.runOnUiThread(new Runnable() {
				public void run() {
					UrlHandler handler = new UrlHandler();
					if (mUrlParamTask == null) {
						mUrlParamTask = new UrlAsyncTask(handler);
						// The platform query value here is the selected market's name, while
						// load's INTER_URL uses the platform string given to init.
						final String url = String.format(CONFIG_URL, mMarket.getName(), mShortName, mWidth, mHeight);
						mUrlParamTask.execute(url);
					}
				}
			});
		}
	}

	private void loadCrosspromoAd(String appName, String baseUrl) {
		AdLoadCrosspromoAd loadCpTask = new AdLoadCrosspromoAd();
		// Width greater than height means landscape. 800x480 gives landscape, and 480x800 or a
		// square gives portrait.
		final String orientation = (mWidth > mHeight) ? "landscape" : "portrait";
		final String url = String.format(CROSSPROMO_URL, appName, baseUrl, "%s");
		String platform = "googleplay"; // hard coded ?!
		final String postParameters = String.format(CROSSPROMO_AD_POST_PARAMETERS, currentEventType, platform,
				orientation, platform, uid);
		final String authPostParameters = String
				.format(CROSSPROMO_AUTH_POST_PARAMETERS, uid, platform, uid);
		// The order matters. urls[0] is the base address, urls[1] the ad POST body and urls[2] the
		// auth POST body, as doInBackground reads them.
		loadCpTask.execute(url, postParameters, authPostParameters);
	}

	/**
	 * @param activity
	 * @param pAdType
	 * @param pAppName, used for crosspromo
	 * @param pBaseUrl, used for crosspromo
	 * @param pAdListener
	 * */
	public void load(final Activity activity, AdType pAdType, String pAppName, String pBaseUrl, IAdIListener pAdListener) {
		mListener = pAdListener;
		// Before init the size is 0, so nothing loads and no callback fires, though the listener
		// is kept.
		if ((mWidth == 0) || (mHeight == 0)) {
			return;
		}
		if (pAdType == AdType.CROSSPROMO) {
			loadCrosspromoAd(pAppName, pBaseUrl);
			// When URLs from an earlier load exist, the listener hears onAdDidLoad at once and may
			// hear it again when the new fetch finishes.
			if ((preloadedUrls != null) && (preloadedUrls.length != 0)) {
				if (pAdListener != null) {
					pAdListener.onAdDidLoad();
				}
			}
		} else if (pAdType == AdType.XIMAD) {
			if (mPreloadUrl != null) {
				if (pAdListener != null) {
					pAdListener.onAdDidLoad();
				}
			} else if (mParamTask == null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AdLoadUrlHandler handler = new AdLoadUrlHandler();
						mParamTask = new AdLoadUrlAsyncTask(handler);
						final String url = String.format(INTER_URL, mPlatformName, mShortName, mWidth, mHeight);
						mParamTask.execute(url);
					}
				});
			}
		}
	}

	/**
	 * @param activity
	 * @param pAdType
	 * */
	public void show(Activity activity, AdType pAdType) {
		AdLog.v(TAG, "Show Ad " + pAdType);
		if (pAdType == AdType.XIMAD) {
			if (mPreloadUrl != null) {
				startCR(activity, mPreloadUrl);
			}
		} else if (pAdType == AdType.CROSSPROMO) {
			if ((preloadedUrls != null) && (preloadedUrls.length != 0)) {
				// Math.random() is in [0,1), so with 3 URLs the product lies in [0,3) and the cast
				// gives index 0, 1 or 2.
				final String url = preloadedUrls[(int) (Math.random() * preloadedUrls.length)];
				showCrosspromoAd(activity, url);
			}
		}
	}

	/**
	 * @return boolean
	 * */
	public boolean isLoaded() {
		// Reflects only the crosspromo links, not the XIMAD HTML in mPreloadUrl.
		boolean isLoaded = (preloadedUrls != null) && preloadedUrls.length != 0;
		return isLoaded;
	}

	private void showCrosspromoAd(Activity activity, String url) {
		Intent newIntent = new Intent(activity, AdInterstitialActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		newIntent.putExtra("url", url);
		newIntent.putExtra("isCrosspromo", true);
		activity.startActivity(newIntent);
	}

	class AdLoadCrosspromoAd extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... urls) {
			// Authentication comes first because its Set-Cookie value is sent as the Cookie header
			// of the ad request.
			String authCookie = authDeviceId(urls[0], urls[2]);
			String[] crosspromoUrls = getCrosspromoJson(urls[0], urls[1], authCookie);
			return crosspromoUrls;
		}
		
		private String[] getCrosspromoJson(String crosspromoUrlBase, String postParameters, String authCookie) {
			String[] crosspromoInterUrls = null;
			String crosspromoUrl = String.format(crosspromoUrlBase, CP_Do);
			Map<String, String> httpHeaders = new HashMap<String, String>();
			httpHeaders.put("Cookie", authCookie);

			String jsonCr = AdUtils.fetchHttpUrl(crosspromoUrl, null, true, postParameters, httpHeaders);
			try {
				if (jsonCr != null) {
					JSONObject root = new JSONObject(jsonCr);
					// Any rc other than 0 returns null, which onPostExecute reports as a failed
					// load.
					int rc = root.getInt("rc");
					if (rc != 0) {
						AdLog.e(TAG, "Crosspromo error. RC code: " + rc);
						return crosspromoInterUrls;
					}
					JSONObject response = root.getJSONObject("response");
					JSONArray banners = response.getJSONArray("banners");
					crosspromoInterUrls = new String[banners.length()];
					for (int i = 0; i < banners.length(); i++) {
						JSONObject bannerJson = banners.getJSONObject(i);
						String url = bannerJson.getString("banner_href");
						crosspromoInterUrls[i] = url;
					}
				} else {
					AdLog.e(TAG, "Crosspromo. No response from server");
				}
			} catch (JSONException e) {
				AdLog.e(TAG, e.toString());
			}
			return crosspromoInterUrls;
		}
		
		private String authDeviceId(String cpUrlBase, String postParameters) {
			String cpUrlAuth = String.format(cpUrlBase, CP_Auth);
			List<String> connectionString = AdUtils.fetchHttpUrlHeader(cpUrlAuth, null, postParameters, null,
					"Set-Cookie");
			// Uses the first Set-Cookie value. When the helper returns null, the ad request goes
			// out with a null cookie.
			String auth = connectionString != null ? connectionString.get(0) : null;
			return auth;
		}

		@Override
		protected void onPostExecute(String[] crosspromeUrls) {
			super.onPostExecute(crosspromeUrls);

			// A null or empty result leaves any previous preloadedUrls in place, so show can still
			// use old links.
			if ((crosspromeUrls != null) && (crosspromeUrls.length != 0)) {
				preloadedUrls = crosspromeUrls;
				if (mListener != null) {
					mListener.onAdDidLoad();
				}
			} else if (mListener != null) {
				mListener.onAdFailedToLoad();
			}

		}
	}

	public class AdLoadUrlAsyncTask extends AsyncTask<String, Void, String> {
		private Handler mHandler;
		private String mUrl = null;

		/**
		 * @param pHandler
		 * */
		public AdLoadUrlAsyncTask(Handler pHandler) {
			mHandler = pHandler;
		}

		private String preLoadHtml(String pUrl) throws IOException {
			AdLog.d(TAG, "Compiled url " + pUrl);
			String jsonStr = AdUtils.fetchHttpUrl(pUrl, null, true);
			return jsonStr;
		}

		/**
		 * Returns true when a match for "html" is found, compiled with flag value 10.
		 * onPostExecute treats true as valid content.
		 */
		public boolean invalidateHtml(String pHtml) {
			try {
				Pattern pattern = Pattern.compile("html", 10);
				Matcher matcher = pattern.matcher(pHtml);
				if (matcher.find()) {
					return true;
				}
			} catch (Exception e) {
				AdLog.e(TAG, "invalidateHtml Exception" + e);
			}
			AdLog.i(TAG, "Url Invalidate \n" + mUrl + " \n html \n" + pHtml);
			return false;
		}

		@Override
		protected String doInBackground(String... pUrl) {
			String preloadString = null;
			try {
				preloadString = preLoadHtml(pUrl[0]);
			} catch (Exception e) {
				AdLog.e(TAG, "Can't preload html page: " + e);
			}
			return preloadString;
		}

		@Override
		protected void onPostExecute(String pResultParams) {
			// Null, empty or non-matching text is reported to the handler as the string "-1",
			// which AdLoadUrlHandler treats as failure.
			if ((pResultParams != null) && (pResultParams.equals("") == false) && invalidateHtml(pResultParams)) {
				AdLog.i(TAG, "Url validate \n");
				Message msg = Message.obtain(mHandler);
				msg.obj = pResultParams;
				msg.sendToTarget();
			} else {
				Message msg2 = Message.obtain(mHandler);
				msg2.obj = "-1";
				msg2.sendToTarget();
			}
		}
	}

	class AdLoadUrlHandler extends Handler {

		public AdLoadUrlHandler() {
		}

		public void downloadCRBitmap(String pHtml) {
			String imgRegex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
			String regexUrl = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
			final Pattern p = Pattern.compile(imgRegex);
			final Pattern pUrl = Pattern.compile(regexUrl);
			Matcher m = p.matcher(pHtml);
			if (m.find() == true) {
				String urlFullImage = m.group();
				Matcher mURl = pUrl.matcher(urlFullImage);
				if (mURl.find() == true) {
					final String urlImage = mURl.group();
					Thread bmDownloadThread = new Thread(new Runnable() {
						public void run() {
							CACHED_BITMAP = AdUtils.downloadBitmap(urlImage);
							AdLog.i(TAG, "CR bitmap loaded");
						}
					});
					bmDownloadThread.start();
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			final String preloadHtml = (String) msg.obj;
			// Cleared before anything else so that a later load can start a new fetch whatever the
			// outcome.
			mParamTask = null;
			if (preloadHtml.equals("-1") == false) {
				if (preloadHtml.equals("") == false) {
					mPreloadUrl = preloadHtml;
					if (mListener != null) {
						mListener.onAdDidLoad();
					}
					downloadCRBitmap(preloadHtml);
				}

			} else if (mListener != null) {
				mListener.onAdFailedToLoad();
			}
		}
	}

	/**
	 * Returns the first candidate whose checkMarket passes for this context, or null if none does.
	 */
	protected Market selectMarket(Context pContext, Market... candidates) {
		for (Market market : candidates) {
			if (market.checkMarket(pContext)) {
				return market;
			}
		}
		return null;
	}

	/**
	 * @param pContext
	 * @param platformName
	 */
	public void initMarket(Context pContext, String platformName) {
		// With one Market value it is used directly. Otherwise the first one whose check passes is
		// used, or the last value if none passes. A mismatch with platformName is only logged.
		if (mMarket == null) {
			Market mListMarkets[] = Market.values();
			Market mTmpMarket = null;
			if (mListMarkets.length == 1) {
				mTmpMarket = mListMarkets[0];
			}
			if (mTmpMarket == null) {
				mTmpMarket = selectMarket(pContext, mListMarkets);
			}
			if (mTmpMarket == null) {
				mTmpMarket = mListMarkets[mListMarkets.length - 1];
			}
			mMarket = mTmpMarket;
			if (mMarket.getName().equalsIgnoreCase(platformName) == false) {
				AdLog.e(TAG, "Critical error. Invalid platform. SDK think that " + mMarket.getName()
						+ " programmer think that " + platformName);
			}
		}
	}

	/**
	 * @param pActivity
	 * @param pUrl
	 * */
	public void startCR(Activity pActivity, String pUrl) {
		Intent newIntent = new Intent(pActivity, AdInterstitialActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		newIntent.putExtra("width", mWidth);
		newIntent.putExtra("height", mHeight);
		newIntent.putExtra("appid", mShortName);
		newIntent.putExtra("url", pUrl);
		newIntent.putExtra("market", mMarket.toString());
		pActivity.startActivity(newIntent);
	}

	/**
	 * Fetches ConfigParams from the given URL in the background and posts them, possibly null, to
	 * the handler. It then clears mUrlParamTask so init can start another fetch.
	 */
	public class UrlAsyncTask extends AsyncTask<String, Void, ConfigParams> {
		private Handler mHandler;

		public UrlAsyncTask(Handler handler) {
			mHandler = handler;
		}

		protected ConfigParams doInBackground(String... url) {
			ParamParser paramParser = new ParamParser(url[0]);
			return paramParser.fetchParams();
		}

		protected void onPostExecute(ConfigParams resultParams) {
			Message msg = Message.obtain(mHandler);
			msg.obj = resultParams;
			msg.sendToTarget();
			mUrlParamTask = null;
		}
	}
}
