/*
 * Collects ad lifecycle events into one JSON batch and hands it to AdStatistics for upload once
 * the send interval has passed since the batch was started. init stores the identity fields and
 * the event filter and turns collection on; add must come after a successful init. add checks the
 * filter, builds the batch lazily through createJson, attaches a request id from getReqId, signs
 * each event and calls send when the batch is older than the interval. All state is static and
 * shared across callers; add is synchronized, while init, enable and printStats are not.
 */
package com.xi.adhandler;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.obj.AdSdkRegistry;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

// Implements InGA ad stats collection and storing

public class AdIngaStats {

	private static final String TAG = "AdIngaStats";

	/**
	 * Maps an ad net type to the request id made at its latest AD_REQUEST, so later events of that
	 * type carry the same id and can be grouped.
	 */
	private static SparseArray<String> sReqIds  = new SparseArray<String>();

	private static boolean sEnabled = false;
	private static boolean sInitialized = false;

	private static String sStatsUrl = "https://stats-api-test.example/collect/ad_module";

	private static String sAppId = null;
	private static String sAppsFlyerId = null;
	private static String sDeviceId = null;
	private static String sPlatform = null;
	private static String sVersion = null;
	private static String sUserId = null;
	private static String sSecretKey = null;

	/**
	 * Holds 60 s until init replaces it with the given interval.
	 */
	private static long sSendIntervalMs = 60*1000;
	private static int sIsTest = 0;

	/**
	 * sStatsEvents is the same array object stored under "events", so putting into it grows the
	 * batch; sStatsJsonTimeStamp marks when the batch was started.
	 */
	private static JSONObject sStatsJson = null;
	private static long sStatsJsonTimeStamp = 0;
	private static JSONArray sStatsEvents = null;

	private static SparseBooleanArray sIncludeEvents = null;

	/**
	 * Counted in characters of the JSON string, and only while XILog is enabled.
	 */
	private static long sTotalBytesSent = 0L;
	private static long sStartTimestamp = 0L;

    public static boolean init(String url, String appId, String appsFlyerId, String deviceId, String platform,
                               String version, String userId, String secretKey, int sendIntervalSec, int isTest) {

		XILog.d(TAG, "Init InGA stats with" +
				"\n\turl: " + url +
				"\n\tappId: " + appId +
				"\n\tappsFlyerId: " + appsFlyerId +
				"\n\tdeviceId: " + deviceId +
				"\n\tplatform: " + platform +
				"\n\tversion: " + version +
				"\n\tuserId: " + userId +
				"\n\tsendIntervalSec: " + sendIntervalSec +
				"\n\tisTest: " + isTest);

		// Any null argument or a zero interval rejects the call; values from an earlier init are
		// kept, but add stays off because sInitialized is false.
		if (url == null ||
				appId == null ||
				appsFlyerId == null ||
				deviceId == null ||
				platform == null ||
				version == null ||
				userId == null ||
				secretKey == null ||
				sendIntervalSec == 0) {

			sInitialized = false;
			XILog.w(TAG, "Invalid arguments passed to AdIngaStats.init()");
			return false;
		}

		sStatsUrl   		= url;
		sAppId 		        = appId;
		sAppsFlyerId        = appsFlyerId;
		sDeviceId 	        = deviceId;
		sPlatform 	        = platform;
		sVersion    		= version;
		sUserId 			= userId;
		sSecretKey 			= secretKey;
		// For example, 30 seconds becomes 30000 ms.
		sSendIntervalMs 	= sendIntervalSec * 1000;
		sIsTest 			= isTest;

		sInitialized 	    = true;

		enable(sInitialized);
		sTotalBytesSent = 0L;
		sStartTimestamp = System.currentTimeMillis();

		// Only these seven event types pass eventEnabled; every other event is ignored by add.
		sIncludeEvents = AdStatsCollector.getFilter(Arrays.asList(AdEvent.AD_REQUEST,
																  AdEvent.AD_LOADED,
																  AdEvent.AD_SHOWN,
																  AdEvent.AD_CLICKED,
																  AdEvent.AD_CLOSED,
																  AdEvent.AD_FAILED,
																  AdEvent.AD_REWARDED));

		return true;
	}

	public static void enable(boolean enable) {
		sEnabled = enable;
	}

