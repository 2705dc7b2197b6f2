/*
 * Tests AdHandler's rules through its handler messages, recorded as "what:arg1" strings in events.
 * initWith has StandInServer serve a config at the config host, starts AdHandler and waits for the
 * 9:0 event. loads then runs load and show cycles and returns the first 20 or 21 event of each
 * cycle. Static state persists across tests: the config host, the interstitial filter and a
 * house-ad field. tearDown resets the host and destroys the handler, and some tests reset the rest
 * themselves.
 */
package com.xi.adhandler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;

import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.ads.interstitial.AdInterstitial;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the jobs: network entries, the waterfall's order, and the config servers. */
@RunWith(RobolectricTestRunner.class)
public class AdHandlerRulesTest {

    /**
     * The handler appends to this list while await and loads read it, so a copy-on-write list is
     * used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The explicit config host is static, so it is cleared before the next test.
        AdHandler.setConfigServerHost(null);
        AdHandler.onDestroy(activity);
        // Lets work posted during onDestroy run before the next test starts.
        idle(100);
    }

    /**
     * Returns null when the entry is rejected for the given network type.
     */
    private static AdNetworkSettings settings(String json, int type) throws Exception {
        return AdNetworkSettings.getSettingsFromJson(new JSONObject(json), type);
    }

    @Test
    public void networkEntriesAreTypedByTheirParam2PrefixAndRejectedWhenMalformed() throws Exception {
        String base = "\"id\":438,\"priority\":1,\"keywords\":\"\",\"location\":true";
        // With type 4, the "rewarded:" prefix is stripped from param2, and requestCount defaults
        // to 1.
        AdNetworkSettings rewarded = settings("{" + base + ",\"param2\":\"rewarded:zone\"}", 4);
        assertEquals(4, rewarded.networkType);
        assertEquals("zone", rewarded.param2);
        assertEquals(1, rewarded.requestCount);
        // The same rewarded entry is rejected under type 2.
        assertNull(settings("{" + base + ",\"param2\":\"rewarded:zone\"}", 2));
        // Under type 8, "inter:" is kept as part of param2.
        assertEquals("inter:zone", settings("{" + base + ",\"param2\":\"inter:zone\"}", 8).param2);
        assertEquals(2, settings("{" + base + ",\"param1\":\"key\",\"request_count\":2}", 4).requestCount);
        // A leading space in param1 or a trailing space in param2 rejects the entry.
        assertNull(settings("{" + base + ",\"param1\":\" key\"}", 2));
        assertNull(settings("{" + base + ",\"param2\":\"inter:zone \"}", 2));
        // An entry with neither param1 nor param2 is rejected.
        assertNull(settings("{" + base + "}", 2));
        // An entry without location is rejected even though param1 is present.
        assertNull(settings("{\"id\":438,\"priority\":1,\"keywords\":\"\",\"param1\":\"key\"}", 2));
    }

    /** Serves a config whose interstitials are the given entries, starts the handler and waits for the config. */
    private void init(boolean rotation, String... inetworks) throws Exception {
        initWith(rotation, "{}", inetworks);
    }

