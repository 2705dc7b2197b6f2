/*
 * Pins the OpenX connector to fixed version strings and adds nothing else. Its constructor only
 * passes the Context and IAgent to OpenXConnector.
 */
package com.dralatec.traceback.integrations.openx;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Integration support with OpenX SDK versions
 * 4.6.2 to 4.9.0
 */
public final class TracebackOpenX extends OpenXConnector {

    /** Traceback constants **/

    public final static String SDK_MIN_SUPPORTED_VERSION = "4.6.2";
    public final static String SDK_MAX_SUPPORTED_VERSION = "4.9.0";
    /**
     * These are plain strings, and nothing in this class parses or compares them.
     */
    public final static String MIN_AGENT_VERSION = "4.0.0";
    public final static String CONNECTOR_VERSION = "3.1.3";

    public TracebackOpenX(Context context, IAgent agent) {
        super(context, agent);
    }
}
