// Plain stand-in for the Dralatec Traceback monitoring agent: not the real agent.
package com.dralatec.traceback.integrations.amazonads;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/** Base of the Amazon Ads connector; the stand-in agent collects nothing from it. */
abstract class AmazonAdsConnector {
    AmazonAdsConnector(Context context, IAgent agent) {
    }
}
