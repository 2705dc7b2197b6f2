/*
 * Robolectric tests of the device-id parts: UidProvider's handling of ANDROID_ID, IdfaProvider's
 * callback, IdSetCacheProvider's storage, and the id exchange, where SharedDataProvider starts
 * another app's IdSetExchangeService and gets its broadcast reply. The Handler adapter turns each
 * async callback into a blocking await with a 5 s limit. After onFailed the awaited result stays
 * null.
 */
package com.evrito.deviceid.exchangeservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.evrito.deviceid.IAsyncTaskHandler;
import com.evrito.deviceid.dataproviding.IdSetCacheProvider;
import com.evrito.deviceid.dataproviding.IdfaProvider;
import com.evrito.deviceid.dataproviding.SharedData;
import com.evrito.deviceid.dataproviding.SharedDataProvider;
import com.evrito.deviceid.dataproviding.UidProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uidIsStableForAnAndroidIdAndRandomForTheBogusOne() {
        UidProvider provider = new UidProvider(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
        // The same ANDROID_ID must give the same uid on two calls.
        assertEquals(provider.getDeviceUid(), provider.getDeviceUid());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // For this particular ANDROID_ID, two calls must give different uids.
        assertNotEquals(provider.getDeviceUid(), provider.getDeviceUid());
    }

    @Test
    public void advertisingIdReachesTheHandler() throws Exception {
        Handler<String> first = new Handler<>();
        new IdfaProvider().getGoogleAID(app, first);

        // await fails if no callback came within 5 s. A non-null value means onSuccess delivered
        // one.
        assertNotNull(first.await());
    }

    @Test
    public void idCacheKeepsEachId() {
        IdSetCacheProvider cache = new IdSetCacheProvider(app);
        cache.setAnalyticsId("analytics");
        cache.setUidLaunch("uid-launch");
        cache.setAfdiShared("afdi-shared");
        cache.setCustomerDeviceId("customer");

        // A second instance reads the values back, so they outlive the first one. uidShared was
        // never set here and comes back null.
        IdSetCacheProvider again = new IdSetCacheProvider(app);
        assertEquals("analytics", again.anonymousDeviceId());
        assertEquals("uid-launch", again.uidLaunch());
        assertEquals("afdi-shared", again.afdiShared());
        assertEquals("customer", again.customerDeviceId());
        assertEquals(null, again.uidShared());
    }

    @Test
    public void idExchangeBringsTheOtherAppsReply() throws Exception {
        ComponentName other = new ComponentName("com.other.game", IdSetExchangeService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        // Registers a service of another package that handles the exchange action, so the provider
        // has a target to start.
        shadowOf(app.getPackageManager()).addIntentFilterForService(other, new IntentFilter(ExchangeServiceConsts.ID_SET_EXCHANGE));
        IdSetCacheProvider cache = new IdSetCacheProvider(app);
        cache.setUidShared("uid-shared");
        cache.setAfdiShared("afdi-shared");

        Handler<SharedData> handler = new Handler<>();
        SharedDataProvider.getSharedData(app, handler);
        Intent request = null;
        // Polls for up to 5 s, 50 times 100 ms, because the request may be started from another
        // thread.
        for (int i = 0; i < 50 && request == null; i++) {
            Thread.sleep(100);
            request = shadowOf(app).getNextStartedService();
        }
        // If no service was started, request is null and this line fails the test.
        assertEquals(other, request.getComponent());

        // The other app's exchange service answers the request with a broadcast.
        Robolectric.buildService(IdSetExchangeService.class, request).create().get().onHandleIntent(request);
        // Lets the main looper deliver the reply broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> replies = shadowOf(app).getBroadcastIntents();
        // Checks the last broadcast: its package must be this app.
        assertEquals(app.getPackageName(), replies.get(replies.size() - 1).getPackage()); // to the requesting app only
        SharedData reply = handler.await();
        assertEquals("uid-shared", reply.UID_shared);
        assertEquals("afdi-shared", reply.AFDI_shared);
    }

    private static class Handler<T> implements IAsyncTaskHandler<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        private T result;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            // The result is written before the count-down, and the latch makes it visible to the
            // thread returning from await.
            done.countDown();
        }

        @Override
        public void onFailed(String message) {
            // Releases a waiting await without a result, so await returns null.
            done.countDown();
        }

        T await() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return result;
        }
    }
}
