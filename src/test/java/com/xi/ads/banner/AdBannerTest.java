/*
 * Tests AdBanner alone in a plain Activity against StandInServer, in both image mode and OpenRTB
 * mode. The banner helper builds a 320x50 banner, sets it as the content view with auto-refresh
 * off, and attaches a listener that appends loaded, failed, clicked or closed to events.
 * awaitEvent sleeps until an event arrives, 10 s at most, then runs the main looper once so view
 * work posted by the load is done before the assertions. Each test checks the events together with
 * the requests the server recorded and the child view the banner added.
 */
package com.xi.ads.banner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * Listener callbacks add here and awaitEvent polls it; copy-on-write lets an addition from
     * another thread be seen by the polling loop.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdBanner banner(boolean openRtb, boolean allowLocation) {
        // Only openRtb and allowLocation vary between tests; "user-1" and "game" show up in the
        // request query checked in the image test.
        AdBanner banner = new AdBanner(activity, "game", "android", "user-1", 320, 50, Color.BLACK, 1, 0, "u",
                allowLocation, false);
        banner.setIsOpenRtb(openRtb);
        banner.setAutoRefresh(false); // as the classic plug-in runs it
        activity.setContentView(banner);
        banner.setAdListener(new IAdListener() {
            @Override
            public void onAdFailedToLoad(AdBanner adBanner) {
                events.add("failed");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdDidLoad(AdBanner adBanner) {
                events.add("loaded");
            }
        });
        return banner;
    }

    private void awaitEvent() throws InterruptedException {
        // 200 sleeps of 50 ms make 10 s; the looper is idled once afterwards even if nothing came,
        // and the following assertion on events then reports the gap.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imageModeShowsTheFirstImageAndATapOpensTheFirstHref() throws Exception {
        // The coarse location permission, an enabled network provider and a last fix give the
        // request the lat 52.5 and lon 13.25 checked below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        AdBanner banner = banner(false, true);
        banner.loadAd();
        awaitEvent();

        assertEquals("[loaded]", events.toString());
        List<StandInServer.Request> sent = StandInServer.requests("opt.adserver.example", "/internal/");
        assertEquals(1, sent.size());
        // The request went over HTTPS, and its query carries size, platform, order, user and app
        // in that order.
        assertTrue(sent.get(0).secure);
        assertTrue(sent.get(0).path, sent.get(0).path.contains("width=320&height=50&platform=android&order=1&userid=user-1&app=game"));
        assertTrue(sent.get(0).path, sent.get(0).path.contains("&lat=52.5&lon=13.25&"));
        assertEquals("ximad", banner.getFakeNetwork());
        assertTrue(banner.getXimadAd(), banner.getXimadAd().contains("background-color:#00ddff;"));

        // In image mode, the first child is an ImageView holding the decoded bitmap, and tapping
        // it starts a VIEW intent for the ad's link.
        ImageView image = (ImageView) banner.getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        image.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo", opened.getDataString());

        // A banner whose image can't be had and that has no link loads empty, and a tap opens nothing.
        StandInServer.answer("opt.adserver.example", "/internal/", 200,
                "<!-- {\"network\":\"ximad\"} --><img src=\"http://opt.adserver.example/img/gone.png\">");
        // With the image returning 404 and the answer carrying no link, the load still reports
        // loaded, and tapping the same ImageView starts nothing.
        StandInServer.answer("opt.adserver.example", "/img/", 404, "");
        events.clear();
        banner.loadAd();
        awaitEvent();
        assertEquals("[loaded]", events.toString());
        image.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoRefreshLoadsAgainEachCycleAndAnIdleBannerKeepsNoThread() throws Exception {
        // A refresh_rate of 1 lets two events arrive within the 5 s loop, and only one config
        // request is expected across all the cycles.
        StandInServer.answer("opt.adserver.example", "/sdk/", 200, "{\"extra\":{\"refresh_rate\":1}}");
        AdBanner banner = banner(false, false);
        banner.setAutoRefresh(true);
        banner.loadAd();
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
        }
        banner.setAutoRefresh(false);
        assertTrue(events.toString(), events.size() >= 2);
        assertEquals(1, StandInServer.requests("opt.adserver.example", "/sdk/?platform=android&app=game").size());

        // scheduler is private; once auto-refresh is off, its pool must drop to zero threads
        // within 5 s.
        Field scheduler = AdBanner.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) scheduler.get(banner);
        for (int i = 0; i < 100 && pool.getPoolSize() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, pool.getPoolSize());
    }

    @Test
    public void openRtbModeShowsAdsHtmlAndALinkOpensExtendableActivity() throws Exception {
        AdBanner banner = banner(true, false);
        // The explicit location is sent as device.geo while location is allowed; after
        // setAllowLocation(false), the second request has no geo.
        banner.setLocation(52.5, 13.25);
        banner.loadAd();
        awaitEvent();

        assertEquals("[loaded]", events.toString());
        StandInServer.Request sent = StandInServer.requests("rtb.adserver.example", "/ads/api/v1/publish").get(0);
        assertEquals("POST", sent.method);
        // The OpenRTB request is a POST with version header 2.3 and the package name as
        // app.bundle.
        assertEquals("2.3", sent.header("x-openrtb-version"));
        assertEquals(activity.getPackageName(), new JSONObject(sent.body).getJSONObject("app").getString("bundle"));
        assertEquals(52.5, new JSONObject(sent.body).getJSONObject("device").getJSONObject("geo").getDouble("lat"), 0);

        WebView web = (WebView) banner.getChildAt(0);
        // OpenRTB mode loads the ad's HTML into a WebView, which is read back through its shadow.
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html, html.contains("<img src=\"http://opt.adserver.example/img/banner.png\""));

        String link = "https://play.google.com/store/apps/details?id=com.example.promo";
        // The client handles the link itself, returning true and starting ExtendableActivity with
        // the URL as an extra, and a clicked event follows loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtendableActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra(ExtendableActivity.URL_MESSAGE));
        assertEquals("[loaded, clicked]", events.toString());

        events.clear();
        banner.setAllowLocation(false);
        banner.loadAd();
        awaitEvent();
        // Index 1 is the second publish request, the one from the reload.
        sent = StandInServer.requests("rtb.adserver.example", "/ads/api/v1/publish").get(1);
        assertFalse(sent.body, new JSONObject(sent.body).getJSONObject("device").has("geo"));
    }

    @Test
    public void serverErrorsFailTheLoadInBothModes() throws Exception {
        // A 404 from /internal/ reports failed, and after reset the same banner loads again.
        StandInServer.answer("opt.adserver.example", "/internal/", 404, "");
        AdBanner image = banner(false, false);
        image.loadAd();
        awaitEvent();
        assertEquals("[failed]", events.toString());
        events.clear();
        StandInServer.reset();
        image.loadAd(); // the server has an ad again
        awaitEvent();
        assertEquals("[loaded]", events.toString());

        events.clear();
        // An empty 200 body in OpenRTB mode also reports failed.
        StandInServer.answer("rtb.adserver.example", "/ads/api/v1/publish", 200, "");
        banner(true, false).loadAd();
        awaitEvent();
        assertEquals("[failed]", events.toString());
    }
}
