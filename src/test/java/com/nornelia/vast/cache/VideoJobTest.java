/*
 * Loads a video through VideoContainer, runs the started cache service with
 * Host.runStartedServices, then plays the result in a VideoActivity built from the recorded
 * intent. The test reads the view tree at fixed child positions and counts tracking requests on
 * StandInServer, including across two activity recreations. The network type set on the shadow
 * ConnectivityManager decides whether a load is tried at all.
 */
package com.nornelia.vast.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nornelia.Host;
import com.nornelia.adcontainer.VideoContainer;
import com.nornelia.adcontainer.listener.InterstitialListener;
import com.nornelia.vast.activty.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video job: VAST fetched and cached by VastCacheService, played by VideoActivity, tracked to the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    private static final String HOST = "ads.nornelia.example";
    private Activity activity;
    /**
     * outcome stays null until a callback arrives. Then it holds "loaded" or the failure's
     * message.
     */
    private final String[] outcome = new String[1];
    private final boolean[] closed = new boolean[1];
    private final InterstitialListener listener = new InterstitialListener() {
        @Override public void onSuccess() { outcome[0] = "loaded"; }
        @Override public void onFailure(Exception exception) { outcome[0] = exception.getMessage(); }
        @Override public void closed() { closed[0] = true; }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Replaces the active network with a connected one of the given type and subtype.
     */
    private void network(int type, int subtype) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void videoIsCachedShownAndTracked() throws Exception {
        // Wi-Fi; its subtype plays no part here.
        network(ConnectivityManager.TYPE_WIFI, 0);
        new VideoContainer(activity, "video-1").loadAd(listener);
        // The load starts a service that fetches and caches the VAST and media. It runs only here.
        Host.runStartedServices();
        Host.waitUntil(() -> outcome[0] != null);
        assertEquals("loaded", outcome[0]);
        // The media file was downloaded once, during caching.
        assertEquals(1, StandInServer.requests(HOST, "/media/video.mp4").size());

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, shown).setup();
        // The activity's layout root is the first child of the content frame. Its first child
        // holds the video, or later the companion image, and its second child is the close button.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // Playback comes from a local file, the cached copy.
        assertTrue(shadowOf(video).getVideoURIString().startsWith("file:"));
        Host.waitUntil(() -> StandInServer.requests(HOST, "/track/impression").size() == 1
                && StandInServer.requests(HOST, "/track/start").size() == 1
                && StandInServer.requests(HOST, "/track/fullscreen").size() == 1);
        assertFalse(screen.get().isFinishing());

        // Moves playback to 7000 ms, so the recreation below must restore that position.
        video.seekTo(7000);
        screen.recreate(); // turned while the video plays: the video comes back where it was
        root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        video = (VideoView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertEquals(7000, video.getCurrentPosition());
        // Simulates the end of the video, which switches the screen to the companion.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Completion sends complete and the companion view once each. resume was sent once, after
        // the recreation.
        Host.waitUntil(() -> StandInServer.requests(HOST, "/track/complete").size() == 1
                && StandInServer.requests(HOST, "/track/companion").size() == 1 && StandInServer.requests(HOST, "/track/resume").size() == 1);
        assertEquals(1, StandInServer.requests(HOST, "/track/start").size()); // the turn keeps what was tracked
        screen.recreate(); // turned on the companion: it comes back with its close button
        root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ViewGroup) root.getChildAt(0)).getChildAt(0) instanceof ImageView);
        // The close button is visible on the companion after the recreation.
        assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
        root.getChildAt(1).performClick();
        screen.pause().stop().destroy();
        assertTrue(closed[0]);
        Thread.sleep(500); // a second creativeView would have reached the server by now
        assertEquals(1, StandInServer.requests(HOST, "/track/companion").size());
    }

    @Test
    public void slowConnectionLoadsNothing() throws Exception {
        // A mobile connection on EDGE.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        new VideoContainer(activity, "video-1").loadAd(listener);
        Host.runStartedServices();
        Host.waitUntil(() -> outcome[0] != null);
        assertEquals("Slow internet connection", outcome[0]);
        // No VAST request was made.
        assertTrue(StandInServer.requests(HOST, "/vast/").isEmpty());
    }
}
