/*
 * Robolectric tests that drive the shared AdInterstitial through its XIMAD and CROSSPROMO paths,
 * with StandInServer answering its HTTP calls and recording the requests. Each test first makes
 * the server answer 404 and expects a single "failed" event. It then resets the server so the next
 * load reports "loaded", checks what was sent, calls show, and builds AdInterstitialActivity from
 * the captured intent to check rendering, clicks and closing. Listener callbacks land as words in
 * events, which awaitEvent polls while idling the main looper.
 */
package com.xi.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {

    /**
     * A concurrent list, because awaitEvent reads it on the test thread while callbacks may add to
     * it from the main looper or another thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each callback appends one word, so a test checks the whole order at once, e.g. "[displayed,
     * clicked, closed]".
     */
    private final IAdIListener listener = new IAdIListener() {
        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdDisplayed() {
            events.add("displayed");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdDidLoad() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad() {
            events.add("failed");
        }
    };
    private final AdInterstitial interstitial = AdInterstitial.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        // Start then reset leaves a running server with no custom answers and no requests recorded
        // by an earlier test.
        StandInServer.start();
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The "android" given here shows up as platform=android in the XIMAD request counted
        // below.
        interstitial.init(activity, "game", "android", 480, 800);
    }

    /** Runs the main looper until an event has come, and a little longer. */
    private void awaitEvent() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s; each idle runs callbacks posted to the main
        // looper, and the loop stops at the first event.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The extra wait and idle give a second, unexpected event time to arrive, so an assertion
        // like "[loaded]" also proves nothing else was reported.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ximadLoadsThePageAndShowsItInTheActivity() throws Exception {
        AdInterstitial.mPreloadUrl = null; // the shared instance may hold a page from another test
        // A 404 on the page request makes the first load end in a single "failed".
        StandInServer.answer("opt.adserver.example", "/cr/html", 404, "");
        interstitial.load(activity, AdInterstitial.AdType.XIMAD, null, null, listener);
        awaitEvent();
        assertEquals("[failed]", events.toString());

        events.clear();
        // Reset drops the 404 answer and the failed request, which is why exactly one request is
        // counted after this load.
        StandInServer.reset();
        interstitial.load(activity, AdInterstitial.AdType.XIMAD, null, null, listener);
        awaitEvent();
        assertEquals("[loaded]", events.toString());
        assertEquals(1, StandInServer.requests("opt.adserver.example", "/cr/html?platform=android&appid=").size());

        interstitial.show(activity, AdInterstitial.AdType.XIMAD);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getIntExtra("width", 0) > 0);
        assertNotNull(intent.getStringExtra("appid"));
        assertEquals("ANDROID", intent.getStringExtra("market"));
        // The url extra carries page content rather than a bare address; the last case below
        // passes HTML markup in it.
        assertTrue(intent.getStringExtra("url").contains("http://opt.adserver.example/img/interstitial.png"));

        events.clear();
        ActivityController<AdInterstitialActivity> shown = Robolectric.buildActivity(AdInterstitialActivity.class, intent).setup();
        // Waits up to 100 rounds of 50 ms for the image in the page to be fetched and set on
        // mView.
        for (int i = 0; i < 100 && shown.get().mView.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((BitmapDrawable) shown.get().mView.getDrawable()).getBitmap());
        shown.get().mView.performClick();
        assertEquals("http://opt.adserver.example/click/promo", shadowOf(shown.get()).getNextStartedActivity().getDataString());
        // Tearing the activity down reports "closed", completing the displayed, clicked, closed
        // sequence.
        shown.pause().stop().destroy();
        assertEquals("[displayed, clicked, closed]", events.toString());

        // The same page with an https link, which a click must open unchanged.
        intent.putExtra("url", intent.getStringExtra("url").replace("http://opt.adserver.example/click", "https://opt.adserver.example/click"));
        AdInterstitialActivity skipped = Robolectric.buildActivity(AdInterstitialActivity.class, intent).setup().get();
        skipped.mSkipView.performClick(); // a page whose link is https: skip still closes the ad
        assertTrue(skipped.isFinishing());
        skipped.mView.performClick();
        assertEquals("https://opt.adserver.example/click/promo", shadowOf(skipped).getNextStartedActivity().getDataString());

        intent.putExtra("url", "<a href=\"www.adserver.example/promo\"><img src=\"https://opt.adserver.example/img/interstitial.png\"></a>");
        AdInterstitialActivity plain = Robolectric.buildActivity(AdInterstitialActivity.class, intent).setup().get();
        plain.mView.performClick();
        assertEquals("http://www.adserver.example/promo", shadowOf(plain).getNextStartedActivity().getDataString());

        events.clear();
        Robolectric.buildActivity(AdInterstitialActivity.class, intent).setup().recreate(); // a turn of the device
        // A recreate must not report "closed"; the message prints what was recorded if it does.
        assertFalse(events.toString(), events.contains("closed"));
    }

    @Test
    public void crosspromoSignsInLoadsTheBannersAndShowsOne() throws Exception {
        // preloadedUrls is private, so reflection is the way to clear it from the test.
        Field banners = AdInterstitial.class.getDeclaredField("preloadedUrls");
        banners.setAccessible(true);
        banners.set(interstitial, null); // the shared instance may hold banners from another test
        // A 404 on the sign-in path under /authorize/ fails the sign-in, so load reports "failed".
        StandInServer.answer("crosspromo.adserver.example", "/authorize/", 404, "");
        // With "crosspromo" and "adserver.example", the requests checked below go to the host
        // crosspromo.adserver.example.
        interstitial.load(activity, AdInterstitial.AdType.CROSSPROMO, "crosspromo", "adserver.example", listener);
        awaitEvent();
        assertEquals("[failed]", events.toString());

        events.clear();
        StandInServer.reset();
        interstitial.load(activity, AdInterstitial.AdType.CROSSPROMO, "crosspromo", "adserver.example", listener);
        awaitEvent();
        assertTrue(interstitial.isLoaded());
        assertEquals("[loaded]", events.toString());
        // The "/" prefix returns every request to that host in order: sign-in first, then the
        // actions request, which carries a Cookie header.
        List<StandInServer.Request> sent = StandInServer.requests("crosspromo.adserver.example", "/");
        assertEquals("/authorize/mobile/anonymous", sent.get(0).path);
        assertTrue(sent.get(0).body, sent.get(0).body.startsWith("analytics_user_id="));
        assertEquals("/crosspromo_do", sent.get(1).path);
        assertTrue(sent.get(1).body, sent.get(1).body.contains("\"type\":\"xsf.crosspromo.events.input.GetActions\""));
        assertNotNull(sent.get(1).header("Cookie"));

        interstitial.show(activity, AdInterstitial.AdType.CROSSPROMO);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isCrosspromo", false));
        AdInterstitialActivity shown = Robolectric.buildActivity(AdInterstitialActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://crosspromo.adserver.example/banners/promo.html", shadowOf(web).getLastLoadedUrl());

        events.clear();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, which must report "clicked"
        // exactly once.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("[clicked]", events.toString());
    }
}
