/*
 * String names of the Unity callback methods, used to report timeouts, completed reward videos,
 * received device ids, ad creation, initialisation, ad events and changes in log state.
 */
package com.xi.adoptlib.consts;

public final class UnityCallbackMethods {
    public static final String TimeOut = "FSTimeOutPassed";
    public static final String RewardVideoCompleted = "RVideoViewCompleted";
    public static final String DeviceIdReceived = "DevIDReceivedCallback";
    public static final String AdCreated = "AdCreatedCallback";
    public static final String Initialized = "AdInitCallback";

    public static final String AdEventReceived = "AdListener";
    public static final String LogStateChanged = "ShowXiLog";
}
