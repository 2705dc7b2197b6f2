package com.xi.adhandler;

import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdConfigExtra;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends ad statistics events to the backend
 */
final class AdStatistics {

  private static final String TAG = "AdStatistics";

  private static final String STATS_URL = "http://opt.adstats.example/sdk/%s/?platform=%s&app=%s&version=%s&lib=%s&network=%s";
  private static final String ANALYTICS_URL = "https://analytics.adstats.example/utmapi/?platform=%s&app=%s&version=%s&lib=%s&hid=%s&network=%s&Type=%s";

  /** Backend event names */
  private static final String REQUEST = "request";
  private static final String IMPRESSION = "impression";
  private static final String CLICK = "click";


  /**
   * Scheduler with four threads for sending requests
   */
  private static ScheduledExecutorService sStatsScheduler = Executors.newScheduledThreadPool(4);


  /** Worker thread runnable */
  private static class HttpRequestRunnable implements Runnable {

      /** Url string to send */
      private final String mUrl;
      /** Post data string to send to Url */
      private final String mPostData;
      /** Content type string for posted data */
      private final String mContentType;


      /** Constructs the runnable to send request to Url
       * @param url - url string to send
       */
      public HttpRequestRunnable(String url) {
          mUrl = url;
          mPostData = null;
          mContentType = null;
      }


      /** Constructs the runnable to send request to Url and post data to it
       * @param url - url string to send
       * @param postData - data string to post to url
       * @param contentType - content type of data to post
       */
      public HttpRequestRunnable(String url, String postData, String contentType) {
          mUrl = url;
          mPostData = postData;
          mContentType = contentType;
      }


      /** Sending Url or Url and Post data */
      @Override
      public void run() {

          try {
              // A Content-Type header is only sent with post data. Plain requests pass null
              // headers.
              HashMap<String, String> headerParams = null;
              if (mPostData != null) {
                  headerParams = new HashMap<>();
                  headerParams.put("Content-Type", mContentType);
              }
              AdUtils.fetchHttpUrl(mUrl, null, true, mPostData, headerParams);
          } catch (Exception e) {
              XILog.w(TAG, "HttpRequestRunnable Exception " + e);
          }
      }
  }


  /**
   * Forms url string from provided parameters
   * @param network - AdNetwork to form url
   * @param eventNameOrig - Event name to report to backend
   * @param isAnalyticsEnabled - true to form analytics url
   * @return url string to report to backend
   */
  private static String getUrl(AdNetworkSettings network, String eventNameOrig, boolean isAnalyticsEnabled) {
    // Analytics URLs carry the raw network name plus the type string and no event name. Stats URLs
    // put the event name in the path, and the network name may be changed below.
    String networkName = network.getName();
    String eventName = eventNameOrig;
    String retUrl;
    if(isAnalyticsEnabled){
      retUrl = String.format(ANALYTICS_URL, AdHandler.getPlatform(),
              AdHandler.getAppShortName(), AdHandler.getAppVersion(), AdHandler.getVersion(),
              AdHandler.getDeviceId(), networkName, network.escNetworkTypeString);
    } else {
      if (network.id != 107) {
        // A non-banner type gets a suffix, giving a name of the form "Name_" plus the escaped type
        // string.
        if (networkName == null || network.networkType == AdAdapterWrapper.AD_NETWORK_BANNER) {
          // For Banner no network type in network name appended
        } else {
          networkName += "_" + network.escNetworkTypeString;
        }
      } else {
        // Use custom network id if provided
        if (network.ximadNetId == null || network.ximadNetId.length() == 0) {
          networkName = "Error";
          XILog.d(TAG, "Error network in Ximad adapter: No Network Id");
        } else {
          networkName = network.ximadNetId;
        }
      }

      retUrl = String.format(STATS_URL, eventName, AdHandler.getPlatform(), AdHandler.getAppShortName(),
              AdHandler.getAppVersion(), AdHandler.getVersion(), networkName);
    }
    return retUrl;
  }


    /**
     * Sends display request event
     * @param network - AdNetwork which reported event
     */
    public static void sendRequestEvent(AdNetworkSettings network) {
        // Network 107 sends no request event. Click events are sent for every id, 107 included.
        if(network.id != 107) {
            sendEvent(network, REQUEST, false);
        }
    }


  /**
   * Sends ad impression event
   * @param network - AdNetwork which reported event
   */
  public static void sendImpressionEvent(AdNetworkSettings network) {

      if(network.id != 107) {
          sendEvent(network, IMPRESSION, false);
      }
      AdConfigExtra extra = AdHandler.getConfigExtra();
      // An analytics impression is sent in addition, only when config extra exists and
      // sendAnalytics is set. This also applies to network 107.
      if(extra != null && extra.sendAnalytics)
        sendEvent(network, IMPRESSION, true);
  }

  /**
   * Sends ad click event
   * @param network - AdNetwork which reported event
   */
  public static void sendClickEvent(AdNetworkSettings network) {
    sendEvent(network, CLICK, false);
  }

  /**
   * Sends statistic event into queue, which will be processed later
   * @param network - AdNetwork which reported event
   * @param eventName - Event name
   */
  private static void sendEvent(AdNetworkSettings network, String eventName, boolean isAnalyticsEvent) {
    try {
      // A null network is skipped silently. Scheduling errors are logged, not thrown.
      if (network != null) {
        XILog.v(TAG, "Send " + (isAnalyticsEvent ? "Analytics " : "") + eventName.toUpperCase() + " Event for " + network);
        sStatsScheduler.schedule(new HttpRequestRunnable(getUrl(network, eventName, isAnalyticsEvent)),
                0, TimeUnit.MILLISECONDS);
      }
    } catch (Exception e) {
      XILog.e(TAG, "sendEvent Exception " + e);
    }
  }

    /**
     * Posts JSON event data into queue, which will be processed later
     * @param url - Url to post to
     * @param ingaJson - JSON data to post
     */
    public static void sendIngaEvent(String url, String ingaJson) {
        try {
            // Null JSON is skipped. The url is passed on unchecked.
            if (ingaJson != null) {
                sStatsScheduler.schedule(new HttpRequestRunnable(url, ingaJson, "application/json"),
                        0, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            XILog.e(TAG, "sendIngaEvent Exception " + e);
        }
    }

}
