/*
 * When run, finds every installed service that handles the ID_SET_EXCHANGE action and starts each
 * one outside this app with a request for shared ids. It passes the first result on to the
 * caller's handler. Replies are collected by a dynamically registered IdSetBroadcastReceiver,
 * which expects one response fewer than the number of services found. The receiver is unregistered
 * after the first result it reports. With fewer than two matching services, the handler gets null
 * at once and nothing is started.
 */
package com.evrito.deviceid.exchangeservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.evrito.deviceid.IAsyncTaskHandler;
import com.evrito.deviceid.dataproviding.SharedData;
import com.evrito.deviceid.logging.Logger;
import com.evrito.deviceid.logging.MessageType;

import java.util.ArrayList;
import java.util.List;

public class IdSetExchangeTread implements Runnable {

    private Context context;
    /**
     * Non-null only while a request is outstanding; it is set back to null after unregistering so
     * that the failure path does not unregister it a second time.
     */
    private IdSetBroadcastReceiver idSetBroadcastReceiver;
    private IAsyncTaskHandler<SharedData> sharedDataHandler;

    public IdSetExchangeTread(Context context, IAsyncTaskHandler<SharedData> sharedDataHandler) {
        this.context = context;
        this.sharedDataHandler = sharedDataHandler;
    }

    @Override
    public void run() {
        initSharedIdSetRequest();
    }

    /**
     * search for all services with id exchange functionality and run request to get shared id's
     */
    private void initSharedIdSetRequest() {
        Intent searchServicesIntent = new Intent(ExchangeServiceConsts.ID_SET_EXCHANGE);
        List<Intent> desiredServices = createExplicitFromImplicitIntent(context, searchServicesIntent);
        int responsesNumber = desiredServices.size();
        Logger.logMessage("Number of found services; " + responsesNumber, MessageType.I);

        // With zero or one match, the only possible match is taken to be this app's own service,
        // so there is nobody else to ask.
        if (responsesNumber < 2) { //our app is a services
            sharedDataHandler.onSuccess(null);
            return;
        }
        // Example: with three services found and one of them in this app, the receiver waits for
        // two responses.
        responsesNumber--;//because initiator extract from responses
        idSetBroadcastReceiver = new IdSetBroadcastReceiver(responsesNumber, new IAsyncTaskHandler<SharedData>() {
            @Override
            public void onSuccess(SharedData sharedData) {
                onServicesRespond(sharedData);
            }

            @Override
            public void onFailed(String message) {
                Logger.logMessage(message, MessageType.E);
                sharedDataHandler.onSuccess(null);
                if (idSetBroadcastReceiver != null) {
                    context.unregisterReceiver(idSetBroadcastReceiver);
                    idSetBroadcastReceiver = null;
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ExchangeServiceConsts.BROADCAST_ACTION);
        // Registered before any service is started, so that a fast reply cannot arrive before the
        // receiver exists.
        context.registerReceiver(idSetBroadcastReceiver, filter);
        startRequestServices(desiredServices);
    }

    private void startRequestServices(List<Intent> desiredServices) {
        Intent intent;
        for (Intent serviceIntent : desiredServices) {
            intent = serviceIntent;
            String packageName = intent.getComponent().getPackageName();
            // This app's own service is skipped, which is why the expected response count was
            // reduced by one.
            if (context.getPackageName().equals(packageName)) continue;
            intent.putExtra(ExchangeServiceConsts.REQUEST, ExchangeServiceConsts.GET_ID_SET_SHARED);
            // The answering service sends its broadcast only to this package, so it must match the
            // package that registered the receiver.
            intent.putExtra(ExchangeServiceConsts.REPLY_PACKAGE, context.getPackageName());
            /*from API 26 background service is disallowed*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, an app in the background cannot start a background service, and
                // the started service must call startForeground.
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /* return only valid or null shared data from first response
     * all other will ignore  */
    private void onServicesRespond(SharedData sharedData) {
        sharedDataHandler.onSuccess(sharedData);
        // Unregistering after the first result stops later replies from reaching the handler.
        context.unregisterReceiver(idSetBroadcastReceiver);
        idSetBroadcastReceiver = null;
    }


    /**
     * Build explicit intents for all found services that handle the implicit intent
     */
    static List<Intent> createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        // May return an empty list, which leads to the null result above.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        List<Intent> explicitIntentList = new ArrayList<>();
        for (int i = 0; i < resolveInfo.size(); i++) {
            ResolveInfo info = resolveInfo.get(i);
            // The copy keeps the implicit intent's action; setting the component makes it
            // explicit, which newer Android requires for starting services.
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            explicitIntentList.add(explicitIntent);
        }
        return explicitIntentList;
    }

}
