/*
 * Declares a final connector class that passes its context and agent to the superclass constructor
 * and publishes version bounds as string constants.
 */
package com.dralatec.traceback.integrations.millennial;

import android.content.Context;

import com.dralatec.traceback.IAgent;

public final class TracebackMillennial extends e {

	public static final String CONNECTOR_VERSION = "4.0.0";
	public static final String MIN_AGENT_VERSION = "4.0.0";
	public static final String SDK_MIN_SUPPORTED_VERSION ="6.4.0";
	public static final String SDK_MAX_SUPPORTED_VERSION = "6.8.2";

	public TracebackMillennial(Context context, IAgent agent) {
		super(context, agent);
	}
}
