/*
 * Pins the Tapjoy connector to fixed version strings and adds nothing else. Its constructor only
 * passes the Context and IAgent to TapjoyConnector.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Integration support with Tapjoy SDK versions
 * 11.8.0 to 12.3.1
 */
public final class TracebackTapjoy extends TapjoyConnector {

    /** Traceback constants **/

    public final static String SDK_MIN_SUPPORTED_VERSION = "11.8.0";
    public final static String SDK_MAX_SUPPORTED_VERSION = "12.3.1";
    /**
     * These are plain strings, and nothing in this class parses or compares them.
     */
    public final static String MIN_AGENT_VERSION = "4.5.5";
    public final static String CONNECTOR_VERSION = "4.1.5";

    public TracebackTapjoy(Context context, IAgent agent) {
        super(context, agent);
    }
}
