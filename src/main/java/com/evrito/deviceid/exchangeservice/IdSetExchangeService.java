/*
 * Answers id-set requests from other apps. Each incoming intent whose request extra matches the
 * get-id-set-shared value has its reply package read. The shared UID and AFDI are then read from
 * the cache provider, wrapped in a SharedData and broadcast back to that package only. On Android
 * O and later, onCreate moves the service to the foreground with a low-priority notification on
 * its own channel, because requesters start it through startForegroundService. Intents are handled
 * one at a time on the IntentService worker thread.
 */
package com.evrito.deviceid.exchangeservice;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.evrito.deviceid.dataproviding.IdSetCacheProvider;
import com.evrito.deviceid.dataproviding.SharedData;
import com.evrito.deviceid.logging.Logger;
import com.evrito.deviceid.logging.MessageType;

/**
 * Service to handle id's exchange between apps
 */
public class IdSetExchangeService extends IntentService {

    public IdSetExchangeService() {
        super("IdSetExchangeService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logMessage("IdSetExchangeService was created ", MessageType.I);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService must call startForeground soon after,
            // or the system stops it; the notification id passed here must be non-zero.
            startForeground(1, getNotification());
        }
    }

    Notification getNotification() {
        String notificationChannelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelId = createChannel();
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, notificationChannelId)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle("Exchange service")
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE);
        return mBuilder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    @NonNull
    private synchronized String createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = ExchangeServiceConsts.ID_SET_EXCHANGE;
        int importance = NotificationManager.IMPORTANCE_LOW;
        // The channel id and its visible name are the same string; creating a channel again with
        // an existing id does not add a second one.
        NotificationChannel mChannel = new NotificationChannel(name, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            // Without a notification manager no channel can be made, so the service stops itself,
            // but the id is still returned so that the notification can be built.
            stopSelf();
        }
        return name;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Null intents and intents with any other request value get no reply, so the requester's
        // receiver hears nothing from this service for them.
        if (intent != null && ExchangeServiceConsts.GET_ID_SET_SHARED.equals(intent.getStringExtra(ExchangeServiceConsts.REQUEST)))
            onIdSetRequest(intent.getStringExtra(ExchangeServiceConsts.REPLY_PACKAGE));
    }

    /**
     * Retrieve shared UID and AFDI from cache and send it as Serialized object by broadcast
     * to the requesting app only
     */
    private void onIdSetRequest(String replyPackage) {
        IdSetCacheProvider cacheProvider = new IdSetCacheProvider(getApplicationContext());
        SharedData sharedData = new SharedData();
        sharedData.UID_shared = cacheProvider.uidShared();
        // Either cached value may be null; the requesting receiver counts such a reply as a
        // response but does not treat it as valid data.
        sharedData.AFDI_shared = cacheProvider.afdiShared();
        Intent responseIntent = new Intent();
        responseIntent.putExtra(ExchangeServiceConsts.SER_KEY, sharedData);
        // Limiting delivery to the reply package keeps the ids from reaching other apps that
        // listen for the same action.
        responseIntent.setPackage(replyPackage);
        Logger.logMessage("shared idSet for broadcast sharedData.UID_shared: " + sharedData.UID_shared
                + ", sharedData.AFDI_shared: " + sharedData.AFDI_shared, MessageType.I);
        sendBroadcastResponse(responseIntent);
    }

    private void sendBroadcastResponse(Intent responseIntent) {
        responseIntent.setAction(ExchangeServiceConsts.BROADCAST_ACTION);
        sendBroadcast(responseIntent);
    }


}
