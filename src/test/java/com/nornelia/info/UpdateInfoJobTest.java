/*
 * Schedules the info updates and checks the repeating alarm's interval. It then starts
 * UpdateInfoIntentService directly and runs it through Host.runStartedServices. Afterwards it
 * checks that the app, device and network info each reached StandInServer exactly once.
 */
package com.nornelia.info;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nornelia.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device and app info: scheduled every 45 minutes, sent to the server when the service runs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInfoJobTest {

    @Test
    public void updatesAreScheduledAndSent() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        UpdateInfoIntentService.scheduleUpdates(app);
        // Reads the alarm that scheduleUpdates registered with the shadow AlarmManager.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Half an hour times 3/2 is 45 minutes, or 2,700,000 ms.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR * 3 / 2, alarm.getIntervalMs());

        // The service is started by hand instead of waiting for the alarm to fire.
        app.startService(new Intent(app, UpdateInfoIntentService.class));
        Host.runStartedServices();
        for (String kind : new String[]{"app", "device", "network"}) {
            assertEquals(kind, 1, StandInServer.requests("ads.nornelia.example", "/info/" + kind).size());
        }
        // The app info request carries the test app's bundle name.
        assertTrue(StandInServer.requests("ads.nornelia.example", "/info/app").get(0).path.contains("bundle=com.evrito"));
    }
}
