/*
 * Pins the Amazon Ads connector to fixed version strings and adds nothing else. Its constructor
 * only passes the Context and IAgent to AmazonAdsConnector.
 */
package com.dralatec.traceback.integrations.amazonads;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Integration support with Amazon Ads SDK versions
 * 5.8.1.1 to 5.9.0
 */
public final class TracebackAmazonAds extends AmazonAdsConnector {

    /** Traceback constants **/

    public final static String SDK_MIN_SUPPORTED_VERSION = "5.8.1.1";
    public final static String SDK_MAX_SUPPORTED_VERSION = "5.9.0";
    /**
     * These are plain strings, and nothing in this class parses or compares them.
     */
    public final static String MIN_AGENT_VERSION = "4.0.0";
    public final static String CONNECTOR_VERSION = "4.1.0";

    public TracebackAmazonAds(Context context, IAgent agent) {
        super(context, agent);
    }
}
