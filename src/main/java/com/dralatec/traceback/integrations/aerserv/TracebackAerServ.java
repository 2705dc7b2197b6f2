/*
 * Pins the AerServ connector to fixed version strings and adds no behaviour of its own. The
 * constructor only passes its Context and IAgent on to AerServConnector.
 */
package com.dralatec.traceback.integrations.aerserv;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Integration support with AerServ SDK versions
 * 2.43.0 to 3.1.8
 */
public final class TracebackAerServ extends AerServConnector {

    /** Traceback constants **/

    public final static String SDK_MIN_SUPPORTED_VERSION = "2.43.0";
    public final static String SDK_MAX_SUPPORTED_VERSION = "3.1.8";
    /**
     * These are plain strings, and nothing in this class parses or compares them.
     */
    public final static String MIN_AGENT_VERSION = "4.5.3";
    public final static String CONNECTOR_VERSION = "3.2.0";

    public TracebackAerServ(Context context, IAgent agent) {
        super(context, agent);
    }
}
