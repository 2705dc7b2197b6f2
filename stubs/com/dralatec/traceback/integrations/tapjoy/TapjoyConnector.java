// Plain stand-in for the Dralatec Traceback monitoring agent: not the real agent.
package com.dralatec.traceback.integrations.tapjoy;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/** Base of the Tapjoy connector; the stand-in agent collects nothing from it. */
abstract class TapjoyConnector {
    TapjoyConnector(Context context, IAgent agent) {
    }
}
