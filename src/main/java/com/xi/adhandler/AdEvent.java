/*
 * Defines integer ad event codes whose tens digit is the ad format and whose units digit is the
 * action. Formats are 1 banner, 2 interstitial, 3 more apps, 4 rewarded and 5 offer wall; actions
 * are 0 loaded, 1 failed, 2 clicked, 3 closed, 4 shown, 5 request and 6 complete. getEvtType and
 * getNetType split a code with % and /. The AD_* constants are these digits taken from the banner
 * or rewarded codes. Three sparse tables, filled once in the static block, turn full codes,
 * actions and formats into names.
 */
package com.xi.adhandler;

import android.util.SparseArray;

public final class AdEvent {

	/**
	 * CONFIG_LOADED splits into format 0 and action 9, neither of which has a type name.
	 */
	public static final int CONFIG_LOADED	 = 9;
	public static final int BANNER_AD_LOADED = 10;
	public static final int BANNER_AD_FAILED = 11;
	public static final int BANNER_AD_CLICKED= 12;
	public static final int BANNER_AD_CLOSED = 13;
	public static final int BANNER_AD_SHOWN  = 14;
	public static final int BANNER_AD_REQUEST= 15;
	
	public static final int INTER_AD_LOADED	  = 20;
	public static final int INTER_AD_FAILED   = 21;
	public static final int INTER_AD_CLICKED  = 22;
	public static final int INTER_AD_CLOSED   = 23;
	public static final int INTER_AD_SHOWN    = 24;
	public static final int INTER_AD_REQUEST  = 25;

	public static final int MORE_APPS_LOADED  = 30;
	public static final int MORE_APPS_FAILED  = 31;
	public static final int MORE_APPS_CLICKED = 32;
	public static final int MORE_APPS_CLOSED  = 33;
	public static final int MORE_APPS_SHOWN	  = 34;
	public static final int MORE_APPS_REQUEST = 35;
	
	public static final int REWARDED_AD_LOADED   = 40;
	public static final int REWARDED_AD_FAILED   = 41;
	public static final int REWARDED_AD_CLICKED  = 42;
	public static final int REWARDED_AD_CLOSED   = 43;
	public static final int REWARDED_AD_SHOWN	 = 44;
	public static final int REWARDED_AD_REQUEST  = 45;
	public static final int REWARDED_AD_COMPLETE = 46;

	public static final int OFFER_WALL_LOADED  = 50;
	public static final int OFFER_WALL_FAILED  = 51;
	public static final int OFFER_WALL_CLICKED = 52;
	public static final int OFFER_WALL_CLOSED  = 53;
	public static final int OFFER_WALL_SHOWN   = 54;	
	public static final int OFFER_WALL_REQUEST = 55;	
	
	/**
	 * These run before the sparse arrays below are created, which works only because getEvtType
	 * and getNetType are plain arithmetic; for example, AD_SHOWN is 14 % 10 = 4.
	 */
	public static final int AD_LOADED 	 = getEvtType(BANNER_AD_LOADED);
	public static final int AD_FAILED 	 = getEvtType(BANNER_AD_FAILED);
	public static final int AD_CLICKED 	 = getEvtType(BANNER_AD_CLICKED);
	public static final int AD_CLOSED    = getEvtType(BANNER_AD_CLOSED);
	public static final int AD_SHOWN 	 = getEvtType(BANNER_AD_SHOWN);
	public static final int AD_REQUEST	 = getEvtType(BANNER_AD_REQUEST);
	/**
	 * 46 % 10 = 6, the only action beyond the six shared by every format.
	 */
	public static final int AD_REWARDED	 = getEvtType(REWARDED_AD_COMPLETE);
	
	/**
	 * Yields 1, 2, 4 and 5; more apps (3) gets no format constant or name.
	 */
	public static final int AD_BANNER    = getNetType(BANNER_AD_LOADED);
	public static final int AD_INTER	 = getNetType(INTER_AD_LOADED);
	public static final int AD_RV		 = getNetType(REWARDED_AD_LOADED);
	public static final int AD_OFFER 	 = getNetType(OFFER_WALL_LOADED);
	
	private static SparseArray<String> sEventNames = new SparseArray<String>();
	private static SparseArray<String> sEvtTypes  = new SparseArray<String>();
	private static SparseArray<String> sNetTypes  = new SparseArray<String>();
	
