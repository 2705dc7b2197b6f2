/*
 * Forwards activity pause and resume to the IronSource SDK, but only for the activity that was
 * current when the ad was shown. Each instance registers with ActivityProvider for both events
 * when it is built and unregisters in free, so free must be called to stop the callbacks. The show
 * activity is held through a weak reference, so it can still be collected.
 */
package com.xi.mediation.advertisement.ironsource

import android.app.Activity

import com.github.florent37.application.provider.ActivityPausedListener
import com.github.florent37.application.provider.ActivityProvider
import com.github.florent37.application.provider.ActivityResumedListener
import com.ironsource.mediationsdk.IronSource
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

import java.lang.ref.WeakReference

abstract class IronsourceActivityLifeCycleAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
): AdvertisementImpl(settings, adapter, ingaAnalytics), ActivityPausedListener, ActivityResumedListener {

    init {
        addLifeCycleListeners()
    }

    /**
     * Null until a doShow finds a current activity. A later show replaces it.
     */
    private var runActivity: WeakReference<Activity>? = null

    private fun addLifeCycleListeners() {
        // The casts choose the overload for each listener type, since this class implements both.
        ActivityProvider.addListen(this as ActivityPausedListener)
        ActivityProvider.addListen(this as ActivityResumedListener)
    }

    private fun removeLifeCycleListeners() {
        ActivityProvider.removeListener(this as ActivityPausedListener)
        ActivityProvider.removeListener(this as ActivityResumedListener)
    }

    override fun doShow() {
        // Only records the activity. Nothing is displayed here.
        persistWeakReferenceRunActivity()
    }

    private fun persistWeakReferenceRunActivity() {
        // With no current activity, any earlier reference is kept.
        ActivityProvider.getCurrentActivity()?.let {
            runActivity = WeakReference(it)
        }
    }

    private fun isRunActivity(activity: Activity) : Boolean {
        // False when nothing was recorded or the activity was collected, because get() then yields
        // null.
        return activity == runActivity?.get()
    }

    override fun onActivityPaused(activity: Activity) {
        if (isRunActivity(activity)) {
            IronSource.onPause(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (isRunActivity(activity)) {
            IronSource.onResume(activity)
        }
    }

    override fun free() {
        // The parent's free runs before the listeners are removed.
        super.free()
        removeLifeCycleListeners()
    }
}
