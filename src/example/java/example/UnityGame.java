/*
 * Plays the game's C# side against the Android plug-ins inside a Robolectric test. play starts
 * StandInServer, registers the mediation content provider, builds the game activity with window
 * focus and writes an Android id. It then runs three stages on that one activity: evritoUtilities
 * for the network check, web page and device ids; classicAds for the AdOptimizer calls and the
 * consent dialog; and mediation for AdHandlerWrapper. Asynchronous answers come back through
 * Printer and MediationListener, which print them. waitFor advances the main looper while real
 * time passes so that worker threads can finish.
 */
package example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrito.ad_handler_wrapper.AdHandlerWrapper;
import com.evrito.ad_handler_wrapper.IAdWrapperCallbackListener;
import com.evrito.deviceid.IAsyncTaskHandler;
import com.evrito.deviceid.dataproviding.CustomerDeviceIdProvider;
import com.evrito.deviceid.dataproviding.IdSetCacheProvider;
import com.evrito.deviceid.dataproviding.IdfaProvider;
import com.evrito.deviceid.dataproviding.SharedData;
import com.evrito.deviceid.dataproviding.SharedDataProvider;
import com.evrito.deviceid.dataproviding.UidProvider;
import com.evrito.nativenetworkutils.NetworkUtils;
import com.evrito.systemexit.SystemExit;
import com.evrito.webview.WebViewPlugin;
import com.xi.adhandler.AdHandler;
import com.xi.adoptlib.AdOptimizer;
import com.xi.adoptlib.mainactivity.MainActivityWrapper;
import com.xi.mediation.module.handler.AdModuleHandlerInitializer;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Unity's part: the game's activity is created under Robolectric (the Android host here), and the plug-ins' entry
 * methods are called as the game's C# calls them. Everything that comes back is printed.
 * Start: mvn -Pexample -DskipTests verify
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

    /**
     * Hands the class to JUnitCore so a plain main method runs play under the Robolectric runner.
     */
    public static void main(String[] args) {
        JUnitCore.main(UnityGame.class.getName());
    }

    @Test
    public void play() throws Exception {
        // Started first so that every plug-in request below has a server to reach. classicAds
        // prints what the server received.
        StandInServer.start();
        // The host creates the plug-ins' content providers before the game's activity.
        Robolectric.setupContentProvider(AdModuleHandlerInitializer.class);
        // The game's window has the focus, as on a device.
        Activity activity = Robolectric.buildActivity(MainActivityWrapper.class).setup().windowFocusChanged(true).get();
        System.out.println("Game activity: " + activity.getClass().getName());
        // The device's Android id, which Robolectric's device lacks.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        // All three stages share this activity. mediation runs last and calls online, so the first
        // two stages run before any network capabilities are set here.
        evritoUtilities(activity);
        classicAds(activity);
        mediation(activity);

        // Called only after every stage has printed its output.
        SystemExit.exit();
    }

    /** com.evrito: network state, web page, device ids. */
    private void evritoUtilities(Activity activity) throws Exception {
        // The result of IsOnline is discarded: the call only exercises the plug-in.
        NetworkUtils.Instance(activity).IsOnline();

        // The plug-in is expected to start an activity carrying a url extra. If it starts none,
        // getNextStartedActivity returns null and the next line throws a NullPointerException.
        new WebViewPlugin(activity, "WebView").loadUrl("https://example.com/");
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started " + started.getComponent().getClassName() + " url=" + started.getStringExtra("url"));

        System.out.println("Device uid: " + new UidProvider(activity).getDeviceUid());
        // The advertising id, the shared id set and the customer id answer through callbacks, so
        // their lines may print during the waitFor at the end of this method.
        new IdfaProvider().getGoogleAID(activity, printer("Google advertising id"));
        SharedDataProvider.getSharedData(activity, new Printer<SharedData>("Shared id set"));
        IdSetCacheProvider cache = new IdSetCacheProvider(activity);
        // The uid is written to the cache and read back at once, so the printed value shows what
        // uidShared returns after setUidShared.
        cache.setUidShared(new UidProvider(activity).getDeviceUid());
        System.out.println("Cached shared uid: " + cache.uidShared());
        // The id list sent to the device-id server holds a single element, this device's uid.
        new CustomerDeviceIdProvider("https://deviceid.example")
                .getCustomerDeviceIdServer(new JSONArray().put(new UidProvider(activity).getDeviceUid()), printer("Customer device id"));
        // Two seconds, 20 steps, give the callbacks above time to print.
        waitFor(2);
    }

    /** The mediation plug-in: Unity hands in its listener and calls AdHandlerWrapper as the game does. */
    private void mediation(Activity activity) throws Exception {
        // Network capabilities are in place before the wrapper is created and initialized.
        online(activity);
        AdHandlerWrapper ads = new AdHandlerWrapper(new MediationListener(), activity);
        ads.initialize("example_game", "device-1", "user-1", "appsflyer-1", true, "default");
        // The longest wait in the run, 140 steps, comes before readiness is asked, so
        // initialization and the first loads have time to report.
        waitFor(14);
        // Readiness is asked for both full-screen kinds, 0 and 1, before either is shown.
        System.out.println("isFullScreenAdReady(0): " + ads.isFullScreenAdReady(0) + ", (1): " + ads.isFullScreenAdReady(1));
        ads.showInterstitial();
        waitFor(3);
        ads.showRewarded();
        waitFor(3);
        // Each banner step gets its own wait, so the listener's callbacks print between the steps.
        ads.createBanner(1);
        waitFor(3);
        ads.setBannerPosition(2);
        waitFor(1);
        System.out.println("Banner visible " + ads.getBannerVisible() + " " + ads.getBannerWidth() + "x" + ads.getBannerHeight());
        ads.switchMode("all");
        waitFor(3);
        // Visibility is read straight after setBannerVisible(false), with no wait in between.
        ads.setBannerVisible(false);
        System.out.println("Banner visible " + ads.getBannerVisible());
        // The wait after deinit lets any callbacks it causes still print.
        ads.deinit();
        waitFor(2);
    }

    /** The device's network is up and validated (WorkManager's network constraint asks for both). */
    private static void online(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object gets INTERNET and VALIDATED and is bound to the active
        // network, so the shadow ConnectivityManager reports both for cm.getActiveNetwork().
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Unity's listener (an AndroidJavaProxy): prints each call. */
    private static class MediationListener implements IAdWrapperCallbackListener {
        @Override public void OnSnapshotObtained(String snapshotInfo) { System.out.println("OnSnapshotObtained " + snapshotInfo); }
        @Override public void OnAdInitCompleted() { System.out.println("OnAdInitCompleted"); }
        @Override public void OnBannerCreated() { System.out.println("OnBannerCreated"); }
        @Override public void OnAdLoaded(String format, String netId, String placementId) { print("OnAdLoaded", format, netId, placementId); }
        @Override public void OnAdShown(String format, String netId, String placementId) { print("OnAdShown", format, netId, placementId); }
        @Override public void OnAdFailed(String format, String netId, String placementId, String message) { print("OnAdFailed", format, netId, placementId, message); }
        @Override public void OnAdClosed(String format, String netId, String placementId) { print("OnAdClosed", format, netId, placementId); }
        @Override public void OnBannerAttached(String netId, String placementId) { print("OnBannerAttached", netId, placementId); }
        @Override public void OnRewardedReceivedReward(String netId, String placementId) { print("OnRewardedReceivedReward", netId, placementId); }
        @Override public void OnRewardedSkipped(String netId, String placementId) { print("OnRewardedSkipped", netId, placementId); }
        /**
         * The priority is folded into the call name, so only tag and message are joined.
         */
        @Override public void OnLog(int priority, String tag, String message) { print("OnLog " + priority, tag, message); }

        /**
         * Values are joined with " | ", so OnAdLoaded with values a, b, c prints "OnAdLoaded a | b
         * | c". A null value prints as the text null.
         */
        private static void print(String call, String... values) {
            System.out.println(call + " " + String.join(" | ", values));
        }
    }

    /** com.xi.adoptlib: the classic ad plug-in, called as the game's C# calls AdOptimizer. */
    private void classicAds(Activity activity) throws Exception {
        AdOptimizer ads = new AdOptimizer(activity);
        ads.SetRestrictDataCollection(false);
        // The restriction is set and read back before Init, so the printed value comes from the
        // setter alone.
        System.out.println("Restrict data collection " + ads.GetRestrictDataCollection());
        ads.Init("game", 5, false, "AdsManager");
        // Stats go to the stats-api-test host, which is one of the hosts whose requests are listed
        // at the end.
        ads.InitInga("https://stats-api-test.example/collect/ad_module", "game", "af-id", "device", "android", "1.0", "user",
                "secret", 1, 1);
        ads.InitDralatec("dralatec-key", "dralatec-secret");
        waitFor(3);
        // Scale and alignment are set before the size query, so the printed size can be compared
        // with the original size under a scale of 0.5.
        ads.SetScale(0.5f);
        ads.SetHorizontalAlignment(1);
        System.out.println("Banner " + ads.GetBannerWidth() + "x" + ads.GetBannerHeight() + " of " + ads.GetBannerOriginalWidth()
                + "x" + ads.GetBannerOriginalHeight() + " halign " + ads.GetHorizontalAlignment() + " valign "
                + ads.GetVerticalAlignment() + " visible " + ads.GetVisibility());
        // Each of the types 1, 4 and 3 is loaded, checked and shown in turn, with one second of
        // waiting after loading and after showing.
        for (int adType : new int[] {1, 4, 3}) {
            ads.LoadFullScreenAd(adType, 0);
            waitFor(1);
            System.out.println("IsAdLoaded(" + adType + ") = " + ads.IsAdLoaded(adType));
            ads.ShowFullScreenAd(adType);
            waitFor(1);
        }
        // The returned id is discarded.
        ads.GetDeviceId();
        // Event codes 0 and 1 are sent back to back. Code 2 is sent after the consent choice.
        ads.HandleSuspendResumeEvent(0);
        ads.HandleSuspendResumeEvent(1);
        waitFor(2);
        // The callback prints the choice. getLatestDialog then returns the dialog that was shown,
        // or null if there was none, in which case the next line fails.
        AdHandler.showGdprDialog(activity, restricted -> System.out.println("GDPR choice: restricted=" + restricted));
        Dialog gdpr = ShadowDialog.getLatestDialog();
        System.out.println("Shown " + gdpr.getClass().getSimpleName());
        // The decor view is searched for a view with the text Accept and that view is tapped, so
        // the callback above can print the choice.
        click(gdpr.getWindow().getDecorView(), "Accept");
        ads.HandleSuspendResumeEvent(2);
        waitFor(1);
        // Requests are listed per host in this fixed host order rather than in arrival order. A
        // non-empty body is reported only by its length.
        for (String host : new String[] {"opt.adconfig.example", "vendorlist.consensu.org", "opt.adstats.example", "stats-api-test.example"}) {
            for (StandInServer.Request r : StandInServer.requests(host, "/")) {
                System.out.println("Server got " + r.method + " " + host + r.path + (r.body.isEmpty() ? "" : " " + r.body.length() + " bytes"));
            }
        }
    }

    /** The player's tap on the view that shows the given text. */
    private static boolean click(View view, String text) {
        // The search is depth-first. A TextView with exactly this text is tapped and the result of
        // performClick is returned. If that result is false, the search goes on through the
        // siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // The loop condition also covers views that are not groups: for a plain View it makes no
        // passes, and the method returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The call site's target type picks T, so each caller only passes a label.
     */
    private static <T> IAsyncTaskHandler<T> printer(String what) {
        return new Printer<>(what);
    }

    /** Unity's AndroidJavaProxy for IAsyncTaskHandler: prints what it is handed. */
    private static class Printer<T> implements IAsyncTaskHandler<T> {
        private final String what;

        Printer(String what) {
            this.what = what;
        }

        @Override
        public void onSuccess(T result) {
            System.out.println(what + ": " + result);
        }

        @Override
        public void onFailed(String message) {
            System.out.println(what + " failed: " + message);
        }
    }

    /** Lets the plug-ins' threads and the main looper run for the given seconds. */
    private static void waitFor(int seconds) throws InterruptedException {
        // Each pass is 100 ms: the looper's clock advances and then a real sleep lets the other
        // threads run. waitFor(2) makes 20 passes.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
