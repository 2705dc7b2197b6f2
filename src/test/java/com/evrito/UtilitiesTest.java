/*
 * Robolectric tests of two plug-in helpers. NetworkUtils reports the online state as printed
 * "UnitySendMessage" lines, which are captured from System.out. WebViewPlugin starts
 * WebViewActivity, whose WebView loads the given URL.
 */
package com.evrito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrito.nativenetworkutils.NetworkUtils;
import com.evrito.webview.WebViewActivity;
import com.evrito.webview.WebViewPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;
    private Activity activity;

    @Before
    public void setUp() {
        // The real stdout is kept so tearDown can restore it. Otherwise later tests in the JVM
        // would print into this buffer.
        systemOut = System.out;
        // Autoflush puts each printed line into the buffer at once, before the assertion reads it.
        System.setOut(new PrintStream(out, true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setOut(systemOut);
    }

    @Test
    public void networkStateIsSentToUnity() {
        NetworkUtils.Instance(activity).IsOnline();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second IsOnline call should report false. The expected text
        // has an empty value for the first call.
        shadowOf(manager).setActiveNetworkInfo(null);
        NetworkUtils.Instance(activity).IsOnline();

        // Carriage returns are stripped so the comparison does not depend on the platform line
        // separator.
        assertEquals("UnitySendMessage NetworkManager NetworkStateReceived \n"
                + "UnitySendMessage NetworkManager NetworkStateReceived false\n", out.toString().replace("\r", ""));
    }

    @Test
    public void loadUrlStartsTheWebPageActivity() {
        new WebViewPlugin(activity, "WebView").loadUrl("https://example.com/page");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The page is built from the captured intent, so it sees what the plug-in put there. Its
        // WebView is taken as the first child of the content frame.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals("https://example.com/page", shadowOf(
                (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0))
                .getLastLoadedUrl());
    }
}
