package com.evrito.deviceid.exchangeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrito.deviceid.IAsyncTaskHandler;
import com.evrito.deviceid.dataproviding.SharedData;
import com.evrito.deviceid.logging.Logger;
import com.evrito.deviceid.logging.MessageType;

/**
 * Will handle the response from other services for id's request
 */

public class IdSetBroadcastReceiver extends BroadcastReceiver {

    IAsyncTaskHandler responseTaskHandler;
    private int responsesNumber;
    private int gotResponses = 0;
    private boolean receivedValidData = false;

    /**
     * @param responsesNumber     numver of services that was requested
     * @param responseTaskHandler handler for result data
     */
    public IdSetBroadcastReceiver(int responsesNumber, IAsyncTaskHandler<SharedData> responseTaskHandler) {
        this.responsesNumber = responsesNumber;
        this.responseTaskHandler = responseTaskHandler;
    }

    /* calls when get shared UID and AFDI. If we get all responses from all services
      but did not receive valid data  -  the data of the last response is passed on
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logMessage("onReceive data from " + context.getApplicationInfo().packageName, MessageType.I);
        SharedData sharedData = (SharedData) intent.getSerializableExtra(ExchangeServiceConsts.SER_KEY);
        if (sharedData != null && sharedData.UID_shared != null && sharedData.AFDI_shared != null) {
            responseTaskHandler.onSuccess(sharedData);
            receivedValidData = true;
        }
        gotResponses++;
        if (gotResponses == responsesNumber && !receivedValidData) {
            responseTaskHandler.onSuccess(sharedData);
        }
    }
}
