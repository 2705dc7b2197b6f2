// Plain stand-in for the application-provider library (not served): the current activity and its pause/resume listeners.
package com.github.florent37.application.provider

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import java.lang.ref.WeakReference

interface ActivityPausedListener {
    fun onActivityPaused(activity: Activity)
}

interface ActivityResumedListener {
    fun onActivityResumed(activity: Activity)
}

/** Fed by the Application's activity lifecycle callbacks, registered when a ProviderInitializer is created. */
object ActivityProvider : Application.ActivityLifecycleCallbacks {
    private var current: WeakReference<Activity>? = null
    private val pausedListeners = mutableListOf<ActivityPausedListener>()
    private val resumedListeners = mutableListOf<ActivityResumedListener>()
    private var registered: Application? = null

    fun getCurrentActivity(): Activity? = current?.get()

    fun addListen(listener: ActivityPausedListener) { pausedListeners.add(listener) }
    fun addListen(listener: ActivityResumedListener) { resumedListeners.add(listener) }
    fun removeListener(listener: ActivityPausedListener) { pausedListeners.remove(listener) }
    fun removeListener(listener: ActivityResumedListener) { resumedListeners.remove(listener) }

    internal fun register(application: Application) {
        if (registered !== application) {
            registered = application
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { current = WeakReference(activity) }
    override fun onActivityStarted(activity: Activity) { current = WeakReference(activity) }
    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
        resumedListeners.toList().forEach { it.onActivityResumed(activity) }
    }
    override fun onActivityPaused(activity: Activity) { pausedListeners.toList().forEach { it.onActivityPaused(activity) } }
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) { if (current?.get() === activity) current = null }
}

/** A ContentProvider whose onCreate hands the Application to the block that initialize() returns. */
abstract class ProviderInitializer : ContentProvider() {
    abstract fun initialize(): (Application) -> Unit

    override fun onCreate(): Boolean {
        val application = context!!.applicationContext as Application
        ActivityProvider.register(application)
        initialize()(application)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
