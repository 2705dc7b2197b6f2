// Plain stand-in for the Dralatec Traceback monitoring agent: not the real agent.
package com.dralatec.traceback.integrations.aerserv;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/** Base of the AerServ connector; the stand-in agent collects nothing from it. */
abstract class AerServConnector {
    AerServConnector(Context context, IAgent agent) {
    }
}
