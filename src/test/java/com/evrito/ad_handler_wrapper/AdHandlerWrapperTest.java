package com.evrito.ad_handler_wrapper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ironsource.mediationsdk.IronSource;
import com.xi.mediation.advertisement.AdFormat;
import com.xi.mediation.module.handler.AdModuleHandler;
import com.xi.mediation.module.handler.AdModuleHandlerInitializer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mediation jobs as Unity runs them: AdHandlerWrapper over AdModuleHandler, the SDK stand-ins and the server. */
@RunWith(RobolectricTestRunner.class)
public class AdHandlerWrapperTest {
    /**
     * The first settings endpoint. The fallbacks are optimizer1, optimizer2 and optimizer3 on the
     * same domain, as settingsJobAfter shows.
     */
    static final String SETTINGS_HOST = "optimizer.mediation.example";
    /**
     * Synchronized because callbacks may be appended from the plug-in's threads while the test
     * thread reads.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private AdHandlerWrapper ads;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Cleared before each test because assertions count requests exactly, for example one per
        // endpoint.
        StandInServer.reset();
        // WorkManager is a process singleton: each test's host process starts without one.
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The delegate is cleared too, so getInstance builds a new WorkManager for this test.
        WorkManagerImpl.setDelegate(null);
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Marks the active network as having validated internet, so the module under test finds
        // itself online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // Runs the module's initializer content provider, as app start-up would.
        Robolectric.setupContentProvider(AdModuleHandlerInitializer.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = new AdHandlerWrapper(new Recorder(), activity);
    }

    @After
    public void tearDown() throws Exception {
        // The game leaves: the module cools down, so nothing of it runs on in later tests of this JVM.
        ads.deinit();
        // Runs the main-looper work that deinit posted before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
        // The ironSource stand-in is one per JVM: an interstitial loaded here and never shown would look ready to a later
        // test's plug-in, which then shows it without having set its listener.
        Field ready = IronSource.class.getDeclaredField("interstitialReady");
        ready.setAccessible(true);
        ready.set(null, false);
        // Removes logging trees planted during the test so they do not pile up across tests.
        Timber.uprootAll();
    }

    /** Settings with the given networks, each with a banner, an interstitial and a rewarded placement, all in mode "default". */
    static String settings(String... networks) throws Exception {
        JSONArray nets = new JSONArray();
        JSONArray banner = new JSONArray(), interstitial = new JSONArray(), rewarded = new JSONArray();
        int id = 0;
        for (String n : networks) {
            // A trailing "!" marks a network whose placements get an empty placement_id.
            String name = n.replace("!", "");
            JSONArray placements = new JSONArray();
            for (String type : new String[]{"Banner", "Interstitial", "RewardedVideo"}) {
                String guid = name + "-" + type;
                // The placement_id is empty for a "!" network. For mytarget and inmobi it is
                // numeric: length() is read before put, so Banner gets 100, Interstitial 101 and
                // RewardedVideo 102. Any other network uses the guid, such as "admob-Banner".
                placements.put(new JSONObject().put("guid", guid).put("type", type)
                        .put("configuration", new JSONObject().put("placement_id", n.endsWith("!") ? "" : name.matches("mytarget|inmobi") ? "" + (100 + placements.length()) : guid)));
                JSONArray stream = type.equals("Banner") ? banner : type.equals("Interstitial") ? interstitial : rewarded;
                // Priority is the stream's length before the put, so argument order sets waterfall
                // order. In settings("facebook!", "applovin"), facebook has priority 0 and
                // applovin 1 in every stream.
                stream.put(new JSONObject().put("guid", guid).put("priority", stream.length()).put("mode", new JSONArray().put("default")));
            }
            // Network ids count up from 1 in argument order.
            nets.put(new JSONObject().put("id", ++id).put("name", name).put("placements", placements).put("configuration",
                    new JSONObject().put("app_id", name + "-app").put("banner_ttl", 1).put("antispam_delay", 0).put("app_signature", "s")));
        }
        return new JSONObject().put("networks", nets)
                .put("mediation", new JSONArray().put(stream("Banner", banner)).put(stream("Interstitial", interstitial)).put(stream("RewardedVideo", rewarded)))
                .put("settings", new JSONObject().put("log_level", 3).put("log_size", 64).put("video_timer", 5).put("load_timer", 5)
                        .put("env", "production").put("inga_name", "test_game")).toString();
    }

