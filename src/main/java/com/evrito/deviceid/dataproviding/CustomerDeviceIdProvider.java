/*
 * Gets a customer device ID from a server by posting a token list as JSON, and keeps retrying
 * until a usable reply arrives. getCustomerDeviceIdServer checks the URL and stores the handler
 * and token array in fields. sendCustomerDeviceIdRequest then starts a worker thread that posts
 * the JSON and passes the reply to processResponse. A reply with rc 0 and both IDs ends in
 * onRequestSuccess. Any exception, bad reply or non-zero rc goes to onRequestFailed, which waits
 * and resends using the same fields.
 */
package com.evrito.deviceid.dataproviding;

import android.webkit.URLUtil;

import com.evrito.deviceid.IAsyncTaskHandler;
import com.evrito.deviceid.logging.Logger;
import com.evrito.deviceid.logging.MessageType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDeviceIdProvider {

    String serverUrl;
    /**
     * Every attempt reads this field, retries included, so a later call to
     * getCustomerDeviceIdServer changes what pending retries send.
     */
    JSONArray idArray;
    IAsyncTaskHandler<String> taskHandler;

    /**
     * Pause before each retry: 30 * 1000 = 30000 ms.
     */
    final int attemptDelay = 30 * 1000;

    public CustomerDeviceIdProvider(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void getCustomerDeviceIdServer(JSONArray arr, IAsyncTaskHandler<String> handler)
    {
        // On an invalid URL the handler is told at once, and no request or retry starts.
        taskHandler = handler;
        if(!URLUtil.isValidUrl(serverUrl)) {
            handler.onFailed("serverUrl: " + serverUrl + " is invalid");
            return;
        }
        idArray = arr;
        sendCustomerDeviceIdRequest();
    }

    private void sendCustomerDeviceIdRequest()
    {
        final String url = serverUrl + "/event";
        // The network work runs on a new thread, so this method returns before any callback, and
        // handler callbacks arrive on that thread.
        try{
            new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try{
                            HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
                            StringBuffer response = new StringBuffer();
                            try {
                                JSONObject request_json = generateRequestJson(idArray);

                                con.setRequestMethod("POST");
                                con.setDoOutput(true);
                                con.setRequestProperty("Content-Type", "application/json");
                                // Only connecting is limited to 5 seconds; no read timeout is set.
                                con.setConnectTimeout(5000);

                                OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream());
                                try {
                                    os.write(request_json.toString());
                                    os.flush();
                                } finally {
                                    os.close();
                                }

                                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

                                String inputLine;

                                try {
                                    while ((inputLine = in.readLine()) != null) {
                                        response.append(inputLine);
                                    }
                                } finally {
                                    in.close();
                                }
                            } finally {
                                // The connection is released even when writing or reading throws;
                                // the exception then reaches the catch below and leads to a retry.
                                con.disconnect();
                            }
                            processResponse(response.toString());
                        } catch (Exception ex) {
                            onRequestFailed(ex.toString());
                        }
                    }
                }).start();
        }
        catch (Exception ex){
            // This runs on the calling thread, so a failure to start the thread makes the caller
            // sleep through the retry delay.
            onRequestFailed(ex.toString());
        }
    }

    /**
     * Builds {"type": "in.device_identification", "tokens": idArray}; a failing put is only
     * logged, and the object built so far is still sent.
     */
    private JSONObject generateRequestJson(JSONArray idArray) {
        JSONObject resultJson = new JSONObject();

        try {
            resultJson.put("type", "in.device_identification");
            resultJson.put("tokens", idArray);
        } catch (Exception ex){
            Logger.logMessage(ex.toString(), MessageType.I);
        }
        return resultJson;
    }

    /**
     * Needs rc, and when rc is 0 also device_uid and user_uid; a missing field or non-JSON text
     * throws and is retried, with the raw reply added to the logged message.
     */
    private void processResponse(String response)
    {
        try{
            JSONObject response_json = new JSONObject(response);
            int rc = response_json.getInt("rc");
            if(rc != 0) {
                onRequestFailed(response_json.getString("error"));
                return;
            }
            String deviceId = response_json.getString("device_uid");
            String userId = response_json.getString("user_uid");
            Logger.logMessage("device_uid: " + deviceId, MessageType.I);
            Logger.logMessage("user_uid: "+ userId, MessageType.I);

            // Only the device ID is handed on; the user ID is just logged.
            onRequestSuccess(deviceId);
        } catch (Exception ex) {
            onRequestFailed(ex.toString() + ". \nResponse: "+ response);
        }
    }

    private void onRequestSuccess(String customerDeviceId) {
        Logger.logMessage("received customerDeviceId: "+ customerDeviceId, MessageType.I);
        taskHandler.onSuccess(customerDeviceId);
    }

    /**
     * Blocks the current thread for the delay, then starts a fresh request thread. The handler's
     * onFailed is called only if the sleep or the resend throws, so server errors keep retrying.
     */
    private void onRequestFailed(String message){
        Logger.logMessage(message, MessageType.E);
        try{
            Thread.sleep(attemptDelay);
            sendCustomerDeviceIdRequest();
        } catch (Exception ex) {
            taskHandler.onFailed(ex.toString());
        }
    }
}
