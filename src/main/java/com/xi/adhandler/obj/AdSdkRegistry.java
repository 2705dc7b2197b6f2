/*
 * Keeps a process-wide registry of ad network definitions, filled once from a fixed list of
 * adapter classes. Each addNet overload reads the adapter class's public static SDK_CLASS_NAME,
 * SDK_NAME and NETWORK_CODE fields by reflection. When sdkOk approves the SDK description, it
 * builds a sample adapter through the (AdNetworkSettings, Activity) constructor with two nulls.
 * addNetwork then stores each definition by network code, and stores active ones by SDK name as
 * well. The static initializer calls init, so both maps are filled before any lookup. The
 * sInitialized flag turns later init calls into no-ops.
 */
package com.xi.adhandler.obj;

import android.app.Activity;
import android.util.SparseArray;

import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.adapters.AdColonyAdapter;
import com.xi.adhandler.adapters.AdMobAdapter;
import com.xi.adhandler.adapters.AdMobNativeAdapter;
import com.xi.adhandler.adapters.AdTrueAdapter;
import com.xi.adhandler.adapters.AerServAdapter;
import com.xi.adhandler.adapters.AmazonAdapter;
import com.xi.adhandler.adapters.AppLovinAdapter;
import com.xi.adhandler.adapters.AppMonetAdapter;
import com.xi.adhandler.adapters.AppOnboardAdapter;
import com.xi.adhandler.adapters.AudienceAdapter;
import com.xi.adhandler.adapters.CriteoAdapter;
import com.xi.adhandler.adapters.DuAdapter;
import com.xi.adhandler.adapters.HillsmobiAdapter;
import com.xi.adhandler.adapters.HyprMxAdapter;
import com.xi.adhandler.adapters.InMobiAdapter;
import com.xi.adhandler.adapters.MaxAdapter;
import com.xi.adhandler.adapters.MoPubAdapter;
import com.xi.adhandler.adapters.MyTargetAdapter;
import com.xi.adhandler.adapters.NoAdAdapter;
import com.xi.adhandler.adapters.OpenXAdapter;
import com.xi.adhandler.adapters.PrebidAdapter;
import com.xi.adhandler.adapters.SmaatoAdapter;
import com.xi.adhandler.adapters.SupersonicAdapter;
import com.xi.adhandler.adapters.TapjoyAdapter;
import com.xi.adhandler.adapters.TappxAdapter;
import com.xi.adhandler.adapters.UnityAdsAdapter;
import com.xi.adhandler.adapters.VerizonAdapter;
import com.xi.adhandler.adapters.VungleAdapter;
import com.xi.adhandler.adapters.XimadAdapter;
import com.xi.adhandler.adapters.YandexAdapter;
import com.xi.adhandler.util.XILog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public final class AdSdkRegistry {
    public final static String TAG = "AdSdkRegistry";

    /**
     * Keyed by network code. Registering a code a second time replaces the earlier definition.
     */
    private static SparseArray<AdNetworkDef> sSdkRegistry = new SparseArray<>();
    /**
     * Holds only the definitions whose isActive is true, keyed by SDK name. As a TreeMap it
     * iterates in name order, and a second network with the same SDK name replaces the first.
     */
    private static Map<String, AdNetworkDef> sActiveSdkMap = new TreeMap<>();

    private static boolean sInitialized = false;

    private static void addNetwork(AdNetworkDef net) {
        XILog.i(TAG, "Adding Network: " + net);
        sSdkRegistry.put(net.getNetworkCode(), net);
        if (net.isActive()) {
            sActiveSdkMap.put(net.getSdkName(), net);
        }
    }

    private static AdNetworkDef.SdkDef getSdk(String className, String sdkName) {
        return new AdNetworkDef.SdkDef(className, sdkName);
    }

    /**
     * Returns the named public static String field of cl. Any failure, such as a missing field, a
     * non-static field or a non-String value, yields "unknown" instead of an exception.
     */
    public static String readStaticString(Class cl, String name) {
        String value;

        try {
            Field f=cl.getField(name);
            value = (String) f.get(null);
        } catch (Exception e) {
            XILog.w(TAG, "No Class Found: [" + cl.getName() + "] " + e);
            value = "unknown";
        }

        return value;
    }

    private static AdNetworkDef.SdkDef getSdk(Class cl) {
        String className = readStaticString(cl, "SDK_CLASS_NAME");
        String sdkName = readStaticString(cl, "SDK_NAME");

        return new AdNetworkDef.SdkDef(className, sdkName);
    }

    private static void addNet( int networkCode, AdNetworkDef.SdkDef sdk, AdAdapter adapter, int flags) {
        AdNetworkDef net = new AdNetworkDef(networkCode, sdk, adapter, flags);

        addNetwork(net);
    }

    private static void addNet( int networkCode, AdNetworkDef.SdkDef sdk, AdAdapter adapter) {
        addNet(networkCode, sdk, adapter, 0 );
    }

    /**
     * Registers adapterCls under an explicitly given code rather than its NETWORK_CODE. This lets
     * one adapter class be listed under several codes.
     */
    private static void addNet(int networkCode, Class adapterCls) {
        AdNetworkDef.SdkDef sdk = getSdk(adapterCls);
        AdAdapter adapter = null;

        if (sdk.sdkOk()) {
            try {
                Constructor<?> c = adapterCls.getConstructor(AdNetworkSettings.class, Activity.class);
                // Passes null for both the settings and the Activity. A constructor that rejects
                // nulls lands in the catch below, and the network is then still registered with a
                // null adapter.
                adapter = (AdAdapter) c.newInstance(null, null);
            } catch (Exception ex) {
                XILog.e(TAG, "createAdapter exception: " + ex);
            }
        }

        addNet(networkCode, sdk, adapter);
    }

    /**
     * Same reflection lookup as readStaticString, but for an Integer field. It falls back to 0, so
     * a class without NETWORK_CODE registers under code 0.
     */
    protected static int readStaticInt(Class cl, String name) {
        int value;

        try {
            Field f=cl.getField(name);
            value = (Integer)f.get(null);
        } catch (Exception e) {
            XILog.v(TAG, "No Class Found: [" + cl.getName() + "] " + e);
            value = 0;
        }

        return value;
    }

    private static void addNet(Class cl) {
        AdNetworkDef.SdkDef sdk = getSdk(cl);
        // A missing NETWORK_CODE gives 0, so every such class shares code 0 and the last one
        // registered wins in sSdkRegistry.
        int networkCode = readStaticInt(cl,"NETWORK_CODE");
        AdAdapter adapter = null;

        if (sdk.sdkOk()) {
            try {
                Constructor<?> c = cl.getConstructor(AdNetworkSettings.class, Activity.class);
                adapter = (AdAdapter) c.newInstance(null, null);
            } catch (Exception ex) {
                XILog.e(TAG, "createAdapter exception: " + ex);
            }
        }

        addNet(networkCode, sdk, adapter);
    }

    public static void init() {

        // The guard makes registration happen at most once, even if init is called again after the
        // static initializer.
        if (!sInitialized) {
            XILog.i(TAG, "Loading Sdks Lib Version: [1.8.0]");

            addNet(AdColonyAdapter.class);
            addNet(AdMobAdapter.class);
            addNet(AdMobNativeAdapter.class);
            addNet(AdTrueAdapter.class);
            addNet(AerServAdapter.class);
            addNet(AmazonAdapter.class);
            addNet(AppLovinAdapter.class);
            addNet(AppMonetAdapter.class);
            addNet(AppOnboardAdapter.class);
            addNet(AudienceAdapter.class);
            addNet(CriteoAdapter.class);
            addNet(DuAdapter.class);
            addNet(HillsmobiAdapter.class);
            addNet(HyprMxAdapter.class);
            addNet(InMobiAdapter.class);
            addNet(MaxAdapter.class);
            addNet(MoPubAdapter.class);
            addNet(MyTargetAdapter.class);
            addNet(OpenXAdapter.class);
            addNet(PrebidAdapter.class);
            addNet(SmaatoAdapter.class);
            addNet(SupersonicAdapter.class);
            addNet(TapjoyAdapter.class);
            addNet(TappxAdapter.class);
            addNet(UnityAdsAdapter.class);
            addNet(VerizonAdapter.class);
            addNet(VungleAdapter.class);
            // XimadAdapter is registered three times: under its own NETWORK_CODE and then under
            // codes 525 and 510. All three entries share the same SDK name.
            addNet(XimadAdapter.class);
            addNet(525, XimadAdapter.class);
            addNet(510, XimadAdapter.class);
            addNet(YandexAdapter.class);
            addNet(NoAdAdapter.class);

            XILog.i(TAG, "Loaded Sdks");

            sInitialized = true;
        }
    }

    public static Collection<AdNetworkDef> getActiveSdkList() {
        // Returns the map's live values view, so it reflects the registry as it is when read.
        return sActiveSdkMap.values();
    }

    public static AdNetworkDef getNetworkDef(int networkCode) {
        return sSdkRegistry.get(networkCode);
    }

    /**
     * Falls back to "UNKNOWN" for codes that were never registered.
     */
    public static String getNetworkName(int networkCode) {
        String netName = "UNKNOWN";
        AdNetworkDef net = sSdkRegistry.get(networkCode);
        if (net != null) {
            netName = net.getSdkName();
        }
        return netName;
    }

    public static void dumpNetworks() {
        XILog.i(TAG, sSdkRegistry.toString());
    }

    static {
        init();
    }
}
