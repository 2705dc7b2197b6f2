package com.xi.adhandler;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.xi.adhandler.obj.AdSdkRegistry;
import com.xi.adhandler.util.XILog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Ads Debugging feature - Collects statistics for Ad events per Ad Networks
 */
public class AdStatsCollector {

    private static final String TAG = "AdStatsCollector";
    
    /** Stores how many times particular Event type occurred per Ad Network */
    private static SparseArray<SparseIntArray> sStats = new SparseArray<>();
    /** <code>sEnabled</code> show whether AdStatsCollector is enabled or not */
    private static boolean sEnabled = false;
    /** <code>sStarted</code> show whether AdStatsCollector is started or not */
    private static boolean sStarted = false;
    /** Time string when AdStatsCollector was started */
    private static String sStartTime = null;
    /** Time string when AdStatsCollector was stopped */
    private static String sStopTime = null;
    
    
    /**
     * Provides current time as string to report Stats time
     * 
     * @return string representation of current time
     */
    private static String getTimeString() {
        // A new formatter is made on each call because SimpleDateFormat instances must not be
        // shared between threads. It uses the device's default time zone.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdfDate.format(new Date());
    }


    /**
     * Enable or disable AdStatsCollector from adding stats
     * 
     * @param enable - true to enable stats collection
     */
    public static void enable(boolean enable) {
        XILog.v(TAG, "Enabling AdStatsCollector");
        sEnabled = enable;
    }
    
    
    /**
     * Start adding stats to the AdStatsCollector
     */
    public static synchronized void start() {
        // Start only works when enabled and not already started. A restart overwrites sStartTime,
        // while sStopTime keeps the previous run's value until the next stop.
        if (sEnabled && !sStarted) {
            sStarted = true;
            sStartTime = getTimeString();
            XILog.v(TAG, "Starting AdStatsCollector at: " + sStartTime);
        } else {
            XILog.w(TAG, sEnabled ? ("AdStatsCollector is already started at: " + sStartTime) : "AdStatsCollector is not enabled");
        }
    }
    
    
    /**
     * Stop adding stats
     * <br> Stats are kept, until clear() called
     */
    public static synchronized void stop() {
        if (sEnabled && sStarted) {
            sStarted = false;
            sStopTime = getTimeString();
            XILog.v(TAG, "Stopping AdStatsCollector at: " + sStopTime);
        } else {
            XILog.w(TAG, !sEnabled ? "AdStatsCollector is not enabled" : "AdStatsCollector is not started");
        }
    }


    /**
     * Updates statistics for networkId with increased eventId occurrence number
     *
     * @param eventType - type of event occurred
     * @param networkId - Network identifier
     */
    protected static synchronized void add(int eventType, int networkId) {
        // Events arriving while the collector is disabled or stopped are dropped, not queued.
        if (sEnabled && sStarted) {
            SparseIntArray evtStats = sStats.get(eventType);
            
            // Create Event Data if missing
            if (evtStats == null) {
                evtStats = new SparseIntArray();
                sStats.put(eventType, evtStats);
            }
            
            // Increase Event counter for Network
            Integer evtNum = evtStats.get(networkId);
            evtNum++;
            evtStats.put(networkId, evtNum);
        }
    }
    
    
    /**
     * Clears all stored in AdStatsCollector statistics
     */
    public static synchronized void clear() {
        XILog.v(TAG, "Clearing Ad Stats");
        // Only the counters are cleared. Start and stop times and the started flag stay unchanged.
        sStats.clear();
    }

    
    /**
     * Prints all throughout Stats related to all collected Events
     *  <br> NOTE: Include Event ids only, but no stats for other Events
     *  
     * @param evtIds - Event IDs to include
     * @param backend - If Backend constants are used in evtIds 
     */
    public static void print(List<Integer> evtIds, boolean backend) {
        print(evtIds, null, backend);
    }


    /**
     * Prints Stats for request, loaded, shown and clicked Events
     */
    public static void print() {
        // The default filter uses AdEvent constants with backend set to true.
        print(Arrays.asList(AdEvent.AD_REQUEST, AdEvent.AD_LOADED, AdEvent.AD_SHOWN, AdEvent.AD_CLICKED), null, true);
    }
    

    /**
     * Prints throughout Stats related to included/excluded Events
     *  <br> NOTE: in case of conflict evtExIds Events have advantage on evtIds
     *  
     * @param evtIds - Event IDs to include
     * @param evtExIds - Event IDs to exclude
     * @param backend - If Backend constants are used in evtIds or evtExIds
     */
    public static void print(List<Integer> evtIds, List<Integer> evtExIds, boolean backend) {
        synchronized (AdStatsCollector.class) {
            XILog.i(TAG, "Ad Stats from [" + sStartTime + "] till [" + sStopTime + "]");
            if (sStats.size() > 0) {
            	// A null list gives a null filter, which places no restriction. An empty list
            	// gives an empty filter, so as the include list it matches nothing.
            	SparseBooleanArray filter = getFilter(evtIds);
            	SparseBooleanArray exFilter = getFilter(evtExIds);
                
                for (int i = 0; i < sStats.size() ; ++i) {
                    int evtType = sStats.keyAt(i);
                    
                    // Check if event type requested to be printed
                    if (checkEvent(evtType, filter, exFilter, backend)) {
                        XILog.i(TAG, "  Event " + AdEvent.getEventName(evtType));
                        
                        // Print event Stats by networkId
                        SparseIntArray evtStats = sStats.valueAt(i);
                        StringBuilder statsString = new StringBuilder("   ");
                        int totalNum = 0;
                        for (int j = 0; j < evtStats.size(); ++j) {
                            Integer evtNum = evtStats.valueAt(j);
                            statsString.append(" ").append(AdSdkRegistry.getNetworkName(evtStats.keyAt(j))).append(": ").append(evtNum);
                            // The total sums every network's count for this event type.
                            totalNum += evtNum;
                        }
                        XILog.i(TAG, statsString.toString());
                        XILog.i(TAG, "    Total: " + totalNum);
                    }
                }
            } else {
                XILog.w(TAG, "No Ad Stats Collected");
            }
        }
    }
    
    
    /**
     * Checks if evtType present in evtFilter
     * 
     * @param evtType - Event Type to check
     * @param evtFilter - Events Filter to check event presence in
     * @param evtExFilter - Excluded Events to check event presence in
     * @param backend - If Backend constants are used in helper filters 
     * @return true if event is included and not excluded
     */
    protected static boolean checkEvent(int evtType, SparseBooleanArray evtFilter, SparseBooleanArray evtExFilter, boolean backend) {
        // With backend set, the stored type is converted through AdEvent.getEvtType before lookup,
        // so filters must hold converted values.
        if (backend) {
            // backend constants are used, so convert to backend
            evtType = AdEvent.getEvtType(evtType);
        }
            
        // When a type is both included and excluded, the exclusion wins.
        return ((evtFilter == null) || evtFilter.get(evtType)) && ((evtExFilter == null) || ! evtExFilter.get(evtType));
    }
    
    
    /**
     * Converts list of filtered Ad Event IDs into filter SparseBooleanArray
     * 
     * @param evtIds - Ad Event IDs to include
     * @return SparseBooleanArray referencing Ad Event IDs to be filtered
     */
    protected static SparseBooleanArray getFilter(List<Integer> evtIds) {
    	SparseBooleanArray evtFilter = null;
    	 
        // Setup requested evtType filter
        if (evtIds != null) {
            evtFilter = new SparseBooleanArray();
            for (Integer evtId : evtIds) {
                evtFilter.put(evtId, true);
            }
        }
        
        return evtFilter;
    }
}
