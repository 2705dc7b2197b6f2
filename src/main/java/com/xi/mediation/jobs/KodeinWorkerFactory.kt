package com.xi.mediation.jobs

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

import com.xi.mediation.store.Repository

import timber.log.Timber

/**
 * Every worker built here shares this one Repository. createWorker never returns null: a class
 * name that is missing or not a BaseWorker subclass throws instead.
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
        Class.forName(workerClassName).asSubclass(BaseWorker::class.java)
                .getDeclaredConstructor(Context::class.java, WorkerParameters::class.java, Repository::class.java)
                .newInstance(appContext, workerParameters, repository)
}
