// Plain stand-in for the Yandex AppMetrica SDK: not the real SDK.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/** Activation succeeds; nothing is tracked or sent. */
public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
