/*
 * Pins the HyprMX connector to fixed version strings and adds nothing else. Its constructor only
 * passes the Context and IAgent to HyprMXConnector.
 */
package com.dralatec.traceback.integrations.hyprmx;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Integration support with HyprMX SDK versions
 * 4.3 to 5.0.1
 */
public final class TracebackHyprMX extends HyprMXConnector {

    /** Traceback constants **/

    public final static String SDK_MIN_SUPPORTED_VERSION = "4.3";
    public final static String SDK_MAX_SUPPORTED_VERSION = "5.0.1";
    /**
     * These are plain strings, and nothing in this class parses or compares them.
     */
    public final static String MIN_AGENT_VERSION = "4.0.0";
    public final static String CONNECTOR_VERSION = "3.2.2";

    public TracebackHyprMX(Context context, IAgent agent) {
        super(context, agent);
    }
}
