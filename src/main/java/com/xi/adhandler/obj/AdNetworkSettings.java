/*
 * Builds one ad network's settings from a server JSON object and checks them as it goes. The
 * private constructor reads the required id, priority, keywords and location fields and the
 * optional request_count, param1 and param2. It then calls parseNetworkType to get the network
 * type from a param2 prefix and the parent type, and checkSpaces to reject params with leading or
 * trailing spaces. Every failure becomes an InstantiationException, which getSettingsFromJson
 * turns into a null result. The remaining methods format the parsed fields for log lines and event
 * names.
 */
package com.xi.adhandler.obj;

import com.xi.adhandler.util.XILog;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdNetworkSettings {
    public static final String TAG = "AdNetworkSettings";

    public int id = 0;

    public int priority = 0;

    public String param1 = null;
    public String param2 = null;

    public String keywords = null;

    public String ximadNetId = null;

    public String networkName = null;
    public int networkType = 0;
    public String escNetworkTypeString = null;

    public String eventStr = null;

    /**
     * Keeps the default of 1 when the JSON has no request_count, because the constructor swallows
     * that lookup's JSONException.
     */
    public int requestCount = 1;

    public boolean location = true;

    /**
     * Sets networkType, strips any type prefix from param2, then derives escNetworkTypeString and
     * eventStr, which both depend on the final type. It throws when a prefix forces a type that
     * differs from the parent's.
     */
    private void parseNetworkType(int parentNetworkType) throws InstantiationException {

        // override network type from the param2 prefix
        if (parentNetworkType != 8) {
            if (param2 != null) {
                if (param2.startsWith(REWARDED)) {
                    networkType = 4;
                    param2 = param2.substring(REWARDED.length());

                } else if (param2.startsWith(INTER)) {
                    networkType = 2;
                    param2 = param2.substring(INTER.length());
                }

                // Drops one separator colon after the prefix. For example "rewarded:abc" becomes
                // type 4 with param2 "abc", and "inter:" becomes type 2 with param2 "". The check
                // also runs when there is no prefix, so a bare ":abc" loses its colon too.
                if (param2.length() > 0 && param2.charAt(0) == ':') {
                    param2 = param2.length() > 1 ? param2.substring(1) : "";
                }
            }
        }

        // not set from param2 - use the parent type
        if (networkType == 0) {
            networkType = parentNetworkType;
        } else {
            // A prefix cannot change the type. For example "inter" under a parent of type 4 gives
            // 2, which does not match 4, so the network is rejected.
            if (networkType != parentNetworkType) {
                XILog.i(TAG, "Network Type is forced to [" + AdAdapterWrapper.getNetworkTypeString(networkType) + "] for [" + id + "] Network");
                throw new InstantiationException("Wrong Network Type");
            }

        }

        String networkTypeStr = networkTypeString();
        // Spaces become underscores, giving a form of the type name with no spaces.
        escNetworkTypeString = networkTypeStr.replace(' ', '_');
        eventStr = networkType == AdAdapterWrapper.AD_NETWORK_REWARDED ? "REWARDED" : networkTypeStr.toUpperCase();
    }

    private final static String REWARDED = "rewarded";
    private final static String INTER = "inter";

    /**
     * Throws when parValue starts (leading true) or ends (leading false) with a space. A null
     * value passes, since either param may be absent.
     */
    private void checkSpaces(int networkCode, String parName, String parValue, boolean leading) throws InstantiationException {
        if (parValue != null) {
            boolean spaceFound = leading ? parValue.startsWith(" ") : parValue.endsWith(" ");
            if (spaceFound) {
                String msg = String.format("%s spaces found in %s for the network [%s]", leading ? "Leading" : "Trailing", parName, networkCode);
                XILog.w(TAG, msg);
                throw new InstantiationException(msg);
            }
        }
    }

    /**
     * Fails with InstantiationException if id, priority, keywords or location is missing or has
     * the wrong type. Each of param1 and param2 may be missing on its own, but not both.
     */
    private AdNetworkSettings(JSONObject response, int parentNetworkType) throws InstantiationException {
        try {
            id = response.getInt("id");
            priority = response.getInt("priority");

            keywords = response.getString("keywords");

            location = response.getBoolean("location");

            try {
                requestCount = response.getInt("request_count");
            } catch (JSONException e) {
            }

            try {
                param1 = response.getString("param1");
            } catch (JSONException e) {
                XILog.w(TAG, "AdNetwork JSONException" + e);
            }

            try {
                param2 = response.getString("param2");
            } catch (JSONException e) {
                XILog.w(TAG, "AdNetwork JSONException" + e);
            }

            // When neither param is present, the network has nothing to configure and is rejected.
            if (param1 == null && param2 == null) {
                XILog.w(TAG, "No Network Params for Network [" + id + "]");
                throw new InstantiationException("No Network Params");
            }

            parseNetworkType(parentNetworkType);

            // Runs after parseNetworkType, so the space check sees param2 with its prefix removed.
            // For example "inter: abc" leaves " abc" and is rejected for a leading space.
            checkSpaces(id, "param1", param1, true);
            checkSpaces(id, "param1", param1, false);
            checkSpaces(id, "param2", param2, true);
            checkSpaces(id, "param2", param2, false);

        } catch (JSONException e) {
            XILog.w(TAG, "AdNetwork JSONException" + e);
            throw new InstantiationException("JSONException Occurred");
        }
    }

    /**
     * Returns null instead of throwing when the JSON is incomplete, the types conflict or a param
     * has padding spaces, so callers must check for null.
     */
    public static AdNetworkSettings getSettingsFromJson(JSONObject response, int parentNetworkType) {
        AdNetworkSettings set = null;

        try {
            set = new AdNetworkSettings(response, parentNetworkType);
        } catch (InstantiationException e) {
        }

        return set;
    }

    public final String networkTypeString() {
        return AdAdapterWrapper.getNetworkTypeString(networkType);
    }

    public final String getName() {
        return networkName;
    }

    @Override
    public String toString() {
        return networkTypeString() + " [" + id + " " + networkName + "]";
    }

    public String fullString() {
        return networkTypeString() + " " + id + " " + networkName + " (param1: " + param1 + " param2: " + param2 + ")";
    }

    /**
     * Builds a tag such as "[id name] REWARDED_extTxt". It uses eventStr, which stays null unless
     * parseNetworkType has run.
     */
    public String eventString(String extTxt) {
        return "[" + id + " " + networkName + "] " + eventStr + "_" + extTxt;
    }
}
