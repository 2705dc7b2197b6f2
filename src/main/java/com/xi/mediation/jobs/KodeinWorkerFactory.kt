package com.xi.mediation.jobs

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

import com.xi.mediation.store.Repository

import timber.log.Timber

/**
 * Every worker built here shares this one Repository. Workers that are not BaseWorker subclasses
 * get null, so WorkManager's default factory makes them.
 */
internal class KodeinWorkerFactory(
    private val repository: Repository
) : WorkerFactory() {

    init {
        Timber.d("init")
    }

    // Workers must be BaseWorker subclasses with a (Context, WorkerParameters, Repository) constructor
    override fun createWorker(appContext: Context,
                              workerClassName: String,
                              workerParameters: WorkerParameters): ListenableWorker? =
        Class.forName(workerClassName).takeIf { BaseWorker::class.java.isAssignableFrom(it) }?.asSubclass(BaseWorker::class.java)
                ?.getDeclaredConstructor(Context::class.java, WorkerParameters::class.java, Repository::class.java)
                ?.newInstance(appContext, workerParameters, repository)
}
