// Plain stand-in for the Dralatec Traceback monitoring agent: not the real agent.
package com.dralatec.traceback.integrations.openx;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/** Base of the OpenX connector; the stand-in agent collects nothing from it. */
abstract class OpenXConnector {
    OpenXConnector(Context context, IAgent agent) {
    }
}
