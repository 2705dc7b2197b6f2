/*
 * Exercises AdOptimizer as the game calls it, one scenario per test, against StandInServer. setUp
 * starts and resets the server, hooks System.out to collect lines for the object named "Game", and
 * builds a focused MainActivityWrapper with a new AdOptimizer. tearDown sends event 2, lets the
 * looper run and restores the stream. Most tests call init, which passes that object name and
 * blocks until the init callback arrives. They then act through the public methods and check the
 * message order, the requests the server recorded, the view tree, or private fields read by
 * reflection.
 */
package com.xi.adoptlib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xi.adhandler.AdHandler;
import com.xi.adhandler.GdprDialog;
import com.xi.adoptlib.mainactivity.MainActivityWrapper;
import com.xi.ads.interstitial.AdInterstitial;
import com.xi.utils.AdUtils;
import com.xi.utils.gdpr.GdprConsentSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classic plug-in's jobs as the game calls them, against the stand-in server and its config
 * (stubs/server/data/opt.adconfig.example/sdk): banners MoPub (empty id), Amazon, Ximad; interstitial
 * Amazon; rewarded Tapjoy; offer wall Supersonic.
 */
@RunWith(RobolectricTestRunner.class)
public class AdOptimizerTest {

    /**
     * The System.out hook appends here and await scans it; copy-on-write lets a scan run while
     * lines are added, and get and indexOf rely on arrival order.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * The original stream, which tearDown puts back.
     */
    private PrintStream out;
    private Activity activity;
    private AdOptimizer ads;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        out = System.out;
        // Keeps only lines that begin with the object name given to Init, minus that prefix; every
        // line is still printed.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith("UnitySendMessage Game ")) {
                    messages.add(line.substring("UnitySendMessage Game ".length()));
                }
                super.println(line);
            }
        });
        activity = Robolectric.buildActivity(MainActivityWrapper.class).setup().windowFocusChanged(true).get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ads = new AdOptimizer(activity);
    }

    @After
    public void tearDown() throws Exception {
        // Sent after every test; the 300 ms idle lets the work it posts finish before the stream
        // is restored.
        ads.HandleSuspendResumeEvent(2);
        idle(300);
        System.setOut(out);
    }

    /**
     * One looper idle and one 50 ms sleep per step; e.g. 300 gives six steps.
     */
    private void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until a message starting with the prefix has come (15 s at most); returns it. */
    private String await(String prefix) throws InterruptedException {
        // 300 rounds of 50 ms make the 15 s limit; unlike the null return in AdNetworksTest, this
        // throws and lists the messages so far.
        for (int i = 0; i < 300; i++) {
            for (String message : messages) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            idle(50);
        }
        throw new AssertionError(prefix + " not in " + messages);
    }

    private void init() throws InterruptedException {
        ads.Init("game", 5, true, "Game");
        await("AdInitCallback");
    }

    @Test
    public void initSendsCreatedThenInitializedOnceTheServersConfigIsParsed() throws Exception {
        // Set before Init, so the config request's query carries platform=amazon, which is checked
        // below.
        ads.SetPlatform(1);
        init();
        // The created callback comes first and init second; both carry an empty argument after the
        // space.
        assertEquals("AdCreatedCallback ", messages.get(0));
        assertEquals("AdInitCallback ", messages.get(1));
        List<StandInServer.Request> config = StandInServer.requests("opt.adconfig.example", "/sdk/");
        // Exactly one request under /sdk/ reached the config host.
        assertEquals(1, config.size());
        assertTrue(config.get(0).path, config.get(0).path.contains("app=game&platform=amazon"));
    }

    @Test
    public void withTheConfigServersDownTheCachedConfigIsUsed() throws Exception {
        String cached = "{\"extra\":{\"refresh_rate\":30,\"ads_free_rate\":0,\"test_mode\":false,\"rotation\":false,\"toaster\":0,"
                + "\"optional\":\"{}\"},\"networks\":[{\"id\":438,\"priority\":1,\"keywords\":\"\",\"location\":false,\"param2\":\"key\"}],"
                + "\"inetworks\":[]}";
        // Saved under key xim_config in the "game" preferences before Init; with all three config
        // hosts answering 503, this config is the one used.
        activity.getSharedPreferences("game", 0).edit().putString("xim_config", cached).commit();
        for (String host : new String[] {"opt.adconfig.example", "opt1.adconfig.example", "opt2.adconfig.example"}) {
            StandInServer.answer(host, "/sdk", 503, "");
        }
        init();
        // Each of the three config hosts is asked once, so any retry would push the count above 3.
        assertEquals(3, StandInServer.requests().stream().filter(r -> r.host.contains("adconfig")).count());
        // The cached config's only network, 438, serves the banner.
        assertEquals("AdListener 0|1|Amazon [438]", await("AdListener 0|"));
    }

    @Test
    public void bannerWaterfallFallsThroughToTheNextNetworkShowsItsViewAndRefreshes() throws Exception {
        init();
        // MoPub, which has an empty id in the server's config, reports status 4 first; then
        // Amazon, next in the waterfall, loads.
        assertEquals("AdListener 0|4|MoPub [138]", await("AdListener 0|"));
        await("AdListener 0|1|Amazon [438]");
        View banner = findBanner(activity.getWindow().getDecorView());
        assertNotNull(banner);
        assertTrue(banner.getClass().getName(), banner.getClass().getName().startsWith("com.amazon."));
        ViewGroup layout = (ViewGroup) banner.getParent();
        // Clearing mActiveNetworkSettings by reflection puts the layout in the state it has while
        // a refresh loads, with the Amazon view still shown.
        Field active = layout.getClass().getDeclaredField("mActiveNetworkSettings");
        active.setAccessible(true);
        active.set(layout, null); // as while a refresh loads
        // Drains the intents started so far, so the check after the touch sees only what the touch
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(shadowOf(activity).getNextStartedActivity()); // a touch on the shown banner opens no market page
        // Exactly one MoPub request stat has been sent so far.
        assertEquals(1, StandInServer.requests("opt.adstats.example", "/sdk/request/?platform=android&app=game&version=1.0&lib=1.8.0&network=MoPub").size());

        messages.clear();
        // Advancing the looper 30 s triggers the refresh, which the assertions check falls through
        // MoPub to Amazon again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("AdListener 0|4|MoPub [138]", await("AdListener 0|"));
        await("AdListener 0|1|Amazon [438]");
    }

    /** The view that AdLayout shows, in the activity's views. */
    private static View findBanner(View view) {
        // Matches on the simple name and returns the first child, unlike shownBanner in
        // AdNetworksTest, which takes the last; an empty layout gives null.
        if (view.getClass().getSimpleName().equals("AdLayout")) {
            return ((ViewGroup) view).getChildCount() > 0 ? ((ViewGroup) view).getChildAt(0) : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View banner = findBanner(((ViewGroup) view).getChildAt(i));
            if (banner != null) {
                return banner;
            }
        }
        return null;
    }

    @Test
    public void theNoAdBannerServesWhenTheFilteredNetworksFail() throws Exception {
        // With 438 and 107 disabled for banners and MoPub failing, the waterfall ends at
        // DefaultBanner [999].
        ads.DisableBanner(438);
        ads.DisableBanner(107);
        init();
        assertEquals("AdListener 0|4|MoPub [138]", await("AdListener 0|"));
        await("AdListener 0|1|DefaultBanner [999]");

        View banner = findBanner(activity.getWindow().getDecorView());
        // Both the ACTION_UP touch and the click reach the banner; the count below requires that
        // together they give one click message, not two.
        long now = SystemClock.uptimeMillis();
        ((View) banner.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        banner.performClick(); // the adapter reports the tap
        ((View) banner.getParent()).setVisibility(View.INVISIBLE);
        idle(100);
        assertEquals(1, messages.stream().filter(m -> m.startsWith("AdListener 0|2|DefaultBanner")).count());
    }

    @Test
    public void aShowWhoseLoadFailedIsNotPlayedByALaterLoad() throws Exception {
        // mPreloadUrl is static, so a value left by an earlier test in the same JVM would carry
        // over; setting null clears it.
        Field page = AdInterstitial.class.getDeclaredField("mPreloadUrl");
        page.setAccessible(true);
        page.set(null, null); // no house-ad page fetched yet, as in a fresh process
        // The 404 for /cr/html and the disabled 438 and 504 leave Ximad [107] as the interstitial,
        // and its show fails with status 4.
        StandInServer.answer("opt.adserver.example", "/cr/html", 404, "");
        ads.DisableNetwork(438);
        ads.DisableNetwork(504);
        init();
        ads.ShowFullScreenAd(1);
        await("AdListener 1|4|Ximad [107]");
        // Reset drops the 404 answer so the next type 1 load succeeds; the test then checks that
        // this load starts no activity for the earlier failed show.
        StandInServer.reset();
        ads.LoadFullScreenAd(1, 0);
        await("AdListener 1|0|Ximad [107]");
        idle(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bannerGeometrySettersAndGetters() throws Exception {
        init();
        ads.SetScale(0.5f);
        // Scale 0.5 halves the reported size by integer division; e.g. an original 320x50 reports
        // 160x25.
        assertEquals(ads.GetBannerOriginalWidth() / 2, ads.GetBannerWidth());
        assertEquals(ads.GetBannerOriginalHeight() / 2, ads.GetBannerHeight());
        ads.SetHorizontalAlignment(1);
        ads.SetVerticalAlignment(5);
        ads.SetPositionX(100); // an explicit position drops the alignment's offset
        ads.SetPositionY(40);
        // _adContainer is private, so its translation is read by reflection to check that the
        // explicit X and Y leave both offsets at 0.
        Field container = AdOptimizer.class.getDeclaredField("_adContainer");
        container.setAccessible(true);
        assertEquals(0f, ((View) container.get(ads)).getTranslationX(), 0f);
        assertEquals(0f, ((View) container.get(ads)).getTranslationY(), 0f);
        ads.SetVisibility(0);
        // Resets scale, horizontal alignment, position X and visibility to 1.0, 3, -1 and 1,
        // undoing the values set above, including visibility 0.
        ads.ResetBannerSettings();
        assertEquals(1.0f, ads.GetScale(), 0f);
        assertEquals(3, ads.GetHorizontalAlignment());
        assertEquals(-1, ads.GetPositionX());
        assertEquals(1, ads.GetVisibility());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        init();
        ads.LoadFullScreenAd(1, 0);
        assertEquals("AdListener 1|0|Amazon [438]", await("AdListener 1|"));
        // IsAdLoaded gives 1 after the load and 0 once the ad has been shown and closed.
        assertEquals(1, ads.IsAdLoaded(1));
        ads.ShowFullScreenAd(1);
        await("AdListener 1|3|Amazon [438]");
        assertTrue(messages.contains("AdListener 1|1|Amazon [438]"));
        assertEquals(0, ads.IsAdLoaded(1));
    }

    @Test
    public void rewardedVideoCompletesThenCloses() throws Exception {
        init();
        ads.LoadFullScreenAd(4, 0);
        assertEquals("AdListener 4|0|Tapjoy [512]", await("AdListener 4|"));
        assertEquals(1, ads.IsAdLoaded(4));
        ads.ShowFullScreenAd(4);
        await("AdListener 4|3|Tapjoy [512]");
        assertTrue(messages.indexOf("RVideoViewCompleted Tapjoy [512]") < messages.indexOf("AdListener 4|3|Tapjoy [512]"));
    }

    @Test
    public void offerWallShownBeforeLoadingIsLoadedThenShown() throws Exception {
        init();
        // Show is called with no load first: the status 0 load message comes first, then the shown
        // and close messages.
        ads.ShowFullScreenAd(3);
        assertEquals("AdListener 3|0|Supersonic [504]", await("AdListener 3|"));
        await("AdListener 3|3|Supersonic [504]");
        assertTrue(messages.contains("AdListener 3|1|Supersonic [504]"));
    }

    @Test
    public void suspendAndResumeReachTheRegisteredAdapters() throws Exception {
        init();
        // Clearing the log first means the pause and resume lines checked below come from events 0
        // and 1, not from Init.
        ShadowLog.clear();
        ads.HandleSuspendResumeEvent(0);
        ads.HandleSuspendResumeEvent(1);
        assertTrue(ShadowLog.getLogsForTag("SupersonicAdapter").stream().anyMatch(l -> l.msg.equals("Supersonic.onPause")));
        assertTrue(ShadowLog.getLogsForTag("SupersonicAdapter").stream().anyMatch(l -> l.msg.equals("Supersonic.onResume")));
    }

    @Test
    public void removeAdsTakesTheBannerOffTheScreen() throws Exception {
        init();
        await("AdListener 0|1|Amazon [438]");
        // Called after the banner has loaded; findBanner then finds no AdLayout child in the tree.
        ads.RemoveAds();
        idle(100);
        assertNull(findBanner(activity.getWindow().getDecorView()));
        ads.RotateBanner(1); // nothing left to turn or hide
        ads.SetVisibility(0);
        idle(100);
    }

    @Test
    public void restrictedDataCollectionSavesTheVendorListWithoutConsent() throws Exception {
        // sJsonLoaded and AdHandler's restriction flag are static, so both are reset here to stop
        // earlier tests from leaving a loaded vendor list or a flag behind.
        Field loaded = GdprConsentSettings.class.getDeclaredField("sJsonLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false); // a fresh process has not fetched the vendor list yet
        AdHandler.setRestrictDataCollection(false); // as in a fresh process
        ads.SetRestrictDataCollection(true);
        assertTrue(ads.GetRestrictDataCollection()); // before Init, the value that Init passes on
        init();
        assertTrue(ads.GetRestrictDataCollection());
        // The vendor list JSON is fetched exactly once.
        assertEquals(1, StandInServer.requests("vendorlist.consensu.org", "/vendorlist.json").size());
        idle(100);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // With restriction on and no consent, the saved IAB values mark the user as subject to
        // GDPR, with all zeros: three purpose digits and twelve vendor digits.
        assertEquals("1", prefs.getString("IABConsent_SubjectToGDPR", null));
        assertEquals("000", prefs.getString("IABConsent_ParsedPurposeConsents", null));
        assertEquals("000000000000", prefs.getString("IABConsent_ParsedVendorConsents", null));
    }

    @Test
    public void deviceIdIsSentToTheGame() throws Exception {
        // Init is not awaited here; GetDeviceId follows at once, and the callback's argument must
        // be 36 characters long.
        ads.Init("game", 5, true, "Game");
        ads.GetDeviceId();
        assertEquals(36, await("DevIDReceivedCallback").length() - "DevIDReceivedCallback ".length());
    }

    @Test
    public void ingaEventsArePostedSigned() throws Exception {
        // InitInga is called before init; the POSTs to this URL are checked after one load and one
        // show.
        String url = "https://stats-api-test.example/collect/ad_module";
        ads.InitInga(url, "game", "af", "device", "android", "1.0", "user", "secret", 1, 1);
        init();
        ads.LoadFullScreenAd(1, 0);
        await("AdListener 1|0|");
        // A real sleep of just over a second separates the load and the show in wall-clock time.
        Thread.sleep(1100);
        ads.ShowFullScreenAd(1);
        await("AdListener 1|3|");
        idle(300);
        List<StandInServer.Request> posts = StandInServer.requests("stats-api-test.example", "/collect/ad_module");
        assertFalse(posts.isEmpty());
        JSONObject batch = new JSONObject(posts.get(0).body);
        assertEquals("game", batch.getString("app_id"));
        JSONObject event = batch.getJSONArray("events").getJSONObject(0);
        // The expected signature is the MD5 of app id, platform, version, the af argument, device,
        // event id, event type, event time and secret joined with no separator; e.g. event time 42
        // puts "...42secret" at the end of the string.
        assertEquals(AdUtils.md5("game" + "android" + "1.0" + "af" + "device" + event.getString("event_id")
                + event.getString("event_type") + event.getLong("event_time") + "secret"), event.getString("signature"));
    }

    @Test
    public void gdprDialogReportsTheAcceptedChoice() throws Exception {
        // A one-element array so the lambda can store the result; it stays null if the callback
        // never runs.
        final Boolean[] choice = new Boolean[1];
        // The callback receives the restriction choice, and Accept must report false.
        AdHandler.showGdprDialog(activity, restricted -> choice[0] = restricted);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GdprDialog);
        assertTrue(click(dialog.getWindow().getDecorView(), "Accept"));
        idle(100);
        assertEquals(Boolean.FALSE, choice[0]);
    }

    private static boolean click(View view, String text) {
        // Depth-first search for a TextView whose text equals the label; it returns the click
        // result of the first match, or false if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