    private void initWith(boolean rotation, String optional, String... inetworks) throws Exception {
        // The optional object is embedded as a quoted JSON string. The display networks list is
        // empty, so only interstitials are configured.
        StandInServer.answer("opt.adconfig.example", "/sdk", 200, "{\"extra\":{\"refresh_rate\":30,\"ads_free_rate\":0,"
                + "\"test_mode\":false,\"rotation\":" + rotation + ",\"toaster\":0,\"optional\":" + JSONObject.quote(optional)
                + "},\"networks\":[],"
                + "\"inetworks\":[" + String.join(",", inetworks) + "]}");
        // The handler runs on the main looper, so messages are recorded only while the test idles
        // it.
        AdHandler.init(activity, "game", "android", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what + ":" + msg.arg1);
            }
        });
        await("9:0");
    }

    /** An interstitial entry whose param1 and param2 are both the given id. */
    private static String inter(int id, int priority, String adId) {
        return "{\"id\":" + id + ",\"priority\":" + priority + ",\"keywords\":\"\",\"location\":false,\"param1\":\"" + adId
                + "\",\"param2\":\"" + adId + "\"}";
    }

    /** Waits for the event up to 30 s: a config server that failed may be retried 20 s later. */
    private void await(String event) throws InterruptedException {
        // 600 rounds of 50 ms make the 30 s bound.
        for (int i = 0; i < 600 && !events.contains(event); i++) {
            idle(50);
        }
        assertEquals(event + " in " + events, true, events.contains(event));
    }

    private static void idle(int ms) throws InterruptedException {
        // Rounds down to whole 50 ms steps, so less than 50 ms does nothing. idle runs only tasks
        // already due.
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Loads and shows interstitials, returning the network of each load in turn. */
    private List<String> loads(int count) throws Exception {
        List<String> networks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Clearing events keeps an earlier cycle's results out of findFirst.
            events.clear();
            AdHandler.loadInterstitialAd(activity);
            idle(100);
            // "none" stands in the list when neither event came within 100 ms.
            String result = events.stream().filter(e -> e.startsWith("20:") || e.startsWith("21:")).findFirst().orElse("none");
            networks.add(result);
            if (result.startsWith("20:")) {
                AdHandler.showInterstitialAd(activity);
                // substring(3) drops the "20:" prefix, so "20:438" waits for "23:438".
                await("23:" + result.substring(3));
            }
        }
        return networks;
    }

    @Test
    public void theWaterfallGoesByPriorityFallsThroughFailuresAndRestartsAfterAnAd() throws Exception {
        init(false, inter(542, 3, "key"), inter(438, 2, "app-key"), inter(138, 1, ""));
        // 138, with priority 1 and an empty id, fails. Then 438, with priority 2, loads and is
        // shown. The next two loads repeat that order, so 542 is never reached.
        assertEquals("[21:138, 20:438, 21:138, 20:438]", loads(4).toString());
    }

    @Test
    public void withRotationTheWaterfallGoesOnFromTheLastNetwork() throws Exception {
        init(true, inter(438, 1, "app-key"), inter(542, 2, "key"), inter(549, 3, "12345"));
        // Each load starts after the network that loaded last and wraps from 549 back to 438.
        assertEquals("[20:438, 20:542, 20:549, 20:438]", loads(4).toString());
    }

    @Test
    public void aNetworkThatDoesNotAnswerWithinTheTimeoutFailsAndTheNextOneLoads() throws Exception {
        // mPreloadUrl is a private static field, so it is reset through reflection.
        Field page = AdInterstitial.class.getDeclaredField("mPreloadUrl");
        page.setAccessible(true);
        page.set(null, null); // no house-ad page fetched yet, as in a fresh process
        // The optional config sets the interstitial timeout to 2 s, and the house network 107 goes
        // first.
        initWith(false, "{\"inter_timeout\": 2}", inter(107, 1, "house"), inter(438, 2, "app-key"));
        events.clear();
        AdHandler.loadInterstitialAd(activity); // the house ad fetches its page on a background thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the main looper's clock passes the 2 s first
        // 107 reports event 25, and then the timeout fails it with 21.
        assertEquals("[25:107, 21:107]", events.toString());
        assertEquals("[20:438]", loads(1).toString());
    }

    @Test
    public void anInterstitialFilterSwitchesOffTheNetworksItHoldsAsFalse() throws Exception {
        SparseBooleanArray filter = new SparseBooleanArray();
        filter.put(438, false); // a network absent from the filter is on
        // The filter is static and is set before init.
        AdHandler.setInterNetworks(filter);
        init(false, inter(438, 1, "app-key"), inter(542, 2, "key"));
        // With 438 switched off, both loads go to 542.
        assertEquals("[20:542, 20:542]", loads(2).toString());
    }

    @Test
    public void smaatoInterstitialsTakeTurnsBetweenDisplayAndVideo() throws Exception {
        String smaato = "{\"id\":104,\"priority\":1,\"keywords\":\"\",\"location\":false,\"param1\":\"7\",\"param2\":";
        init(false, smaato + "\"5;0\"}"); // param2: the display adspace, then the video adspace (0 has no fill)
        // The first load uses the display adspace, and the second fails on the video adspace 0.
        assertEquals("[20:104, 21:104]", loads(2).toString());

        // The handler is destroyed and started again, so the next config starts fresh.
        AdHandler.onDestroy(activity);
        idle(100);
        events.clear();
        init(false, smaato + "\"5;6\"}");
        // With video adspace 6, both turns load.
        assertEquals("[20:104, 20:104]", loads(2).toString());
        assertTrue(events.toString(), events.contains("24:104")); // the video's show is reported
    }

    @Test
    public void aFailingExplicitConfigHostFallsBackToTheConfigServers() throws Exception {
        // The explicit host answers every config request with status 500.
        StandInServer.answer("opt2.adconfig.example", "/sdk", 500, "");
        AdHandler.setConfigServerHost("opt2.adconfig.example");
        init(false, inter(438, 1, "app-key"));
        // The explicit host is asked once, and the config server is asked once after it fails.
        assertEquals(1, StandInServer.requests("opt2.adconfig.example", "/sdk/").size());
        assertEquals(1, StandInServer.requests("opt.adconfig.example", "/sdk/").size());
    }
}
