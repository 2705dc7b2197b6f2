/*
 * Tests the ad containers end to end against StandInServer. Each test calls loadAd, which answers
 * on a Result listener, then uses Host.waitUntil until the listener has an answer. After that it
 * checks the rendered markup, the started activities, the cache database and the requests the
 * server recorded. Every test starts the server and clears its answers and recorded requests
 * first. The GDPR consent flag is static SdkConfig state, so it is switched off again after each
 * test.
 */
package com.nornelia.adcontainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelia.Host;
import com.nornelia.adcontainer.listener.InterstitialListener;
import com.nornelia.config.SdkConfig;
import com.nornelia.adcontainer.listener.NativeOnLoadListener;
import com.nornelia.info.provided.UserKeywords;
import com.nornelia.info.provided.YearOfBirth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banner, interstitial, native and pre-render jobs against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdContainerJobsTest {
    private static final String HOST = "ads.nornelia.example";
    private Activity activity;

    /**
     * Serves as the listener for interstitial, banner and native loads. done turns true once
     * either callback has come, and closed is tracked apart from it because it arrives only after
     * the ad is shown.
     */
    static class Result implements InterstitialListener, NativeOnLoadListener {
        boolean success, closed;
        Exception failure;
        @Override public void onSuccess() { success = true; }
        @Override public void onFailure(Exception exception) { failure = exception; }
        @Override public void closed() { closed = true; }
        boolean done() { return success || failure != null; }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        // Clears answers and recorded requests left by earlier tests, so request counts below
        // start from zero.
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Switches consent off again, so a flag set by one test does not carry into later tests in
        // the same process.
        SdkConfig.GDPRconsentflag(false);
    }

    /**
     * Returns the HTML the container last passed to loadDataWithBaseURL, as recorded by the
     * WebView shadow.
     */
    private static String markup(InterstitialView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bannerShowsTheServersMarkupWithTargeting() throws Exception {
        // With consent on, the ad request must carry gdpr=1, which is checked below.
        SdkConfig.GDPRconsentflag(true);
        BannerContainer banner = new BannerContainer(activity, 320, 50, 30, "banner-1");
        banner.addTargetingData(new UserKeywords().addKeywords("cars")).addTargetingData(new YearOfBirth(1985));
        Result result = new Result();
        banner.loadAd(result);
        Host.waitUntil(result::done);
        assertTrue(result.success);
        // The banner holds its ad in a StandardAdContainer, its first child.
        StandardAdContainer inner = (StandardAdContainer) banner.getChildAt(0);
        assertTrue(markup(inner).contains("Banner ad"));
        // Simulates a tap on a link inside the ad by handing the URL to the container's
        // WebViewClient.
        shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, "https://ads.nornelia.example/click/banner");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction()); // a link opens outside
        // Takes the first recorded request for this container; its path includes the query string
        // with the targeting.
        String request = StandInServer.requests(HOST, "/ad/banner-1").get(0).path;
        // The path is the assertion message, so a failure shows the whole query.
        assertTrue(request, request.contains("keywords=cars") && request.contains("yob=1985") && request.contains("gdpr=1"));
        Result again = new Result();
        banner.loadAd(again); // one inner container, loaded again
        Host.waitUntil(again::done);
        // A second load reuses the inner container instead of adding another one.
        assertEquals(1, banner.getChildCount());
        banner.destroy();
    }

    @Test
    public void bannerReportsServerErrorAndUnsuitableLayoutSize() throws Exception {
        // Every ad request under /ad/ now gets status 500 and an empty body.
        StandInServer.answer(HOST, "/ad/", 500, "");
        Result result = new Result();
        new BannerContainer(activity, 320, 50, 30, "banner-1").loadAd(result);
        Host.waitUntil(result::done);
        assertFalse(result.success);
        Result wrongSize = new Result();
        // This banner is built from layout attributes. Its 100dp by 100dp size is refused before
        // any request, because the assertion below reads the failure without waiting.
        new BannerContainer(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.adContainerId, "banner-1")
                .addAttribute(R.attr.banner_width, "100dp").addAttribute(R.attr.banner_height, "100dp").build()).loadAd(wrongSize);
        assertTrue(wrongSize.failure instanceof IllegalArgumentException);
        // Destroying a banner that never loaded must not throw.
        new BannerContainer(activity, 320, 50, 30, "banner-1").destroy(); // nothing loaded yet
    }

    @Test
    public void interstitialIsShownOnceAndReportsClosed() throws Exception {
        InterstitialAdContainer container = new InterstitialAdContainer(activity, "interstitial-1");
        Result result = new Result();
        container.loadAd(result);
        Host.waitUntil(result::done);
        assertTrue(result.success);
        // The load succeeded, yet the container no longer counts as loaded; the ad went straight
        // to the activity it started.
        assertFalse(container.isLoaded());
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());

        // Robolectric only records started activities, so the screen is built from the recorded
        // intent.
        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, shown).setup();
        assertTrue(markup((InterstitialView) screen.get().containerLayout.getChildAt(0)).contains("Interstitial ad"));
        // Once the ad is shown, the cache reports a miss for this container.
        assertSame(CacheStatus.MISSED, CacheDatabase.getInstance(activity).getCacheStatus("interstitial-1"));
        screen.recreate(); // turned: the shown ad is no longer cached, so the screen closes
        screen.pause().stop().destroy();
        // The closed callback reaches the listener that was given to the first load.
        assertTrue(result.closed);
    }

    @Test
    public void nativeAdIsCachedThenBound() throws Exception {
        TextView title = new TextView(activity), text = new TextView(activity);
        ImageView image = new ImageView(activity);
        NativeAdContainer container = NativeAdContainer.Builder(activity, "native-1")
                .setTitleView(title).setDescriptionView(text).setImageView(image).build();
        Result loaded = new Result();
        container.loadAd(loaded);
        Host.waitUntil(loaded::done);
        assertTrue(loaded.success);

        // A load with no listener binds the cached ad into the title, description and image views.
        container.loadAd(null);
        // Waits for both the image download and the impression request, since they finish on their
        // own.
        Host.waitUntil(() -> image.getDrawable() != null && !StandInServer.requests(HOST, "/track/native-impression").isEmpty());
        assertEquals("Native ad title", title.getText().toString());
        assertEquals("Native ad text", text.getText().toString());

        // The adm field is a JSON string holding a native ad with only a title asset.
        StandInServer.answer(HOST, "/ad/native-1", 200, new JSONObject().put("error_code", 0).put("adm", new JSONObject().put("assets",
                new JSONArray().put(new JSONObject().put("id", 1).put("title", new JSONObject().put("text", "Second")))).toString()).toString());
        Result second = new Result(); // an ad with no description and no image, in the same views
        container.loadAd(second);
        Host.waitUntil(second::done);
        container.loadAd(null);
        Host.waitUntil(() -> "Second".contentEquals(title.getText()));
        // Assets missing from the new ad clear what the earlier ad put in the same views.
        assertEquals("", text.getText().toString());
        assertNull(image.getDrawable());

        // An adm of "[]" is accepted and stored by the first load, but holds no native ad.
        StandInServer.answer(HOST, "/ad/native-2", 200, new JSONObject().put("error_code", 0).put("adm", "[]").toString());
        NativeAdContainer other = NativeAdContainer.Builder(activity, "native-2").setTitleView(title).build();
        Result stored = new Result();
        other.loadAd(stored);
        Host.waitUntil(stored::done);
        Result broken = new Result(); // stored markup that is no native ad fails the load
        other.loadAd(broken);
        Host.waitUntil(broken::done);
        assertNotNull(broken.failure);
    }

    @Test
    public void preRenderFillsTheCacheUpToFour() throws Exception {
        // Pre-renders one container; the service runs only when Host.runStartedServices calls it.
        AdPreRenderIntentService.startPreRenderForContainer(activity, "interstitial-1");
        Host.runStartedServices();
        CacheDatabase db = CacheDatabase.getInstance(activity);
        assertEquals(1, db.getCachedCount());
        // A pre-render of all containers tops the cache up. 1 cached plus 3 more makes 4, which
        // matches the 4 ad requests counted below.
        AdPreRenderIntentService.startPreRender(activity);
        Host.runStartedServices();
        assertEquals(4, db.getCachedCount());
        assertEquals(4, StandInServer.requests(HOST, "/ad/interstitial-1").size());
    }

    @Test
    public void excludedContainersAreNotPreRendered() throws Exception {
        // commit writes the excluded set at once, before the service reads it.
        activity.getSharedPreferences("nornelia_sdk_config", Context.MODE_PRIVATE).edit()
                .putStringSet("excluded", Collections.singleton("interstitial-1")).commit();
        AdPreRenderIntentService.startPreRenderForContainer(activity, "interstitial-1");
        Host.runStartedServices();
        assertEquals(0, CacheDatabase.getInstance(activity).getCachedCount());
        // The excluded container started no further service, and the queue was already drained.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
