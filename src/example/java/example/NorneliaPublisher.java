/*
 * Drives the ad-container library end to end inside a Robolectric test. It starts StandInServer,
 * builds one host activity, puts the device on Wi-Fi, sets the consent flag and fires the
 * info-update alarm, and only then loads a banner, an interstitial, a video and a native ad in
 * turn, each reporting through a Printer. After each load, runHost advances the main looper in 100
 * ms steps and gives any started IntentService its own thread. showStartedActivity then builds
 * whatever full-screen screen the library launched, finishes a video and taps the close button.
 * The run ends by listing every request the server received.
 */
package example;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nornelia.adcontainer.AdPreRenderIntentService;
import com.nornelia.adcontainer.BannerContainer;
import com.nornelia.adcontainer.InterstitialAdContainer;
import com.nornelia.adcontainer.NativeAdContainer;
import com.nornelia.adcontainer.VideoContainer;
import com.nornelia.adcontainer.listener.InterstitialListener;
import com.nornelia.adcontainer.listener.NativeOnLoadListener;
import com.nornelia.config.SdkConfig;
import com.nornelia.info.UpdateInfoIntentService;
import com.nornelia.info.provided.UserKeywords;
import com.nornelia.info.provided.YearOfBirth;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.time.Duration;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * How a publisher's app calls the com.nornelia ad-container library: a banner, an interstitial, a video and a
 * native ad from the stand-in ad server, under Robolectric (the device). Everything that comes back is printed.
 * Run: mvn -Pexample -Dexample.main=example.NorneliaPublisher -DskipTests verify
 */
@RunWith(RobolectricTestRunner.class)
public class NorneliaPublisher {

    public static void main(String[] args) {
        JUnitCore.main(NorneliaPublisher.class.getName());
    }

    @Test
    public void publish() throws Exception {
        // The server has to be listening before any request below, and its recorded requests are
        // read back at the end of this method.
        StandInServer.start();
        // setup() takes the activity through create, start and resume, so it can hold the banner
        // as its content and act as the launcher whose started activities are inspected later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device is on Wi-Fi (video ads need a fast connection).
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SdkConfig.GDPRconsentflag(true);
        // Scheduling leaves an alarm in the shadow AlarmManager. getNextScheduledAlarm below reads
        // it back and would throw a NullPointerException if nothing had been scheduled.
        UpdateInfoIntentService.scheduleUpdates(activity);
        // The system fires the info-update alarm that is due now.
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();

        BannerContainer banner = new BannerContainer(activity, 320, 50, 30, "banner-1");
        // Targeting is attached before loadAd so that the load request can carry the keywords and
        // the year of birth.
        banner.addTargetingData(new UserKeywords().addKeywords("games", "puzzle")).addTargetingData(new YearOfBirth(1990));
        activity.setContentView(banner);
        banner.loadAd(new Printer("Banner"));
        // Three seconds of host time, 30 steps of 100 ms, give the request and its main-thread
        // callback time to finish before the next ad starts.
        runHost(3);

        // The interstitial container is not kept. The screen it starts is found afterwards in the
        // host activity's started-activity queue.
        new InterstitialAdContainer(activity, "interstitial-1").loadAd(new Printer("Interstitial"));
        runHost(3);
        showStartedActivity(activity);

        new VideoContainer(activity, "video-1").loadAd(new Printer("Video"));
        runHost(3);
        showStartedActivity(activity);

        TextView title = new TextView(activity), text = new TextView(activity);
        ImageView image = new ImageView(activity);
        NativeAdContainer nativeAd = NativeAdContainer.Builder(activity, "native-1")
                .setTitleView(title).setDescriptionView(text).setImageView(image).build();
        // The first load is labelled as filling the cache. The second load, after another runHost,
        // is the one whose binding into title, text and image is printed.
        nativeAd.loadAd(new Printer("Native (fetched into the cache)"));
        runHost(3);
        nativeAd.loadAd(new Printer("Native"));
        runHost(3);
        // For the image only whether a drawable was set is printed, since a drawable has no text
        // to show.
        System.out.println("Native bound: title=" + title.getText() + " text=" + text.getText() + " image=" + (image.getDrawable() != null));

        // Pre-rendering runs last, and runHost gives its IntentService a thread, so its requests
        // also appear in the list printed below.
        AdPreRenderIntentService.startPreRender(activity);
        runHost(3);
        for (StandInServer.Request request : StandInServer.requests()) {
            System.out.println("Server got " + request.method + " " + request.host + request.path);
        }
    }

    /** The ad screen that the library started, shown and then closed by the user. */
    private static void showStartedActivity(Activity activity) throws Exception {
        // The next started intent is taken from the host's queue. Null means the last load opened
        // no screen, and this ad is skipped.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return;
        System.out.println("Started " + intent.getComponent().getShortClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        runHost(2);
        // The casts follow the layout AdContainerActivity builds: the content frame holds the
        // root, whose child 0 is containerLayout and child 1 the close button, and content is the
        // first view added to containerLayout.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        View content = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // ContentHolder.setView hides the close button until onCompanionDone, so a video is
        // completed before the close tap.
        if (content instanceof VideoView) { // the device plays the video to its end
            shadowOf((VideoView) content).getOnCompletionListener().onCompletion(null);
            runHost(2);
        }
        // The close button's listener calls finishAd, which puts ad_closed on the screen's intent
        // and finishes the screen.
        root.getChildAt(1).performClick(); // the user closes the ad
        // The screen's lifecycle is run to its end before the next ad is loaded.
        screen.pause().stop().destroy();
    }

    /** Android's part: time passes and the main looper runs, and started services run on worker threads. */
    @SuppressWarnings("unchecked")
    private static void runHost(int seconds) throws Exception {
        // Each pass covers 100 ms, so runHost(3) makes 30 passes.
        for (int i = 0; i < seconds * 10; i++) {
            // At most one started service is taken per pass. Any further ones wait for the
            // following 100 ms step.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(started.getComponent().getClassName());
                // create() runs onCreate only, so the work is started by calling onHandleIntent
                // directly.
                IntentService service = Robolectric.buildIntentService(type, started).create().get();
                // onHandleIntent is protected, hence the reflection. Running it on a new thread
                // keeps the main looper free to keep advancing, as a service's worker thread
                // would.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                new Thread(() -> {
                    try {
                        handle.invoke(service, started);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
            // This advances the looper's clock by 100 ms and runs what became due. The real sleep
            // then gives worker threads and network I/O wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * One class implements both listener types, so the same kind of object can be passed to every
     * container's loadAd. Its label tells the ads apart in the output.
     */
    private static class Printer implements InterstitialListener, NativeOnLoadListener {
        private final String what;

        Printer(String what) {
            this.what = what;
        }

        @Override public void onSuccess() {
            System.out.println(what + ": loaded");
        }

        @Override public void onFailure(Exception exception) {
            System.out.println(what + ": failed: " + exception);
        }

        @Override public void closed() {
            System.out.println(what + ": closed");
        }
    }
}
