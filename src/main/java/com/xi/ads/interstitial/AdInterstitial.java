/*
 * Fetches, caches and shows full-screen interstitial ads of two kinds through one shared instance.
 * init records the app id, platform and size, picks a Market and starts a configuration fetch.
 * load then either reuses a cached result or starts a background fetch: HTML for XIMAD ads, or a
 * cookie-authorized JSON banner list for CROSSPROMO ads. Each AsyncTask hands its result back on
 * the main thread, where it is cached in fields and reported to the current IAdIListener. show
 * reads those caches and launches AdInterstitialActivity, and does nothing until a load has
 * succeeded.
 */
package com.xi.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.xi.utils.AdLog;
import com.xi.utils.AdUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInterstitial{

    
    /**
     * Both templates take platform, app id, width and height in that order; CONFIG_URL feeds the
     * configuration fetch in init and INTER_URL the HTML interstitial fetch in load.
     */
    private static final String CONFIG_URL = "http://opt.adserver.example:8002/cr/json?platform=%s&appid=%s&width=%s&height=%s";
    private static final String INTER_URL = "http://opt.adserver.example:8002/cr/html?platform=%s&appid=%s&width=%s&height=%s";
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
     * Static, so the image downloaded by downloadCRBitmap outlives any single Activity; it is
     * assigned from a background thread.
     */
    protected static Bitmap CACHED_BITMAP = null;
    /**
     * Holds the fetched interstitial HTML text, not a URL; non-null means a XIMAD ad is ready, and
     * both load and show test it.
     */
    protected static String mPreloadUrl = null;
    /**
     * Created eagerly; with the private constructor, getInstance is the only way to reach the
     * instance.
     */
    private static AdInterstitial sInstance = new AdInterstitial();
    
    /**
     * Path segments substituted into the last placeholder of CROSSPROMO_URL: the auth request uses
     * CP_Auth and the banner request uses CP_Do.
     */
    private static final String CP_Auth = "authorize/mobile/anonymous";
    private static final String CP_Do = "crosspromo_do";
    
    private AdInterstitial() {
    }
    
    public static AdInterstitial getInstance() {
        return sInstance;
    }
    
    protected IAdIListener getListener(){
        return mListener;
    }
    
    public void setListener(IAdIListener listener){
        mListener = listener;
    }
    
    /**
     * Setup runs only once: after shortName and platform are stored, later calls only log. The
     * configuration task is created and executed inside runOnUiThread, where AsyncTask instances
     * are expected to be started.
     */
    public void init(final Activity activity, final String shortName, final String platform, final int width, final int height) {
        AdLog.i(TAG, "Init CrossReference with shortName: [" + shortName + "] platform [" + platform + "] w [" + width + "] h [" + height + "]");
        if (mShortName == null || mPlatformName == null) 
        {
            // Replaces the default uid with an MD5 of the Android ID; this value goes into both
            // crosspromo request bodies.
            uid = AdUtils.md5(AdUtils.getAndroidID(activity));
            mShortName = shortName;
            mPlatformName = platform;
            // Must come before the Runnable below, which reads mMarket.getName().
            initMarket(activity, platform);
            mWidth = width;
            mHeight = height;
           	activity.runOnUiThread(new Runnable() 
           	{
           		public void run() 
           		{
	                UrlHandler urlHandler = new UrlHandler();
	            	// Prevents a second concurrent configuration fetch; UrlAsyncTask.onPostExecute
	            	// clears it.
	            	if (mUrlParamTask == null) {
	                    mUrlParamTask = new UrlAsyncTask(urlHandler);
	                    String refreshUrl = String.format(CONFIG_URL, mMarket.getName(), mShortName, mWidth, mHeight);
	                    mUrlParamTask.execute(refreshUrl);
	            	}
           		}
           	});
        }
    }
    
    /**
     * toString returns the event name text, which is what String.format inserts into the
     * crosspromo event JSON.
     */
    private enum CrosspromoEventType {
        GetActions ("xsf.crosspromo.events.input.GetActions");

        private CrosspromoEventType(String text) {
            this.text = text;
        }
        private final String text;

        @Override
        public String toString() {
            return text;
        }
    }
    
    // the last placeholder is left as "%s" and filled later with CP_Do or CP_Auth
    private static final String CROSSPROMO_URL = "https://%s.%s/%s";
    /**
     * Form body for the banner request: the event JSON carries type, platform and orientation,
     * followed by platform and uid as plain fields.
     */
    private static final String CROSSPROMO_AD_POST_PARAMETERS = "event={\"type\":\"%s\",\"platform\":\"%s\",\"orientation\":\"%s\"}&platform=%s&uid=%s&_anonymous=1"; 
    /**
     * Form body for the auth request; loadCrosspromoAd fills its three slots with uid,
     * "googleplay" and uid, so the token field carries the uid.
     */
    private static final String CROSSPROMO_AUTH_POST_PARAMETERS = "analytics_user_id=%s&_anonymous=1&platform=%s&token=%s";
    private CrosspromoEventType currentEventType = CrosspromoEventType.GetActions;
    private String uid = "device_id";
    /**
     * Banner hrefs from the last successful crosspromo response; non-null and non-empty means a
     * crosspromo ad is ready.
     */
    private  String [] preloadedUrls = null;
    
    /**
     * domainC and domainDomain form the host. Orientation comes from the init size: 800x480 gives
     * landscape, while 480x800 or 600x600 gives portrait.
     */
    private  void loadCrosspromoAd(String domainC, String domainDomain){
        AdLoadCrosspromoAd loadCrossPromo = new AdLoadCrosspromoAd();
        String orientation = mWidth>mHeight?"landscape":"portrait";
        String url = String.format(CROSSPROMO_URL, domainC, domainDomain, "%s");
        String postParam = String.format(CROSSPROMO_AD_POST_PARAMETERS, currentEventType, "googleplay", orientation, "googleplay", uid);
               
        Object [] s  = {uid,  "googleplay", uid};
        String authPost = String.format(CROSSPROMO_AUTH_POST_PARAMETERS, s );
        // Positional for doInBackground: URL template, banner body, auth body.
        loadCrossPromo.execute(url, postParam, authPost);          
    }
    
    
    /**
     * Stores the listener first, so callbacks from any task still running go to the latest caller.
     * Returns without notifying if init has not set a non-zero size. For CROSSPROMO, str2 and str3
     * are the host parts passed to loadCrosspromoAd; the XIMAD branch does not use them.
     */
    public void load(final Activity activity, AdType type, String str2, String str3, IAdIListener listener) {
        mListener = listener;
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        if(type == AdType.CROSSPROMO){
            // An already-loaded batch is reported at once instead of being fetched again.
            if (preloadedUrls != null && preloadedUrls.length != 0){
                if (listener != null) {
                    listener.onAdDidLoad();
                }
            }else{
                loadCrosspromoAd(str2, str3);
            }
        }else if (type == AdType.XIMAD) {
	        if (mPreloadUrl != null) {
	            if (listener != null) {
	                listener.onAdDidLoad();
	            }
	        }else{
	            // While a XIMAD fetch is in flight, further loads only replace the listener;
	            // AdLoadUrlHandler clears mParamTask when the result arrives.
	            if (mParamTask == null){
		           	activity.runOnUiThread(new Runnable() {
		                public void run() {
		                AdLoadUrlHandler hand = new AdLoadUrlHandler();
		                mParamTask = new AdLoadUrlAsyncTask(hand);
		                // Uses mPlatformName here, whereas the configuration request in init uses
		                // mMarket.getName().
		                String refreshUrl = String.format(INTER_URL, mPlatformName, mShortName, mWidth, mHeight);
		                mParamTask.execute(refreshUrl);
	            		}
	            	});
	            }
	        }
        }
    }
    
    /**
     * Does nothing if the requested kind has not loaded. The caches are not cleared, so repeated
     * calls show the same content again.
     */
    public void show(final Activity activity, AdType type) {
        AdLog.v(TAG, "Show Ad " + type);
        if (type == AdType.XIMAD) {
	        if (mPreloadUrl != null){
	            startCR(activity, mPreloadUrl);                
	        }
        }else if (type == AdType.CROSSPROMO){
	        if (preloadedUrls != null && preloadedUrls.length != 0){
	            // Math.random() is in [0, 1), so the index falls in 0..length-1; with 3 URLs, 0.7
	            // gives 2.1 and index 2.
	            int index = (int)(Math.random() * preloadedUrls.length);
                showCrosspromoAd(activity, preloadedUrls[index]);
	        }
        }
        
    }
    
    public enum AdType{
        XIMAD,
        CROSSPROMO;
    }
    
    /**
     * Reports only crosspromo readiness; a cached XIMAD page is not counted.
     */
    public boolean isLoaded() {
        boolean flag = false;
        if (preloadedUrls != null && preloadedUrls.length != 0){
            flag = true;
        }
        return flag;
    }
    
    /**
     * The isCrosspromo extra marks the intent as carrying a banner href, unlike startCR, which
     * passes the cached HTML with size, app id and market.
     */
    private void showCrosspromoAd(Activity activity, String obj) {
        Intent intent = new Intent(activity, AdInterstitialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", obj);
        intent.putExtra("isCrosspromo", true);
        activity.startActivity(intent);
    }
    
    /**
     * Runs the two-step crosspromo fetch off the main thread: it first authorizes to obtain a
     * cookie, then requests banners with that cookie, and delivers the href array to
     * onPostExecute.
     */
    class AdLoadCrosspromoAd extends AsyncTask<String, Void, String[]> { // url template, event post params, auth post params
        private  String[] getCrosspromoJson(String url, String eventParams, String token){
            String resUrl = String.format(url, CP_Do);
            Map<String, String> header = new HashMap<String, String>();
            // token is the first Set-Cookie value from authDeviceId and is null when that request
            // returned no header list.
            header.put("Cookie", token);
            
            String[] res = null;
            String str = AdUtils.fetchHttpUrl(resUrl,  null, true,  eventParams, header);
            try {
                if(str != null){
                     JSONObject json = new JSONObject(str);
                     int rc = json.getInt("rc");
                     
                     // A non-zero rc or a missing response leaves res null, which onPostExecute
                     // reports as a failure.
                     if(rc != 0){
                         AdLog.e(TAG, "Crosspromo error. RC code: " + rc);
                     }else{
                         JSONObject jsonResp = json.getJSONObject("response");
                         JSONArray arr = jsonResp.getJSONArray("banners");
                         // One slot per banner, filled in order with each banner_href; a
                         // JSONException during parsing is only logged.
                         res = new String [arr.length()];
                         for(int i = 0; i<arr.length(); i++){
                             JSONObject jsonBanner = arr.getJSONObject(i);
                             String banner = jsonBanner.getString("banner_href");
                             res[i] = banner;
                         }
                     }
                }else{
                    AdLog.e(TAG, "Crosspromo. No response from server");
                }
            } catch (JSONException e) {
                AdLog.e(TAG, e.toString());
            }
            return res;
        }
        
        /**
         * Posts authPost to the CP_Auth path and keeps only the first Set-Cookie value, or null if
         * the header list is null.
         */
        private String authDeviceId(String authUrl, String authPost){
            String url = String.format(authUrl, CP_Auth);
            
            List<String> header = AdUtils.fetchHttpUrlHeader(url,  null, authPost,  null, "Set-Cookie");
            String token = null;
            if(header != null){
                token = header.get(0);
            }
            return token;
        }
        
        @Override
        protected String[] doInBackground(String... params) {
            // Authorization has to come first, because its token becomes the Cookie header of the
            // banner request.
            String token = authDeviceId(params[0], params[2]);
            String[] res = getCrosspromoJson(params[0], params[1], token);
            return res;
        }
        
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // Null and empty arrays both count as failures; preloadedUrls keeps its previous value
            // in that case.
            if(result == null || result.length == 0){
                if(mListener != null){
                    mListener.onAdFailedToLoad();
                }
            }else{
                // Replaces any earlier batch; show picks from this array at random.
                preloadedUrls = result;
                if(mListener != null){
                    mListener.onAdDidLoad();
                }
            }
        }
    }
    
    
    /**
     * 
     * AdLoadUrlAsyncTask fetches the interstitial HTML page from the given URL.
     *
     */
    public class AdLoadUrlAsyncTask extends AsyncTask<String, Void, String> {
        
        private Handler mHandler;
        private String mUrl = null;
        
        public AdLoadUrlAsyncTask(Handler handler) {
            mHandler = handler;
        }
        
        private String preLoadHtml (String url) throws IOException {
            AdLog.d(TAG, "Compiled url " + url);
            String html = null;
            html = AdUtils.fetchHttpUrl(
                    url,  null, true);
            return html;
        }
        
        /**
         * Returns true when the text contains "html" anywhere, ignoring case: "<HTML><body>"
         * passes and "{}" fails. A null argument throws inside the try and yields false.
         */
        public boolean invalidateHtml (String html) {
            try {
                Pattern pattern = Pattern.compile("html",
                        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                Matcher matcher = pattern.matcher(html);
                boolean matchFound = matcher.find();
                if (matchFound)
                    return true;
            } catch (Exception e) {
                AdLog.e(TAG, "invalidateHtml Exception" +e);
            }
            AdLog.i(TAG, "Url Invalidate \n" +mUrl + " \n html \n" + html);
            return false;
        }
        
        /**
         * Fetch the HTML page in the background. Returns null if it can't be loaded.
         */
        @Override
        protected String doInBackground(String... urls) {
            // Any exception from the fetch yields null, which onPostExecute turns into "-1".
            String html = null;
            try {
                html = preLoadHtml(urls[0]);
            } catch(Exception e) {
                AdLog.e(TAG, "Can't preload html page: " + e);
            }
            return html;
        }
        
        /** 
         * Pass the loaded HTML to the handler on the MAIN thread, or "-1" if it is
         * missing or doesn't look like HTML.
         */
        @Override
        protected void onPostExecute(String html) {
            // "-1" is the failure sentinel that AdLoadUrlHandler checks for. Empty or non-HTML
            // text is also sent as "-1", so the handler never gets an empty string from here.
            if(html != null && !html.equals("") && invalidateHtml(html)) {
            	AdLog.i(TAG, "Url validate \n");
            	Message result = Message.obtain(mHandler);
                result.obj = html;
                result.sendToTarget();
            } else {
                Message result = Message.obtain(mHandler);
                result.obj = "-1";
                result.sendToTarget();
            }
        }    
    }



    /**
     * Class AdLoadUrlHandler receives the loaded interstitial HTML on the main thread,
     * stores it and starts downloading its image.
     *
     */
    class AdLoadUrlHandler extends Handler {
        public AdLoadUrlHandler() {
        }
        
        public void downloadCRBitmap(String urlTag){
            Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
            Pattern pattern2 = Pattern.compile("\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
            Matcher matcher = pattern.matcher(urlTag);
            if(matcher.find()){
                Matcher matcher2 = pattern2.matcher(matcher.group());
                if(matcher2.find()){
                    final String urlImage = matcher2.group();
                    // The download runs on a plain thread, so CACHED_BITMAP may be assigned after
                    // onAdDidLoad has already fired.
                    new Thread(new Runnable(){
                        public void run(){
                            CACHED_BITMAP = AdUtils.downloadBitmap(urlImage);
                            AdLog.i(TAG, "CR bitmap loaded");
                        }
                    }).start();
                }
            }
        }
        
        @Override
        public void handleMessage(Message msg){
            String html = (String) msg.obj;        
            // Cleared before anything else, so a later load can start a new fetch whatever the
            // outcome.
            mParamTask = null;
            if (!html.equals("-1")) {
                if (!html.equals("")) {
                    // Cached before the listener is told, so a show call made from onAdDidLoad
                    // finds it.
                    mPreloadUrl = html;
                    if (mListener != null) {
                       mListener.onAdDidLoad();
                    }
                    downloadCRBitmap(mPreloadUrl);
                }    
            } else {
                if (mListener != null) {
                   mListener.onAdFailedToLoad();
                }
            } 
            
        }
    }
    
  /**
   * Class UrlAsyncTask fetches the configuration params.
   */
    public class UrlAsyncTask extends AsyncTask<String, Void, ConfigParams> {
              
        private Handler mHandler;
        
        public UrlAsyncTask(Handler handler) {
            mHandler = handler;
        }
        
        /**
         * Perform the fetching and parsing operations in the background.
         * The ConfigParams object returned could be null.
         */
        @Override
        protected ConfigParams doInBackground(String... urls) {
        	// Runs off the main thread; the result may be null and is passed on as is.
        	ParamParser paramsParser = new ParamParser(urls[0]);
            return paramsParser.fetchParams();
        }
        
        /**
         * Pass the parsed ConfigParams to the handler. This method runs on the MAIN thread.
         */
        @Override
        protected void onPostExecute(ConfigParams ConfigParams) {
            Message result = Message.obtain(mHandler);
            result.obj = ConfigParams;
            result.sendToTarget();
            // Cleared only after the result has been posted to the handler.
            mUrlParamTask = null;
        }    
    }
    
    /**
     * Runs only while mMarket is unset. It picks the only Market value if there is exactly one;
     * otherwise the first whose checkMarket passes; otherwise the last value. A mismatch with the
     * caller's platform is logged, but the detected market is kept.
     */
    public void initMarket (Context context, String platform) {
    	if (mMarket == null) {
    		Market [] markets = Market.values();
        	Market target = null;
        	if (markets.length == 1)
        		target = markets[0];
        	if (target == null)
        		target = selectMarket(context, markets);
        	if (target == null)
        		target = markets[markets.length - 1];
    		mMarket = target;
    		if(!mMarket.getName().equalsIgnoreCase(platform))
    		{
    			AdLog.e(TAG, "Critical error. Invalid platform. SDK think that " + mMarket.getName() + " programmer think that " + platform);
    		}
    	}
    }
    
    /**
     * Returns the first market, in argument order, whose checkMarket accepts the context, or null
     * when none does or the array is empty.
     */
    protected Market selectMarket (Context context, Market... markets) {
    	Market market = null;
    	for (Market tmp : markets) 
    	{
    		if (tmp.checkMarket(context))
    		{
    			market = tmp;
    			break;
    		}
    	}
    	return market;
    }
    
    /**
     * Passes the size, app id, market and the given string to AdInterstitialActivity; show calls
     * it with mPreloadUrl, which holds HTML text.
     */
    public void startCR (Activity activity, String url) {
    	
        Intent intent = new Intent(activity, AdInterstitialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("width", mWidth);
        intent.putExtra("height", mHeight);
        intent.putExtra("appid", mShortName);
        intent.putExtra("url", url);
        intent.putExtra("market", mMarket.toString());
        activity.startActivity(intent);
    }
    
    /**
     * Receives the parsed configuration on the main thread and skips a null result from a failed
     * fetch.
     */
    class UrlHandler extends Handler {        
        @Override
        public void handleMessage(Message msg){
        	ConfigParams params = (ConfigParams)msg.obj;
        	if(params != null) {
        		params.getDelay();
        		params.getPeriod();
        	}
        }
    }
    
}