	/**
	 * Builds a batch only when none exists, so the interval is measured from the first event after
	 * the previous send. On a JSON failure the batch stays null and the next call tries again.
	 */
	private static boolean createJson() {

		if (sStatsJson == null) {

			sStatsJsonTimeStamp = System.currentTimeMillis();
			XILog.d(TAG, "Creating new InGA stats JSON, timestamp: " + sStatsJsonTimeStamp);

			sStatsJson = new JSONObject();

			try {

				sStatsEvents = new JSONArray();

				sStatsJson.put("is_test", sIsTest)
                          .put("app_id", sAppId)
                          .put("appsflyer_id", sAppsFlyerId)
						  .put("device_id", sDeviceId)
						  .put("platform", sPlatform)
						  .put("version", sVersion)
						  .put("user_id", sUserId)
						  .put("events", sStatsEvents);

			} catch (Exception e) {

				XILog.w(TAG, "Failed to create InGA stats JSON: " + e);
				sStatsJson = null;
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null when the net type is 0 or below, or when no AD_REQUEST has been seen for that
	 * type; add then drops the event. Each AD_REQUEST makes a new UUID that replaces the old one.
	 */
	private static String getReqId(int evt) {

		String reqId = null;
		int netType = AdEvent.getNetType(evt);
		int evtType = AdEvent.getEvtType(evt);

		if (netType > 0) {
			if (evtType == AdEvent.AD_REQUEST) {
				reqId = UUID.randomUUID().toString();
				sReqIds.put(netType, reqId);
			} else {
				reqId = sReqIds.get(netType);
			}
		}

		return reqId;
	}

	/**
	 * Returns true only when a non-empty batch was handed over. An empty batch is kept and only
	 * its timestamp is reset, which restarts the interval. After a handover or a failure the batch
	 * is cleared, so the next add starts a fresh one.
	 */
	private static boolean send() {

		if (sStatsJson != null) {

			if (XILog.enabled()) {
				XILog.d(TAG, "Sending stats to InGA, number of events: " + sStatsEvents.length() +
										   " JSON size: " + sStatsJson.toString().length()/1024 + " KB");
				sTotalBytesSent += sStatsJson.toString().length();
			}

			if (sStatsEvents.length() > 0) {

				try {

					sStatsJson.put("send_time", System.currentTimeMillis());

					if (XILog.enabled()) {
						XILog.d(TAG, "Sending stats to InGA, json:\n" + sStatsJson.toString(2));
					}

					AdStatistics.sendIngaEvent(sStatsUrl, sStatsJson.toString());
					sStatsJson = null;
					return true;

				} catch (Exception e) {

					XILog.w(TAG, "Failed to set InGA stats JSON send_time: " + e);
					sStatsJson = null;
					return false;
				}

			} else {

				XILog.w(TAG, "No events to send to InGA - resetting timestamp");
				sStatsJsonTimeStamp = System.currentTimeMillis();
			}

		} else {
			XILog.w(TAG, "InGA stats JSON is not yet created");
		}

		return false;
	}

	/**
	 * Checks the event against the filter built in init.
	 */
	private static boolean eventEnabled(int evt) {
		return AdStatsCollector.checkEvent(evt, sIncludeEvents, null, true);
	}

	/**
	 * Prefers a non-empty param2 and otherwise falls back to param1, which may itself be null.
	 */
	private static String getPctId(AdNetworkSettings settings) {

		if (settings != null) {

			return ((settings.param2 != null && !settings.param2.isEmpty()) ? settings.param2 : settings.param1);
		}

		return "N/A";
	}

	public static synchronized boolean add(int evt, AdNetworkSettings settings) {

		if (!sInitialized || !sEnabled || !eventEnabled(evt)) {
			return false;
		}

		if (createJson()) {

			String reqId = getReqId(evt);

			if (reqId != null) {

				try {
					long time           = System.currentTimeMillis();
					String eventType    = AdEvent.getEvtTypeStr(evt);
					String eventId      = UUID.randomUUID().toString();
					String networkName  = AdSdkRegistry.getNetworkName(settings != null ? settings.id : 0);
					String placementId  = getPctId(settings);
					String adType       = AdEvent.getNetTypeStr(evt);

					// The fields are concatenated in this fixed order, with time written as
					// decimal milliseconds, before the MD5 is taken.
					String hash = sAppId + sPlatform + sVersion + sAppsFlyerId + sDeviceId + eventId + eventType + time + sSecretKey;
					String signature = AdUtils.md5(hash);

					XILog.d(TAG, "Adding InGA event: [" + networkName + ": " + placementId + " " + adType + " " + eventType + "]");

					sStatsEvents.put(new JSONObject().put("event_time", time)
													 .put("event_type", eventType)
													 .put("signature", signature)
													 .put("request_id", reqId)
													 .put("event_id", eventId)
													 .put("network_name", networkName)
													 .put("placement_id", placementId)
													 .put("ad_type", adType));

					// For example, with a batch started at T and a 60000 ms interval, an event at
					// T+60001 triggers a send that already includes this event.
					if (time > (sStatsJsonTimeStamp + sSendIntervalMs)) {

						if (!send()) {
							XILog.w(TAG, "Failed to send InGA stats");
						}
					}

					// True means the event was added to the batch, whatever the result of the
					// send.
					return true;

				} catch (Exception e) {

					XILog.w(TAG, "Failed to put stats to InGA stats JSON: " + e);
					return false;
				}

			} else {
				XILog.w(TAG, "Failed to get request id for " + AdEvent.getNetTypeStr(evt) + " " + AdEvent.getEvtTypeStr(evt));
			}

		} else {
			XILog.w(TAG, "Failed create InGA stats JSON");
		}

		return false;
	}

	public static void printStats() {
		// Elapsed seconds are split into hours modulo 24, minutes and seconds.
		long timeElapsedSec = (System.currentTimeMillis() - sStartTimestamp) / 1000;
		XILog.w(TAG, "Time Elapsed: " + String.format("%02d:%02d:%02d",
						timeElapsedSec/3600%24,
						(timeElapsedSec/60)%60,
						timeElapsedSec%60) +
					" Total Data Sent: " + sTotalBytesSent/1024 + " KB");
	}
}
