// Plain stand-in for the Dralatec Traceback monitoring agent: not the real agent.
package com.dralatec.traceback.integrations.hyprmx;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/** Base of the HyprMX connector; the stand-in agent collects nothing from it. */
abstract class HyprMXConnector {
    HyprMXConnector(Context context, IAgent agent) {
    }
}
