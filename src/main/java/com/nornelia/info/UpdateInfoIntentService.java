/*
 * Background service that refreshes app, device and network info. scheduleUpdates sets an inexact
 * repeating alarm that starts this service, and each start runs the three reporters in order on
 * the IntentService worker thread. A static flag, true between onCreate and onDestroy, stops
 * rescheduling while a run is in progress.
 */
package com.nornelia.info;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornelia.info.device.DeviceInfoCollector;
import com.nornelia.info.reporter.NetworkInfoReporter;
import com.nornelia.info.reporter.app.AppInfoReporter;

public class UpdateInfoIntentService extends IntentService {

    private static boolean serviceRunning = false;

    public UpdateInfoIntentService(){
        super("UpdateInfoIntentService");
    }

    public static void scheduleUpdates(Context context) {
        // This only skips while an instance exists; onDestroy clears the flag once the
        // IntentService finishes its queued work.
        if (serviceRunning) return;

        Intent intent = new Intent(context, UpdateInfoIntentService.class);
        PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Holds 30 minutes (1,800,000 ms); times 3/2 gives the 2,700,000 ms interval, which is 45
        // minutes. The first alarm is due now on the elapsed-realtime clock, which does not wake
        // the device.
        long twoHourInMillis = AlarmManager.INTERVAL_HALF_HOUR * 1;
        long firstMillis = SystemClock.elapsedRealtime(); // start now
        /*
          Repeat every 45 minutes, inexactly
         */
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, firstMillis,
                twoHourInMillis*3/2, sender);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new AppInfoReporter(this).update();
        new DeviceInfoCollector(this).update();
        new NetworkInfoReporter(this).update();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
    }
}