    private static JSONObject stream(String type, JSONArray entries) throws Exception {
        return new JSONObject().put("type", type).put("stream", entries);
    }

    /**
     * The answer must be registered before initialize. waitUntil's result is ignored here, so
     * callers assert what they need afterwards.
     */
    private void initialize(String settings) {
        StandInServer.answer(SETTINGS_HOST, "/config/v1", 200, settings);
        ads.initialize("test_game", "device-1", "user-1", "af-1", true, "default");
        waitUntil(() -> calls.contains("OnAdInitCompleted"));
    }

    /** Lets the main looper (its clock in step) and the plug-in's threads run until the condition holds, 30 s at most. */
    private boolean waitUntil(BooleanSupplier condition) {
        // At most 200 steps. Each step moves the looper clock by 100 ms and sleeps 50 ms of real
        // time, so this covers up to 20 s of looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            pause(1);
        }
        // Checked once more after the loop, so the result is the final state. It returns false
        // instead of throwing, which is why callers wrap it in assertTrue.
        return condition.getAsBoolean();
    }

    private void pause(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // BooleanSupplier and the callers cannot pass a checked exception on, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits for an exact, whole-string match in calls.
     */
    private boolean called(String call) {
        return waitUntil(() -> calls.contains(call));
    }

    @Test
    public void initializeStoresTheServedSettingsAndWarmsUp() throws Exception {
        initialize(settings("admob", "facebook"));
        // The lookup includes the query string, so the request must carry platform=android and the
        // app name given to initialize.
        assertFalse(StandInServer.requests(SETTINGS_HOST, "/config/v1?platform=android&app=test_game").isEmpty());
        // get() throws if no snapshot callback arrived, which fails the test.
        String snapshot = calls.stream().filter(c -> c.startsWith("OnSnapshotObtained")).findFirst().get();
        assertTrue(snapshot, snapshot.contains("GUID: admob-Interstitial") && snapshot.contains("GUID: facebook-RewardedVideo"));
        assertTrue(AdModuleHandler.INSTANCE.getSettings().getWaterfallSettings() != null);
    }

    @Test
    public void withTheServerDownTheDefaultWaterfallIsUsed() throws Exception {
        StandInServer.answer(SETTINGS_HOST, "/config/v1", 500, "down");
        // The default settings and a 1000 ms wait are set before initialize, so the 500 answer
        // leads to the served default waterfall.
        AdModuleHandler.INSTANCE.getSettings().setDefaultRemoteModuleSettings(settings("applovin"));
        AdModuleHandler.INSTANCE.getSettings().setWaitMediationSettingsTimeout(1000);
        ads.initialize("test_game", "device-1", "user-1", "af-1", true, "default");
        assertTrue(called("OnAdInitCompleted"));
        String snapshot = calls.stream().filter(c -> c.startsWith("OnSnapshotObtained")).findFirst().get();
        assertTrue(snapshot, snapshot.contains("GUID: applovin-Banner"));
        // The fetch goes on through the other endpoints; it ends here, so that no later test's server answers it.
        assertTrue(waitUntil(() -> StandInServer.requests("optimizer3.mediation.example", "/config/v1").size() == 1));
    }

    @Test
    public void aFailingSettingsEndpointIsFollowedByTheNextOne() throws Exception {
        // The first host fails and the next one answers. Each is expected exactly once, so the
        // failing host is not retried within this fetch.
        StandInServer.answer(SETTINGS_HOST, "/config/v1", 503, "busy");
        StandInServer.answer("optimizer1.mediation.example", "/config/v1", 200, settings("facebook"));
        ads.initialize("test_game", "device-1", "user-1", "af-1", true, "default");
        assertTrue(called("OnAdInitCompleted"));
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("OnSnapshotObtained") && c.contains("GUID: facebook-Banner")));
        assertEquals(1, StandInServer.requests(SETTINGS_HOST, "/config/v1").size());
        assertEquals(1, StandInServer.requests("optimizer1.mediation.example", "/config/v1").size());
    }

    @Test
    public void theSettingsJobReschedulesItselfAfterASuccess() throws Exception {
        initialize(settings("admob"));
        // The job is unique by name, so after a success there is one entry, and it is enqueued
        // again.
        List<WorkInfo> infos = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("update_settings").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        assertEquals(1, StandInServer.requests(SETTINGS_HOST, "/config/v1").size());
    }

    /** The settings job after every endpoint answered the status: its state and run attempts. */
    private WorkInfo settingsJobAfter(int status) throws Exception {
        // The four hosts are optimizer, optimizer1, optimizer2 and optimizer3, all given the same
        // status.
        for (String host : new String[]{"", "1", "2", "3"}) {
            StandInServer.answer("optimizer" + host + ".mediation.example", "/config/v1", status, "error");
        }
        AdModuleHandler.INSTANCE.getSettings().setWaitMediationSettingsTimeout(500);
        ads.initialize("test_game", "device-1", "user-1", "af-1", true, "default");
        // Waits until the last host has been asked once, then lets 500 ms of looper time pass so
        // WorkManager records the job's outcome.
        assertTrue(waitUntil(() -> StandInServer.requests("optimizer3.mediation.example", "/config/v1").size() == 1));
        pause(5);
        // get(0) relies on the unique work having exactly one entry.
        return WorkManager.getInstance(activity).getWorkInfosForUniqueWork("update_settings").get().get(0);
    }

    @Test
    public void theSettingsJobRetriesAServerErrorButStopsOnABadRequest() throws Exception {
        WorkInfo retried = settingsJobAfter(500);
        assertEquals(WorkInfo.State.ENQUEUED, retried.getState());
        // A 500 leads to a retry: the job is enqueued again after one run attempt.
        assertEquals(1, retried.getRunAttemptCount());
        // Run again to get a fresh WorkManager and server, so the second job starts with no
        // history.
        setUp();
        // A 400 ends the job as succeeded, which means no retry is scheduled.
        assertEquals(WorkInfo.State.SUCCEEDED, settingsJobAfter(400).getState());
    }

    @Test
    public void adMobFullScreenAdsShowAndCloseOnlyWhenPrepared() throws Exception {
        fullScreenAdsShowAndCloseOnlyWhenPrepared("admob");
    }

    @Test
    public void adColonyFullScreenAdsShowAndCloseOnlyWhenPrepared() throws Exception {
        fullScreenAdsShowAndCloseOnlyWhenPrepared("adcolony"); // its interstitial zone is not a rewarded one
    }

    private void fullScreenAdsShowAndCloseOnlyWhenPrepared(String n) throws Exception {
        initialize(settings(n));
        // Index 2 must not report ready. logsReachOnLog shows only indices 0 and 1 are accepted.
        assertTrue(waitUntil(() -> ads.isFullScreenAdReady(0) && ads.isFullScreenAdReady(1)));
        assertFalse(ads.isFullScreenAdReady(2));
        ads.showInterstitial();
        assertTrue(called("OnAdClosed INTERSTITIAL " + n + " " + n + "-Interstitial"));
        assertTrue(calls.contains("OnAdShown INTERSTITIAL " + n + " " + n + "-Interstitial"));
        // An interstitial must not produce a reward.
        assertFalse(calls.stream().anyMatch(c -> c.startsWith("OnRewardedReceivedReward")));
        ads.showRewarded();
        assertTrue(called("OnAdClosed REWARDED " + n + " " + n + "-RewardedVideo"));
        int reward = calls.indexOf("OnRewardedReceivedReward " + n + " " + n + "-RewardedVideo");
        // indexOf is -1 when the reward is missing, hence the >= 0 check. The reward must also
        // come before the rewarded close.
        assertTrue(calls.toString(), reward >= 0 && reward < calls.indexOf("OnAdClosed REWARDED " + n + " " + n + "-RewardedVideo"));
    }

    @Test
    public void aSmaatoRewardedShowOpensRewardsOnceAndCloses() throws Exception {
        rewardedShowOpensRewardsOnceAndCloses("smaato");
    }

    @Test
    public void anApplovinRewardedShowRewardsOnce() throws Exception {
        rewardedShowOpensRewardsOnceAndCloses("applovin");
    }

    @Test
    public void anIronSourceRewardedShowRewardsOnceAndLoadsAgain() throws Exception {
        rewardedShowOpensRewardsOnceAndCloses("ironsource");
    }

    @Test
    public void aUnityAdsRewardedShowRewardsOnceAndLoadsAgain() throws Exception {
        rewardedShowOpensRewardsOnceAndCloses("unityads");
    }

    private void rewardedShowOpensRewardsOnceAndCloses(String n) throws Exception {
        initialize(settings(n));
        assertTrue(waitUntil(() -> ads.isFullScreenAdReady(1)));
        ads.showRewarded();
        assertTrue(called("OnAdClosed REWARDED " + n + " " + n + "-RewardedVideo"));
        assertTrue(calls.contains("OnAdShown REWARDED " + n + " " + n + "-RewardedVideo"));
        // Exactly one reward per show.
        assertEquals(1, calls.stream().filter(c -> c.startsWith("OnRewardedReceivedReward")).count());
        assertTrue(waitUntil(() -> ads.isFullScreenAdReady(1))); // the next ad loads, with no failure
        // Another 2 s of looper time gives any late failure callback a chance to appear.
        pause(20);
        assertFalse(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("OnAdFailed")));
    }

    @Test
    public void aShowWithNothingPreparedFails() throws Exception {
        // "admob!" leaves every placement id empty, so nothing is prepared when the show is called
        // directly on the module handler.
        initialize(settings("admob!"));
        AdModuleHandler.INSTANCE.showAdvertisement(AdFormat.INTERSTITIAL);
        assertTrue(waitUntil(() -> calls.stream().anyMatch(c -> c.startsWith("OnAdFailed INTERSTITIAL #NOT_SPECIFIED_NETWORK_ID"))));
    }

    @Test
    public void anAdWithoutIdFallsThroughToTheNextNetwork() throws Exception {
        // facebook has priority 0 but no ids, so it fails, and applovin at priority 1 loads and is
        // the one shown.
        initialize(settings("facebook!", "applovin"));
        assertTrue(called("OnAdLoaded INTERSTITIAL applovin applovin-Interstitial"));
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("OnAdFailed INTERSTITIAL facebook")));
        ads.showInterstitial();
        assertTrue(called("OnAdShown INTERSTITIAL applovin applovin-Interstitial"));
    }

    @Test
    public void theBannerIsAttachedAndFlippedAfterItsTtl() throws Exception {
        initialize(settings("admob", "facebook"));
        ads.createBanner(2);
        assertTrue(called("OnBannerCreated"));
        // With banner_ttl 1 in the settings, the attached banner switches from admob to facebook.
        assertTrue(called("OnBannerAttached admob admob-Banner"));
        assertTrue(called("OnBannerAttached facebook facebook-Banner"));
        assertTrue(ads.getBannerVisible());
        View container = AdModuleHandler.INSTANCE.getSettings().getContainer();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(-90f, container.getRotation(), 0f);
        // The expected width is 320 dp in pixels: 320 times the display density, rounded.
        assertEquals(ads.getBannerWidth(), Math.round(320 * activity.getResources().getDisplayMetrics().density));
        ads.deinit();
        assertTrue(called("OnLog 0 AdHandlerWrapper [AdHandlerWrapper]: deinit"));
        assertFalse(ads.getBannerVisible());
    }

    @Test
    public void switchModeRefillsTheWaterfallAndDeinitStopsIt() throws Exception {
        initialize(settings("admob"));
        assertTrue(waitUntil(() -> ads.isFullScreenAdReady(0)));
        // Cleared so the next waits see only callbacks from this mode switch.
        calls.clear();
        ads.switchMode("default");
        assertTrue(called("OnAdInitCompleted"));
        assertTrue(waitUntil(() -> ads.isFullScreenAdReady(0))); // the loaded ads are queued again
        calls.clear();
        // Every placement from settings() is in mode "default", so mode "other" gives an empty
        // snapshot.
        ads.switchMode("other");
        assertTrue(called("OnAdInitCompleted"));
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("OnSnapshotObtained") && c.contains("EMPTY")));
        ads.deinit();
        assertTrue(called("OnLog 0 AdHandlerWrapper [AdHandlerWrapper]: deinit"));
        calls.clear();
        ads.switchMode("default");
        // Three seconds of looper time with no init callback shows that switchMode does nothing
        // after deinit.
        pause(30);
        assertFalse(calls.contains("OnAdInitCompleted"));
    }

    @Test
    public void ingaEventsArePushedToTheCollectEndpoint() throws Exception {
        initialize(settings("admob"));
        assertTrue(called("OnAdLoaded INTERSTITIAL admob admob-Interstitial"));
        // Each warm-up starts the push job again (after a run it comes back in ten minutes).
        ads.switchMode("default");
        assertTrue(waitUntil(() -> !StandInServer.requests("collect.inga.example", "/collect/ad_module").isEmpty()));
        // The first pushed parcel. Its first event must come from admob, the only network, and
        // carry a 32-character signature.
        JSONObject parcel = new JSONObject(StandInServer.requests("collect.inga.example", "/collect/ad_module").get(0).body);
        assertEquals("test_game", parcel.getString("app_id"));
        JSONObject event = parcel.getJSONArray("events").getJSONObject(0);
        assertEquals("admob", event.getString("network_name"));
        assertEquals(32, event.getString("signature").length());
    }

    @Test
    public void logsReachOnLog() throws Exception {
        // Index 5 is outside 0 to 1, so the wrapper logs a warning at priority 1 that reaches
        // OnLog.
        ads.isFullScreenAdReady(5);
        assertTrue(waitUntil(() -> calls.contains("OnLog 1 AdHandlerWrapper [AdHandlerWrapper]: Wrong int, should be from 0 to 1, return UNKNOWN type")));
    }

    @Test
    public void eachNetworkServes() throws Exception {
        String[] networks = {"admob", "unityads", "facebook", "adcolony", "ironsource", "vungle", "adtrue", "applovin",
                "mytarget", "yandex", "inmobi", "smaato", "fyber", "chartboost"};
        // Sized to all 14 networks, since the test waits for an OnAdLoaded from each one.
        AdModuleHandler.INSTANCE.getSettings().setWaterfallWindowSize(networks.length);
        initialize(settings(networks));
        for (String n : networks) {
            // The spaces around the name make it match only as a whole argument of the recorded
            // string.
            assertTrue(n, waitUntil(() -> calls.stream().anyMatch(c -> c.startsWith("OnAdLoaded") && c.contains(" " + n + " "))));
        }
    }

    /** Unity's listener: records each call. */
    private class Recorder implements IAdWrapperCallbackListener {
        /**
         * Each entry is the callback name followed by its arguments, separated by single spaces.
         * Assertions compare against exactly this form, and a null argument shows as "null".
         */
        @Override public void OnSnapshotObtained(String snapshotInfo) { calls.add("OnSnapshotObtained " + snapshotInfo); }
        @Override public void OnAdInitCompleted() { calls.add("OnAdInitCompleted"); }
        @Override public void OnBannerCreated() { calls.add("OnBannerCreated"); }
        @Override public void OnAdLoaded(String format, String netId, String placementId) { calls.add("OnAdLoaded " + format + " " + netId + " " + placementId); }
        @Override public void OnAdShown(String format, String netId, String placementId) { calls.add("OnAdShown " + format + " " + netId + " " + placementId); }
        @Override public void OnAdFailed(String format, String netId, String placementId, String message) { calls.add("OnAdFailed " + format + " " + netId + " " + placementId + " " + message); }
        @Override public void OnAdClosed(String format, String netId, String placementId) { calls.add("OnAdClosed " + format + " " + netId + " " + placementId); }
        @Override public void OnBannerAttached(String netId, String placementId) { calls.add("OnBannerAttached " + netId + " " + placementId); }
        @Override public void OnRewardedReceivedReward(String netId, String placementId) { calls.add("OnRewardedReceivedReward " + netId + " " + placementId); }
        @Override public void OnRewardedSkipped(String netId, String placementId) { calls.add("OnRewardedSkipped " + netId + " " + placementId); }
        @Override public void OnLog(int priority, String tag, String message) { calls.add("OnLog " + priority + " " + tag + " " + message); }
    }
}