	//-----------------------------------------------------------
	static {
		sEventNames.put(CONFIG_LOADED, "CONFIG_LOADED");

		sEventNames.put(BANNER_AD_LOADED, 	 "BANNER_AD_LOADED");
		sEventNames.put(BANNER_AD_FAILED, 	 "BANNER_AD_FAILED");
		sEventNames.put(BANNER_AD_CLICKED,   "BANNER_AD_CLICKED");
		sEventNames.put(BANNER_AD_CLOSED,    "BANNER_AD_CLOSED");
		sEventNames.put(BANNER_AD_SHOWN, 	 "BANNER_AD_SHOWN");
		sEventNames.put(BANNER_AD_REQUEST,   "BANNER_AD_REQUEST");
		
		sEventNames.put(INTER_AD_LOADED,  "INTER_AD_LOADED");
		sEventNames.put(INTER_AD_FAILED,  "INTER_AD_FAILED");
		sEventNames.put(INTER_AD_SHOWN,   "INTER_AD_SHOWN");
		sEventNames.put(INTER_AD_CLICKED, "INTER_AD_CLICKED");
		sEventNames.put(INTER_AD_CLOSED,  "INTER_AD_CLOSED");
		sEventNames.put(INTER_AD_REQUEST, "INTER_AD_REQUEST");
		
		sEventNames.put(MORE_APPS_LOADED,  "MORE_APPS_LOADED");
		sEventNames.put(MORE_APPS_FAILED,  "MORE_APPS_FAILED");
		sEventNames.put(MORE_APPS_SHOWN,   "MORE_APPS_SHOWN");
		sEventNames.put(MORE_APPS_CLICKED, "MORE_APPS_CLICKED");
		sEventNames.put(MORE_APPS_CLOSED,  "MORE_APPS_CLOSED");
		sEventNames.put(MORE_APPS_REQUEST, "MORE_APPS_REQUEST");
		
		sEventNames.put(REWARDED_AD_LOADED,  "REWARDED_AD_LOADED");
		sEventNames.put(REWARDED_AD_FAILED,  "REWARDED_AD_FAILED");
		sEventNames.put(REWARDED_AD_SHOWN,   "REWARDED_AD_SHOWN");
		sEventNames.put(REWARDED_AD_CLICKED, "REWARDED_AD_CLICKED");
		sEventNames.put(REWARDED_AD_CLOSED,  "REWARDED_AD_CLOSED");
		sEventNames.put(REWARDED_AD_COMPLETE,"REWARDED_AD_COMPLETE");
		sEventNames.put(REWARDED_AD_REQUEST, "REWARDED_AD_REQUEST");
		
		sEventNames.put(OFFER_WALL_LOADED,  "OFFER_WALL_LOADED");
		sEventNames.put(OFFER_WALL_FAILED,  "OFFER_WALL_FAILED");
		sEventNames.put(OFFER_WALL_SHOWN,   "OFFER_WALL_SHOWN");
		sEventNames.put(OFFER_WALL_CLICKED, "OFFER_WALL_CLICKED");
		sEventNames.put(OFFER_WALL_CLOSED,  "OFFER_WALL_CLOSED");
		sEventNames.put(OFFER_WALL_REQUEST, "OFFER_WALL_REQUEST");
		
		// Keys are action digits 0 to 6, so a full code must be reduced with getEvtType before
		// lookup.
		sEvtTypes.put(AD_LOADED, "ad_load");
		sEvtTypes.put(AD_FAILED, "ad_failed");
		sEvtTypes.put(AD_CLICKED,"ad_click");
		sEvtTypes.put(AD_CLOSED, "ad_closed");
		sEvtTypes.put(AD_SHOWN,  "ad_impression");
		sEvtTypes.put(AD_REQUEST,"ad_request");
		sEvtTypes.put(AD_REWARDED,"ad_complete");
		
		sNetTypes.put(AD_BANNER, "banner");
		sNetTypes.put(AD_INTER,  "interstitial");
		sNetTypes.put(AD_RV,	 "rewarded");
		sNetTypes.put(AD_OFFER,  "offerwall");
	}
	
	//-----------------------------------------------------------
	public static String getEventName(int evt) {
		// Returns null for codes not listed in the static block.
		return sEventNames.get(evt);
	}
	
	//-----------------------------------------------------------
	// banner ad event value is used as base-event
	public static int getEvtType(int evt) {
		// For example, 23 gives 3 (AD_CLOSED) and 46 gives 6 (AD_REWARDED).
		return (evt % 10);
	}
	
	//-----------------------------------------------------------
	// banner ad event value is used as base-event
	public static int getNetType(int evt) {
		// For example, 23 gives 2 (AD_INTER) and 9 gives 0.
		return (evt / 10);
	}
	
	//-----------------------------------------------------------
	public static String getEvtTypeStr(int evt) {
		// getEvtTypeStr(24) is "ad_impression", while getEvtTypeStr(9) is null because action 9 is
		// unmapped.
		return sEvtTypes.get(getEvtType(evt));
	}
	
	//-----------------------------------------------------------
	public static String getNetTypeStr(int evt) {
		// getNetTypeStr(45) is "rewarded", while 33 and 9 give null because formats 3 and 0 have
		// no entry.
		return sNetTypes.get(getNetType(evt));
	}
}
