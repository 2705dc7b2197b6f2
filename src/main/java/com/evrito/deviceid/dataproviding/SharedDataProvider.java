/*
 * Runs an IdSetExchangeTread with the given handler on a one-thread executor and returns at once.
 */
package com.evrito.deviceid.dataproviding;

import android.content.Context;

import com.evrito.deviceid.IAsyncTaskHandler;
import com.evrito.deviceid.exchangeservice.IdSetExchangeTread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SharedDataProvider {

    public static void getSharedData(Context context, IAsyncTaskHandler<SharedData> getter){
        IdSetExchangeTread thread = new IdSetExchangeTread(context, getter);
        ExecutorService executorService = Executors.newFixedThreadPool(1);

        executorService.execute(thread);
        // Lets the submitted task finish while the pool accepts no more work, so its thread ends
        // afterwards.
        executorService.shutdown();
    }
}
