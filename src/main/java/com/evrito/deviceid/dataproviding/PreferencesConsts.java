/*
 * Name of the preferences file and the keys under which IdSetCacheProvider stores each identifier;
 * changing a value leaves data saved under the old one unread.
 */
package com.evrito.deviceid.dataproviding;

class PreferencesConsts {
    public static final String PREFS_FILE = "device_id.xml";
    public static final String ANONYMOUS_DEVICE_ID_KEY = "anonymous_device_id";
    public static final String UID_LAUNCH_KEY = "uid_launch";
    public static final String UID_SHARED_KEY = "uid_shared";
    public static final String AFDI_LAUNCH_KEY = "afdi_launch";
    public static final String AFDI_SHARED_KEY = "afdi_shared";
    public static final String CUSTOMER_DEVICE_ID = "customer_device_id";
}
