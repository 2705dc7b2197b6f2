// Plain stand-in for the Dralatec Traceback monitoring agent: not the real agent.
package com.dralatec.traceback;

import android.content.Context;

import com.dralatec.traceback.integrations.aerserv.TracebackAerServ;
import com.dralatec.traceback.integrations.amazonads.TracebackAmazonAds;
import com.dralatec.traceback.integrations.hyprmx.TracebackHyprMX;
import com.dralatec.traceback.integrations.millennial.TracebackMillennial;
import com.dralatec.traceback.integrations.openx.TracebackOpenX;
import com.dralatec.traceback.integrations.tapjoy.TracebackTapjoy;

import java.util.ArrayList;
import java.util.List;

/** initialize creates a connector for each ad SDK whose class is present, handing it this agent. */
public final class DralatecTraceback implements IAgent {
    private static final DralatecTraceback sInstance = new DralatecTraceback();

    private final List<Object> connectors = new ArrayList<>();

    private DralatecTraceback() {
    }

    public static DralatecTraceback getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Context context, String appKey) {
        connectors.clear();
        if (present("com.aerserv.sdk.AerServSdk")) {
            connectors.add(new TracebackAerServ(context, this));
        }
        if (present("com.amazon.device.ads.AdRegistration")) {
            connectors.add(new TracebackAmazonAds(context, this));
        }
        if (present("com.hyprmx.android.sdk.core.HyprMX")) {
            connectors.add(new TracebackHyprMX(context, this));
        }
        if (present("com.millennialmedia.MMSDK")) {
            connectors.add(new TracebackMillennial(context, this));
        }
        if (present("com.elrilor.view.plugplay.views.AdView")) {
            connectors.add(new TracebackOpenX(context, this));
        }
        if (present("com.tapjoy.Tapjoy")) {
            connectors.add(new TracebackTapjoy(context, this));
        }
    }

    private static boolean present(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
