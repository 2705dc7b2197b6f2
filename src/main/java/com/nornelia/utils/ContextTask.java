package com.nornelia.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Work that runs on the main thread of the given context.
 */
public abstract class ContextTask implements Runnable {
    private final Context context;

    public ContextTask(Context context) {
        this.context = context;
    }

    public void start() {
        new Handler(context.getMainLooper()).post(this);
    }
}
