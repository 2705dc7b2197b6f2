/*
 * Shows one banner ad inside this layout, either as a downloaded image or as HTML in a WebView
 * when OpenRtb mode is set. A single-thread scheduler first builds the AdManager, then runs
 * LoadAdRunnable, which calls fetchAndShow on that background thread. fetchAndShow fetches the
 * contents through AdManager, posts the display step to the UI thread through the activity,
 * notifies the listener and, with auto refresh on, schedules the next load. mHasWindow and the
 * view's visibility gate each new load. The app version, bundle id and device id are static, so
 * all banners share them.
 */
package com.xi.ads.banner;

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

import com.xi.utils.AdLog;
import com.xi.utils.AdUtils;
import com.xi.utils.LocationUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdBanner extends RelativeLayout {

    private final String TAG = AdBanner.class.getSimpleName();
    /**
     * Core size is one, so tasks run one at a time in scheduling order; manager setup queued in
     * init therefore runs before any later load task.
     */
    private final ScheduledThreadPoolExecutor scheduler;

    /**
     * Filled by position in fetchAdContents: width, height and age go into %d slots, order is an
     * int in a %s slot and is printed as text, and the last slot takes the boolean test flag.
     */
    private final static String BANNER_URL =
            "https://opt.adserver.example/internal/?width=%d&height=%d&platform=%s&order=%s&userid=%s&app=%s&version=%s&hid=%s&age=%d&gender=%s&lat=%s&lon=%s&lib=%s&test=%b";

    /**
     * Process-wide values set once, by the first banner's init and by ManagerInitRunnable.
     */
    private static String sAppVersion;
    private static String sAndroidId;
    private static String sBundleId;

    /**
     * Null until ManagerInitRunnable has run on the scheduler thread.
     */
    private AdManager mAdManager;

    /**
     * Refresh interval in seconds, used when the config gave no positive refresh rate.
     */
    private final static int DEFAULT_TIMEOUT = 30;

    private WebView mWebView;
    private ImageView mBannerView;
    private ProgressDialog mProgressDialog;
    /**
     * Picks both which child view addAdView adds and which request path fetchAdContents takes.
     */
    private boolean mIsOpenRtb;

    private int mAge = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private String mUserID = "";
    private String mAppID = "";
    private String mPlathormID = "";
    /**
     * Strings stay empty and doubles stay -1 while no location is known; the strings go into the
     * banner URL and the doubles into the OpenRtb request.
     */
    private String mLongtitude = "";
    private String mLatitude = "";
    private double mLon = -1;
    private double mLat = -1;
    private String mGender = "";

    /**
     * get() returns null once the activity has been collected.
     */
    private WeakReference<Activity> mActivityRef;
    private boolean mAllowLocation = false;
    private String mUserAgent;
    private String mAdContents;

    private int mOrder;

    /**
     * Loads may continue only while this is true; stopAds, focus loss and detach clear it, and the
     * refresh chain stops at its next check.
     */
    private boolean mHasWindow;
    /**
     * False after a load was skipped, so that the next focus gain starts loading again.
     */
    private boolean mIsDisplayed;
    private boolean mAutoRefresh = true;
    private int mTextColor;
    private int mBgColor;
    private String network;

    private IAdListener mAdListener;
    private boolean mTestMode;
    private String mResponseUrl;

    private static final String OPENRTB_URL = "https://rtb.adserver.example:8000/ads/api/v1/publish";

    /**
     * Opens link navigation from the OpenRtb WebView in ExtendableActivity and closes the progress
     * dialog when a page finishes.
     */
    private class XimadWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AdLog.d(TAG, "XimadWebViewClient.shouldOverrideUrlLoading: " + url);

            // Runs only while the banner has a parent; the URL and user agent travel as extras for
            // the new activity. Returning true keeps the WebView from navigating, and if the
            // launch throws, the default handling runs instead.
            if (getParent() instanceof View) {
                try {
                    Intent intent = new Intent(mActivityRef.get(), ExtendableActivity.class);
                    intent.putExtra("url_message", url);
                    intent.putExtra("user_agent_message", mUserAgent);
                    mActivityRef.get().startActivity(intent);
                    if (mAdListener != null) {
                        mAdListener.onAdClicked();
                    }
                    return true;
                } catch (Exception e) {
                    AdLog.w(TAG, "Could not handle click to " + url + " " + e);
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr) {
            AdLog.d(TAG, "XimadWebViewClient.onReceivedError: " + rerr.toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AdLog.d(TAG, "XimadWebViewClient.onPageFinished");
            super.onPageFinished(view, url);

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Order matters: the scheduler must exist before init queues manager setup on it, and init
     * must set the activity reference before setAllowLocation and initProgressDialog read it.
     */
    public AdBanner(Activity activity, String appId, String platformId, String userId, int width, int height, int color, int order,
                    int age, String gender, boolean allowLocation, boolean testMode) {
        super(activity);
        scheduler = new ScheduledThreadPoolExecutor(1);
        // the thread ends when no load is pending, so a dropped banner leaves no thread behind
        scheduler.setKeepAliveTime(1, TimeUnit.SECONDS);
        scheduler.allowCoreThreadTimeOut(true);

        mAge = age;
        mGender = gender;
        mOrder = order;
        mAppID = appId;
        mPlathormID = platformId;
        mUserID = userId;
        mTestMode = testMode;
        mWidth = width;
        mHeight = height;
        init(activity,  color);
        setAllowLocation(allowLocation);
        initProgressDialog();
    }

    /**
     * No ad view is added to the layout until this is called.
     */
    public void setIsOpenRtb(boolean isOpenRtb) {
        mIsOpenRtb = isOpenRtb;
        addAdView(isOpenRtb);
    }

    public String getXimadAd(){
        return mAdContents;
    }

    public void stopAds(){
        mHasWindow = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindow) {
        mHasWindow = hasWindow;
        if (mHasWindow) {
            if (!mIsDisplayed) {
                mIsDisplayed = true;
                loadAd();
            }
        } else {
            mWebView.removeAllViews();
        }
    }

    private void initProgressDialog(){
        mProgressDialog = new ProgressDialog(mActivityRef.get());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Builds both views, though addAdView adds only one of them, and queues manager creation. With
     * a null activity it returns early and leaves the views and user agent unset.
     */
    private void init(Activity activity, int color) {
        mActivityRef = new WeakReference<>(activity);

        // default font color
        mTextColor = color;
        // Default background, which setBGColor can replace before the next load.
        mBgColor = getResources().getColor(android.R.color.holo_blue_bright);

        if (activity == null) {
            return; //don't init
        }

        if (sBundleId == null) {
            sBundleId = activity.getPackageName();
        }

        if (sAppVersion == null) {
            sAppVersion = AdUtils.getAppVersion(activity);
        }

        mWebView = new WebView(activity);
        mBannerView = new ImageView(activity);
        // user agent is taken from the webview settings
        mUserAgent = mWebView.getSettings().getUserAgentString();
        AdUtils.setUserAgent(mUserAgent);
        // init is called only from the constructor, so the manager is always null here and its
        // setup is queued at delay zero.
        if (mAdManager == null) {
            scheduler.schedule(new ManagerInitRunnable(this), 0, TimeUnit.SECONDS);
        }

        // setup WebView (for OpenRtb)
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mBannerView.setSaveEnabled(true);
        mBannerView.setFocusable(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setWebViewClient(new XimadWebViewClient());

        // Both start true, so the first focus gain starts no load; loading begins with an explicit
        // loadAd.
        mIsDisplayed = true;
        mHasWindow = true;
    }

    /**
     * Reads the field, not the parameter; setIsOpenRtb sets the field to the same value before
     * calling.
     */
    private void addAdView(boolean isOpenRtb) {
        LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // add AdView based on Ad type
        if (mIsOpenRtb) {
            this.addView(mWebView, lparams);
        } else {
            this.addView(mBannerView, lparams);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the refresh chain at its next check.
        mHasWindow = false;
    }

    /**
     * Method to trigger the ad loading on demand
     *
     */
    public void loadAd(){
        checkAndLoadAd(false);
    }

    /**
     * With delay it waits mTimeCycle seconds when the server gave a positive rate (45 gives 45 s)
     * and 30 s otherwise; a direct load waits 0. Location is refreshed before scheduling, so the
     * queued request uses the newest fix.
     */
    private void checkAndLoadAd(boolean delay) {
        if (!mHasWindow || AdBanner.this.getVisibility() != VISIBLE) {
            mIsDisplayed = false;
            return;
        }

        // If we got here, then our view is in focus so it's time to fetchAndShow an ad.
        long delaySeconds = 0;
        if (delay) {
            delaySeconds = mAdManager.mTimeCycle > 0 ? mAdManager.mTimeCycle
                    : DEFAULT_TIMEOUT; // api returns timeout, otherwise default
        }

        if (mAllowLocation) {
            Location tmpLocation = LocationUtil.getCurrentLocation();
            // A null fix keeps the previous coordinates.
            if (tmpLocation != null) {
                mLat = tmpLocation.getLatitude();
                mLon = tmpLocation.getLongitude();
                mLatitude = Double.toString(mLat);
                mLongtitude = Double.toString(mLon);
            }
        }
        // set up next fetchAndShow
        scheduler.schedule(new LoadAdRunnable(this), delaySeconds, TimeUnit.SECONDS);
    }

    /**
     * Blocks on the network on the scheduler thread. OpenRtb sends a JSON body built from the app,
     * bundle, size and the double coordinates; the other path formats the query URL from the
     * string fields.
     */
    private String fetchAdContents() {
        if (mIsOpenRtb) {
            String req = AdUtils.buildRtbReq(mAppID, sBundleId, mWidth, mHeight, mLat, mLon);
            AdLog.v(TAG, "Loading OpenRtb ad from: " + OPENRTB_URL + " with json:\n" + req);
            return mAdManager.loadRtbAd(OPENRTB_URL, req);
        } else {
            String url = String.format(BANNER_URL, mWidth, mHeight, mPlathormID, mOrder, mUserID, mAppID, sAppVersion, sAndroidId,
                    mAge, mGender, mLatitude, mLongtitude, AdUtils.getLibVersion(), mTestMode);
            return mAdManager.loadAd(url);
        }
    }

    /**
     * The colors go to the manager before the fetch because the manager writes them into the HTML
     * it builds. The listener is notified on this background thread, and the next refresh is
     * scheduled after both success and failure.
     */
    protected void fetchAndShow() {
        mAdManager.setFontColor(mTextColor);
        mAdManager.setBGColor(mBgColor);

        AdLog.v(TAG, "Loading " + (mIsOpenRtb ? "OpenRtb " : "") + "Banner Ad");
        final String adContents = fetchAdContents();

        // The flag reflects only this fetch, because each manager load resets it first.
        if (!mAdManager.loadFailed()) {
            AdLog.v(TAG, "Loaded " + (mIsOpenRtb ? "OpenRtb " : "") + "Banner Contents:\n" + adContents);
            setResponseUrl(mAdManager.getUrl());
            AdLog.v(TAG, "Show " + (!mIsOpenRtb ? "" : "OpenRtb ") +"Banner Ad");

            if (!mIsOpenRtb) {
                // The click link and image URL both come from the returned HTML. The image is
                // scaled to the requested size in pixels, and a null bitmap is still passed on,
                // which clears the shown image.
                final String link = extractBannerUrlFromHtml(adContents);
                Bitmap banner = extractBitmapFromHtml(adContents);
                if (banner != null) {
                    banner = Bitmap.createScaledBitmap(banner,
                                AdUtils.toPixelUnits(mActivityRef.get(), mWidth),
                                AdUtils.toPixelUnits(mActivityRef.get(), mHeight), false);
                }
                showReceivedAd(adContents, banner, link);
            } else {
                showReceivedAdRtb(adContents);
            }
        } else {
            AdLog.w(TAG, "Failed to Load " + (!mIsOpenRtb ? "" : "OpenRtb ") +"Banner Ad");
        }
        notifyCaller();
        if (mAutoRefresh) {
            checkAndLoadAd(true);
        }
    }

    /**
     * Takes the first img src value and downloads it on the calling thread; with no matching tag
     * it returns null.
     */
    private Bitmap extractBitmapFromHtml(String html){
        Bitmap ret = null;
        Pattern p = Pattern.compile("<img src=\"([^\"]+)");
        Matcher m = p.matcher(html);
        if (m.find()) {
            String url = m.group(1);
            ret = AdUtils.downloadBitmap(url);
        }
        return ret;
    }

    /**
     * The non-greedy match returns the first href value, e.g. href="a" x href="b" gives a; it
     * returns null when there is none.
     */
    private String extractBannerUrlFromHtml(String html){
        String ret = null;
        Pattern p = Pattern.compile("href=\"(.*?)\"");
        Matcher m = p.matcher(html);
        if (m.find()) {
            ret = m.group(1);
        }
        return ret;
    }

    /**
     * Called on the scheduler thread; only the view updates are posted to the UI thread, and
     * nothing is shown once the activity is gone.
     */
    void showReceivedAd(String contents, final Bitmap banner, final String link) {
        //For banner ads will extract the fake network...
        if (!mAdManager.loadFailed()) {
            network = getNetworkFromResponse(contents);
        }
        mAdContents = contents;
        final Activity activity = mActivityRef.get();
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBannerView.setImageBitmap(banner);
                    mBannerView.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View view){
                            // With no extracted link a click does nothing; otherwise the link
                            // opens in an app that handles browsable VIEW intents.
                            if (link == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            //Intent.CATEGORY_BROWSABLE informs Android that browsers can handle this intent
                            intent.setData(Uri.parse(link));
                            mActivityRef.get().startActivity(intent);
                        }});
                }
            });
        }
    }

    /**
     * Sizes the WebView to the requested dp size in pixels, centered horizontally, then loads the
     * HTML on the UI thread.
     */
    void showReceivedAdRtb(String contents) {
        mAdContents = contents;

        final Activity activity = mActivityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            AdUtils.toPixelUnits(activity, mWidth), AdUtils.toPixelUnits(activity, mHeight));
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mWebView.setLayoutParams(lp);

                    // display the HTML content
                    mWebView.loadData(mAdContents, "text/html", null);
                }
            });
        }
    }

    /**
     * Picks the callback from the manager's failure flag for the load just done.
     */
    private void notifyCaller() {
        if (!mAdManager.loadFailed()) {
            if (mAdListener != null) {
                mAdListener.onAdDidLoad((AdBanner) this);
            }
        } else {
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad((AdBanner) this);
            }
        }
    }

    /**
     * Removes every space, then copies the characters after the first {"network":" up to the next
     * quote; e.g. {"network": "a b"} gives ab.
     */
    private String getNetworkFromResponse(String response){
        response = response.replace(" ", "");
        String prex = "{\"network\":\"";
        int index = response.indexOf(prex) + prex.length();
        StringBuilder ret = new StringBuilder("");
        while (response.charAt(index) != '"'){
            ret.append(response.charAt(index));
            index++;
        }
        return ret.toString();
    }

    public void setAutoRefresh(boolean b){
        mAutoRefresh = b;
    }

    public void setAdListener(IAdListener adlistener){
        mAdListener = adlistener;
    }

    public void setBGColor(int color){
        mBgColor = color;
    }

    public void setFontColor(int color){
        mTextColor = color;
    }

    WeakReference<Activity> getActivityRef() {
        return mActivityRef;
    }

    public void setUserID(String userId){
        mUserID = userId;
    }

    public void setAppID(String appId){
        mAppID = appId;
    }

    public void setPlatformID(String platformId){
        mPlathormID = platformId;
    }

    /**
     * Keeps only the lowercased first character ("Male" gives m); null or empty input leaves the
     * old value.
     */
    public void setGender(String g){
        if (g!= null && g.length() > 0)
            mGender = g.toLowerCase().substring(0,1);
    }

    /**
     * Ages outside 1 to 99 are ignored and the previous value stays.
     */
    public void setAge(int age){
        if ((age > 0) && (age < 100))
            mAge = age;
    }

    /**
     * Turning location off stops the listeners and resets the coordinates to their unknown values:
     * empty strings and -1.
     */
    public void setAllowLocation(boolean allow){
        mAllowLocation = allow;
        if (mAllowLocation) {
            LocationUtil.init(mActivityRef.get());
        } else {
            LocationUtil.removeAllLocationListeners();
            mLatitude = "";
            mLongtitude = "";
            mLat = -1;
            mLon = -1;
        }
    }

    /**
     * Enables location first, because disabling it would clear these values; a later load
     * overwrites them whenever LocationUtil returns a current fix.
     */
    public void setLocation(double lat, double lon){
        setAllowLocation(true);
        mLat = lat;
        mLon = lon;
        mLatitude = Double.toString(lat);
        mLongtitude = Double.toString(lon);
    }

    public String getUserAgent(){
        return mUserAgent;
    }

    public String getResponseUrl() {
        return mResponseUrl;
    }

    void setResponseUrl(String responseUrl) {
        mResponseUrl = responseUrl;
    }

    public String getFakeNetwork(){
        return network;
    }

    /**
     * Creates the banner's manager unless the banner or activity is gone or a manager exists. It
     * also reads the device id, which is set before the first banner URL is built because loads
     * queue after this task.
     */
    public class ManagerInitRunnable implements Runnable {

        private WeakReference<AdBanner> mBannerRef;

        // Note: doesn't hold a strong reference back to the banner, to avoid any possible
        // leaks.
        public ManagerInitRunnable(AdBanner ad) {
            mBannerRef = new WeakReference<AdBanner>(ad);
        }

        @Override
        public void run() {
            AdBanner banner = mBannerRef.get();
            if (banner == null) {
                return;
            }

            Activity activity = banner.getActivityRef().get();
            if (activity == null) {
                return;
            }

            if (banner.mAdManager == null){
                sAndroidId = AdUtils.getAndroidID(activity);
                AdManager adManager =
                        new AdManager(banner.mAppID, banner.mPlathormID, sAppVersion, banner.mTextColor);
                banner.mAdManager = adManager;
                banner.mAdManager.setUserAgent(banner.mUserAgent);
            }
        }
    }

    /**
     * Holds the banner weakly; once the banner is collected, no further load is scheduled and the
     * refresh chain ends.
     */
    public class LoadAdRunnable implements Runnable {

        private WeakReference<AdBanner> mAdBannerRef;

        public LoadAdRunnable(AdBanner adBanner) {
            mAdBannerRef = new WeakReference<AdBanner>(adBanner);
        }

        @Override
        public void run() {
            AdBanner adBanner = mAdBannerRef.get();
            if (adBanner != null) {
                adBanner.fetchAndShow();
            }
        }
    }
}
