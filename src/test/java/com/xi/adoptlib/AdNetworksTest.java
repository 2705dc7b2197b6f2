/*
 * Runs each row of NETWORKS through its own plug-in session against StandInServer. For each row,
 * the server's config is rewritten so that the row's network is the only banner and full-screen
 * entry, and a fresh MainActivityWrapper and AdOptimizer are built. Lines printed to System.out
 * for the game are captured and matched. play checks the banner, then interstitial, rewarded video
 * and offer wall as the row's kinds allow. Each mismatch is added to failures instead of throwing,
 * so one run reports every failing network, and the single assertion runs only after all rows have
 * played and System.out is restored.
 */
package com.xi.adoptlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.xi.adoptlib.mainactivity.MainActivityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Each registered network, alone in the server's config, loads and shows its ads through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {

    /**
     * Network code, param1, param2 and what it serves: B banner, I interstitial, R rewarded video, O offer wall.
     * AdMobNative (533) serves tablets only.
     */
    private static final String[][] NETWORKS = {
            {"101", "app", "unit", "BIR"}, {"103", "account", "12345", "BI"}, {"104", "1100", "12345;12346", "BIR"},
            {"107", "game", "house", "BI"}, {"113", "site", "12345", "BI"}, {"138", "unit", "unit", "BIR"},
            {"206", "key", "zone", "BIR"}, {"438", "", "app-key", "BI"}, {"439", "app", "reward-zone", "IR"},
            {"455", "distributor", "placement", "R"}, {"465", "placement", "placement", "BIR"},
            {"478", "domain", "unit", "BIR"}, {"484", "game", "placement", "BIR"}, {"494", "app", "placement", "IR"},
            {"504", "app-key", "placement", "IRO"}, {"505", "12345", "12346", "BIR"}, {"510", "game", "house", "BI"},
            {"512", "sdk-key", "placement", "R"}, {"525", "crosspromo", "adserver.example", "BI"},
            {"528", "app", "unit", "BIR"}, {"531", "12345", "12346", "BIR"}, {"536", "account,b1,b2,i1", "unit,unit", "BI"},
            {"539", "app", "unit", "BI"}, {"540", "unit", "unit", "BIR"}, {"541", "app", "zone", "R"},
            {"542", "key", "key", "BI"}, {"543", "12345", "12346", "B"}, {"549", "app", "12345", "BI"},
            {"550", "12345", "12345", "BI"}, {"501", "api-key", "unit", "BI"},
    };

    /**
     * The System.out hook adds to this list while the polling loops scan it; the copy-on-write
     * list lets await iterate while lines are appended.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Holds one line per mismatch across all networks; the joined list is compared with the empty
     * string, so the assertion message shows every failure at once.
     */
    private final List<String> failures = new ArrayList<>();
    private Activity activity;

    @Test
    public void everyRegisteredNetworkLoadsAndShowsThroughItsStandIn() throws Exception {
        StandInServer.start();
        PrintStream out = System.out;
        // Wraps the real stream so that only lines for the object named "Net" (the name play
        // passes to Init) are recorded, minus that prefix, while every line still reaches the
        // console.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith("UnitySendMessage Net ")) {
                    messages.add(line.substring("UnitySendMessage Net ".length()));
                }
                super.println(line);
            }
        });
        // The finally block puts the original stream back even when play throws, so later tests
        // don't write through this hook.
        try {
            for (String[] network : NETWORKS) {
                play(network[0], network[1], network[2], network[3]);
            }
        } finally {
            System.setOut(out);
        }
        assertEquals("", String.join("\n", failures));
    }

    private void play(String code, String param1, String param2, String kinds) throws Exception {
        // Entry template: code and param1 are spliced in directly, and %s is filled with param2
        // later; for row 206, param2 "zone" gives inetworks entries whose param2 is "inter:zone"
        // and "rewarded:zone".
        String entry = "{\"id\":" + code + ",\"priority\":1,\"keywords\":\"\",\"location\":false,\"param1\":\"" + param1
                + "\",\"param2\":\"%s\"}";
        // Reset comes before the new config answer is registered, so this row's session is
        // answered with this row's config.
        StandInServer.reset();
        // A row with O gets a third inetworks entry that reuses the plain param2; rows without O
        // get only the interstitial and rewarded entries.
        StandInServer.answer("opt.adconfig.example", "/sdk", 200, "{\"extra\":{\"refresh_rate\":30,\"ads_free_rate\":0,"
                + "\"test_mode\":false,\"rotation\":false,\"toaster\":0,\"optional\":\"{}\"},\"networks\":["
                + String.format(entry, param2) + "],\"inetworks\":[" + String.format(entry, "inter:" + param2) + ","
                + String.format(entry, "rewarded:" + param2) + (kinds.contains("O") ? "," + String.format(entry, param2) : "")
                + "]}");
        activity = Robolectric.buildActivity(MainActivityWrapper.class).setup().windowFocusChanged(true).get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Cleared after the new activity is up, so await in this row matches nothing left over
        // from the previous network.
        messages.clear();
        AdOptimizer ads = new AdOptimizer(activity);
        ads.Init("game", 5, false, "Net");
        // There is no tag here; if init never arrives, await returns null and the later
        // expectations record the failures.
        await("AdInitCallback", null);
        // Messages for this network end with its code in brackets, e.g. "[206]", which is how
        // await and expect tell networks apart.
        String tag = "[" + code + "]";
        if (kinds.contains("B")) {
            String banner = await("AdListener 0|", tag);
            // A first banner message with status 4 is removed, and the looper is advanced 30 s,
            // the refresh_rate in the config above, so that the retry's message can be awaited.
            if (banner != null && banner.startsWith("AdListener 0|4|")) {
                // An SDK still starting may fail the first request; the banner's refresh asks it again.
                messages.remove(banner);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                banner = await("AdListener 0|", tag);
            }
            if (expect(code + " banner", "AdListener 0|1|", tag, banner)) {
                idle(500);
                View shown = shownBanner(activity.getWindow().getDecorView());
                // DefaultBanner impressions are left out, so more than one impression counted for
                // this network's banner is a failure.
                long impressions = StandInServer.requests("opt.adstats.example", "/sdk/impression/").stream()
                        .filter(r -> !r.path.contains("DefaultBanner")).count();
                // 50 dp in pixels, e.g. 100 px at density 2.0.
                float minHeight = 50 * activity.getResources().getDisplayMetrics().density;
                if (shown.getVisibility() != View.VISIBLE || impressions > 1 || shown.getHeight() < minHeight) {
                    failures.add(code + " banner visibility " + shown.getVisibility() + ", impressions " + impressions
                            + ", height " + shown.getHeight());
                }
            }
        }
        // Types 1, 4 and 3 are tried only when kinds has I, R or O respectively.
        for (int type : new int[] {1, 4, 3}) {
            if (kinds.contains(type == 1 ? "I" : type == 4 ? "R" : "O")) {
                ads.LoadFullScreenAd(type, 0);
                // The ad is shown only after a load message with status 0; any other status, or
                // none within the wait, is recorded and the show is skipped.
                if (expect(code + " load " + type, "AdListener " + type + "|0|", tag, await("AdListener " + type + "|", tag))) {
                    ads.ShowFullScreenAd(type);
                    // Robolectric does not run activities started with startActivity, so the test
                    // starts and closes the ad's activity itself to bring about the close message.
                    hostShowsStartedActivity();
                    expect(code + " close " + type, "AdListener " + type + "|3|", tag, await("AdListener " + type + "|3|", tag));
                    // A rewarded video must also report completion tagged with this network; such
                    // a message anywhere in the list counts.
                    if (type == 4 && messages.stream().noneMatch(m -> m.startsWith("RVideoViewCompleted") && m.endsWith(tag))) {
                        failures.add(code + " no RVideoViewCompleted in " + messages);
                    }
                }
            }
        }
        // Event 2 ends each row before the next activity is built, and the idle lets the work it
        // posts run.
        ads.HandleSuspendResumeEvent(2);
        idle(200);
    }

    /** The last view in the plug-in's banner layout under the view, or null. */
    private static View shownBanner(View view) {
        // Compares the full class name and returns the layout's last child; getChildAt gives null
        // for an empty layout.
        if (view.getClass().getName().equals("com.xi.adhandler.AdLayout")) {
            return ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        // Depth-first search over children that returns the first match; the instanceof check ends
        // the loop at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownBanner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An ad shown in an activity of the app: the host starts it, and closes it. */
    private void hostShowsStartedActivity() throws Exception {
        idle(200);
        // Takes the next intent the activity started, if any; intents with no component are
        // ignored.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && intent.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> shown = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Runs the started activity class with the same intent, lets it run for 500 ms, then
            // takes it through pause, stop and destroy.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(shown, intent).setup();
            idle(500);
            controller.pause().stop().destroy();
        }
    }

    /**
     * Returns true only for a non-null message that has the prefix and ends with the tag;
     * otherwise it records the label, the message and every message so far.
     */
    private boolean expect(String what, String prefix, String tag, String message) {
        if (message != null && message.startsWith(prefix) && message.endsWith(tag)) {
            return true;
        }
        failures.add(what + ": " + message + " in " + messages);
        return false;
    }

    /** The first message starting with the prefix (and ending with the tag, if any), waited for up to 8 s; null if none. */
    private String await(String prefix, String tag) throws InterruptedException {
        // 160 rounds of idle(50) come to about 8 s; each round rescans the whole list, so a
        // message that arrived earlier is still found.
        for (int i = 0; i < 160; i++) {
            for (String message : messages) {
                if (message.startsWith(prefix) && (tag == null || message.endsWith(tag))) {
                    return message;
                }
            }
            idle(50);
        }
        return null;
    }

    private static void idle(int ms) throws InterruptedException {
        // Each 50 ms step runs the main looper and then sleeps so background work can post back;
        // ms below 50 does nothing, and 120 gives two steps.
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
