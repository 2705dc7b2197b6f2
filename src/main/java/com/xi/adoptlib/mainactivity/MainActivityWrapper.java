/*
 * A Unity player activity that broadcasts its lifecycle, permission and activity-result events to
 * listeners held in a static list, always after the superclass method has run. Listeners register
 * and unregister through static methods, so they can sign up before any activity exists and stay
 * registered across activity instances. onCreate also starts Sentry error reporting with the
 * shared DSN before notifying listeners. Every event is logged at info level under the wrapper
 * tag.
 */
package com.xi.adoptlib.mainactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;
import com.xi.adoptlib.consts.AdOptConsts;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.ArrayList;
import java.util.List;

public class MainActivityWrapper extends UnityPlayerActivity {
    /**
     * Static, so the list outlives any single activity, and listeners keep receiving events from a
     * recreated activity until removed. Events reach listeners in the order they registered.
     */
    private static List<IMainActivityEventListener> _listeners = new ArrayList<>();

    public static void addListener(IMainActivityEventListener listener) {
        logMessage("[MainActivityWrapper]: addListener " + listener);
        // The contains check, which compares with equals, stops a listener from being added twice,
        // so each event reaches it once.
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    public static void removeListener(IMainActivityEventListener listener) {
        logMessage("[MainActivityWrapper]: removeListener " + listener);
        // remove(Object) drops only the first match; because add refuses duplicates, there is at
        // most one.
        if (_listeners.contains(listener))
            _listeners.remove(listener);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage("[MainActivityWrapper]: onCreate savedInstanceState: " + savedInstanceState);

        // Sentry starts after super.onCreate and before the listeners run, so reporting is already
        // initialised when their OnCreate handlers execute.
        InitSentry();

        // Listeners must not add or remove listeners from inside a callback: changing the
        // ArrayList during this for-each loop throws ConcurrentModificationException.
        for (IMainActivityEventListener listener: _listeners){
            listener.OnCreate(this, savedInstanceState);
        }
    }

    void InitSentry() {
        Context applicationContext = this.getApplicationContext();
        // Passes the application context, which lives as long as the process, rather than this
        // activity.
        Sentry.init(AdOptConsts.SENTRY_DSN, new AndroidSentryClientFactory(applicationContext));
    }

    @Override
    protected void onStart() {
        super.onStart();
        logMessage("[MainActivityWrapper]: onStart");

        for (IMainActivityEventListener listener: _listeners){
            listener.OnStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logMessage("[MainActivityWrapper]: onRestart");

        for (IMainActivityEventListener listener: _listeners){
            listener.OnRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logMessage("[MainActivityWrapper]: onResume");

        for (IMainActivityEventListener listener: _listeners){
            listener.OnResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logMessage("[MainActivityWrapper]: onPause");

        for (IMainActivityEventListener listener: _listeners){
            listener.OnPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logMessage("[MainActivityWrapper]: onStop");

        for (IMainActivityEventListener listener: _listeners){
            listener.OnStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners get OnDestroy after super.onDestroy has run, and they are not removed from the
        // list automatically.
        super.onDestroy();
        logMessage("[MainActivityWrapper]: onDestroy");

        for (IMainActivityEventListener listener: _listeners){
            listener.OnDestroy(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // The superclass runs first, then the raw arrays are relayed unchanged; listeners get no
        // activity instance for this event.
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults);

        logMessage("[MainActivityWrapper]: onRequestPermissionsResult");

        for (IMainActivityEventListener listener: _listeners){
            listener.OnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logMessage("[MainActivityWrapper]: onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        for (IMainActivityEventListener listener: _listeners){
            // data can be null, as Android passes it when the result carries no Intent.
            listener.OnActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Logs at info level whether or not a ConsoleLogger has been disabled, because it calls Log.i
     * directly.
     */
    private static void logMessage(String message){
        Log.i(AdOptConsts.TAG, message);
    }
}
