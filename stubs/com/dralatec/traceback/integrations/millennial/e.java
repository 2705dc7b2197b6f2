// Plain stand-in for the Dralatec Traceback monitoring agent: not the real agent.
package com.dralatec.traceback.integrations.millennial;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/** Base of the Millennial connector; the stand-in agent collects nothing from it. */
abstract class e {
    e(Context context, IAgent agent) {
    }
}
