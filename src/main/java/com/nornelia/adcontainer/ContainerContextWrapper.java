package com.nornelia.adcontainer;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Hands out the audio service of the application context, so that a video view does not keep the
 * ad activity alive through the audio manager.
 */
public class ContainerContextWrapper extends ContextWrapper {
    public ContainerContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
