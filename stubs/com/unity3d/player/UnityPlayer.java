// Plain stand-in for Unity's player bridge: not Unity. Messages to the game are printed on standard output.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String value) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + value);
    }
}
