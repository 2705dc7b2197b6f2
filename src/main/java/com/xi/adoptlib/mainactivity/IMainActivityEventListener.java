/*
 * Callbacks that mirror the host activity's lifecycle and result events. MainActivityWrapper
 * relays each event to every registered listener after the activity's own handling. The activity
 * arrives as an Object, so listeners must cast it before use.
 */
package com.xi.adoptlib.mainactivity;

import android.content.Intent;
import android.os.Bundle;

public interface IMainActivityEventListener {
    void OnCreate(Object mainActivityInstance, Bundle savedInstanceState);

    void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void OnStart(Object mainActivityInstance);

    void OnRestart(Object mainActivityInstance);

    void OnResume(Object mainActivityInstance);

    void OnPause(Object mainActivityInstance);

    void OnStop(Object mainActivityInstance);

    void OnDestroy(Object mainActivityInstance);

    void OnActivityResult(Object mainActivityInstance, int requestCode, int resultCode, Intent data);
}
