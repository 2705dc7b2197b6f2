package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Unity's part: the game's activity is created under Robolectric (the Android host here), and the plug-ins' entry
 * methods are called as the game's C# calls them. Everything that comes back is printed.
 * Start: mvn -Pexample -DskipTests verify
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

    public static void main(String[] args) {
        JUnitCore.main(UnityGame.class.getName());
    }

    @Test
    public void play() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("Game activity: " + activity.getClass().getName());

        evritoUtilities(activity);

        SystemExit.exit();
    }

    /** com.evrito: network state, web page, device ids. */
    private void evritoUtilities(Activity activity) throws Exception {
        NetworkUtils.Instance(activity).IsOnline();

        new WebViewPlugin(activity, "WebView").loadUrl("https://example.com/");
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started " + started.getComponent().getClassName() + " url=" + started.getStringExtra("url"));

        System.out.println("Device uid: " + new UidProvider(activity).getDeviceUid());
        new IdfaProvider().getGoogleAID(activity, printer("Google advertising id"));
        SharedDataProvider.getSharedData(activity, new Printer<SharedData>("Shared id set"));
        IdSetCacheProvider cache = new IdSetCacheProvider(activity);
        cache.setUidShared(new UidProvider(activity).getDeviceUid());
        System.out.println("Cached shared uid: " + cache.uidShared());
        new CustomerDeviceIdProvider("https://deviceid.example")
                .getCustomerDeviceIdServer(new JSONArray().put(new UidProvider(activity).getDeviceUid()), printer("Customer device id"));
        waitFor(2);
    }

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
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
