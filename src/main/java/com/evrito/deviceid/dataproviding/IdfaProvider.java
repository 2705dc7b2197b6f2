/*
 * Fetches the Google advertising ID on a background thread and reports either the ID or the error
 * text through the given handler.
 */
package com.evrito.deviceid.dataproviding;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.evrito.deviceid.IAsyncTaskHandler;

public class IdfaProvider {

    public void getGoogleAID(final Context context, final IAsyncTaskHandler<String> getter)
    {
        // without a handler there is nobody to report to
        if (getter == null) return;

        try{
            // Class.forName throws instead of returning null, so a missing Play services library
            // ends in the outer catch and onFailed.
            if(Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient") != null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This lookup blocks, which is why it runs on a new thread; the
                            // handler is called on that thread.
                            AdvertisingIdClient.Info adInfo =
                                    AdvertisingIdClient.getAdvertisingIdInfo(context);
                            String gAID = adInfo.getId();
                            getter.onSuccess(gAID);
                        } catch(Exception ex) {
                            getter.onFailed(ex.toString());
                        }
                    }
                }).start();
            }
        }
        catch (Exception ex){
            getter.onFailed(ex.toString());
        }
    }
}
