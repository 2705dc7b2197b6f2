/*
 * Runs the host's side of library tests under Robolectric. waitUntil alternates advancing the main
 * looper's clock with real sleeps, so main-thread posts and background threads both make progress,
 * and it fails once its rounds run out. runStartedServices drains the queue of started services.
 * It creates each IntentService and runs onHandleIntent on a worker thread, while waitUntil keeps
 * the main looper turning until that thread ends.
 */
package com.nornelia;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host's part under Robolectric: time passes and the main looper runs while the library works; started services run. */
public final class Host {

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        // Each round idles 50 ms of looper time and sleeps 50 ms of real time, so 300 rounds give
        // about 15 s of each before the failure.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Runs each started IntentService's onHandleIntent on a worker thread, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        // The queue is read again after each service, so a service started by another service also
        // runs here.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            final IntentService service = Robolectric.buildIntentService(type, intent).create().get();
            // onHandleIntent is protected, so it is called by reflection.
            final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            // The loop reassigns intent, so the lambda cannot capture it; this final copy can.
            final Intent started = intent;
            final Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, started);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            worker.start();
            waitUntil(() -> !worker.isAlive());
        }
    }
}
