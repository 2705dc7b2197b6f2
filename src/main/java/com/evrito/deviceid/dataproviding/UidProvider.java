/*
 * Derives a device UUID from ANDROID_ID, and falls back to a random UUID when that is not
 * possible.
 */
package com.evrito.deviceid.dataproviding;

import android.content.Context;
import android.provider.Settings;

import com.evrito.deviceid.logging.Logger;
import com.evrito.deviceid.logging.MessageType;

import java.util.UUID;

public class UidProvider {

    final String magicAndroidId = "9774d56d682e549c";

    public UidProvider(Context context) {
        this.context = context;
    }

    private Context context;

    public synchronized String getDeviceUid() {
        String androidId =  Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String result;
        // A match on this constant gives a random UUID. A null ANDROID_ID passes this test, but
        // then getBytes throws and the catch also falls back to a random UUID.
        if(!magicAndroidId.equals(androidId)) {
            try {
                // This is a name-based UUID, so the same ANDROID_ID always yields the same result.
                result = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
            } catch (Exception ex) {
                result = randomGUID();
                Logger.logMessage(ex.toString(), MessageType.E);
            }
        }
        else {
            result = randomGUID();
        }

        return result;
    }

    private String randomGUID() {
        String gUID = UUID.randomUUID().toString();
        Logger.logMessage("Random GUID was generated: " + gUID, MessageType.I);
        return  gUID;
    }
}
