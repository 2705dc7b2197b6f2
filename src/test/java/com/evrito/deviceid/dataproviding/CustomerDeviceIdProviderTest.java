package com.evrito.deviceid.dataproviding;

import com.evrito.deviceid.IAsyncTaskHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomerDeviceIdProviderTest {

    /**
     * Holds up to four results. add throws if the queue is full.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
    private final IAsyncTaskHandler<String> handler = new IAsyncTaskHandler<String>() {
        @Override
        public void onSuccess(String result) {
            results.add("id " + result);
        }

        @Override
        public void onFailed(String message) {
            results.add("failed " + message);
        }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        // Cleared so the request lists hold only this test's calls.
        StandInServer.reset();
    }

    @Test
    public void deliversTheIdTheServerDerivesFromTheTokens() throws Exception {
        JSONArray tokens = new JSONArray().put("uid-1").put("aid-2");
        // The id arrives asynchronously, hence the 10 s poll below.
        new CustomerDeviceIdProvider("https://deviceid.example").getCustomerDeviceIdServer(tokens, handler);

        // the stand-in server's device_uid for these tokens
        assertEquals("id " + UUID.nameUUIDFromBytes(tokens.toString().getBytes(StandardCharsets.UTF_8)), results.poll(10, TimeUnit.SECONDS));
        List<StandInServer.Request> sent = StandInServer.requests("deviceid.example", "/event");
        assertEquals(1, sent.size());
        assertEquals("POST", sent.get(0).method);
        // The body must match exactly: the type field first, then the tokens in the order given.
        assertEquals("{\"type\":\"in.device_identification\",\"tokens\":[\"uid-1\",\"aid-2\"]}", sent.get(0).body);
    }

    @Test
    public void invalidServerUrlFailsAtOnce() {
        new CustomerDeviceIdProvider("not a url").getCustomerDeviceIdServer(new JSONArray().put("uid-1"), handler);

        // poll() without a timeout returns null unless the failure was delivered before
        // getCustomerDeviceIdServer returned.
        assertEquals("failed serverUrl: not a url is invalid", results.poll());
        assertTrue(StandInServer.requests().isEmpty());
    }
}
