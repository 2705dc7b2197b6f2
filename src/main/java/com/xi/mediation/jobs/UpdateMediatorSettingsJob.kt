/*
 * Keeps mediator settings current by running a job that asks the Repository to update them while
 * the network is connected. create enqueues a unique one-time request with REPLACE, so only the
 * newest request under that name stays pending. After a successful run, the job enqueues the next
 * one an hour later, which forms a repeating chain. Errors retry with linear backoff, except a
 * backend 400 response. That response ends the chain by reporting success without enqueueing
 * another run.
 */
package com.xi.mediation.jobs

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.xi.mediation.exceptions.BackendException
import com.xi.mediation.store.Repository

import java.util.concurrent.TimeUnit

import timber.log.Timber

class UpdateMediatorSettingsJob(context: Context, workerParams: WorkerParameters, repository: Repository) : BaseWorker(context, workerParams, repository) {

    companion object Factory {
        private const val UPDATE_SETTINGS_JOB_NAME = "update_settings"

        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        fun create(context: Context, duration: Long, timeUnit: TimeUnit) {
            val workRequest = OneTimeWorkRequest.Builder(UpdateMediatorSettingsJob::class.java)
                .setInitialDelay(duration, timeUnit)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 60, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(UPDATE_SETTINGS_JOB_NAME, ExistingWorkPolicy.REPLACE, workRequest)
        }

        fun create(context: Context) {
            create(context, 1L, TimeUnit.SECONDS)
        }
    }

    override suspend fun doWork(): Result {
        Timber.d("run mediator update settings job.")
        return try {
            when (val res = repository.updateMediatorSettings()) {
                is com.xi.mediation.backend.Result.Success -> {
                    Factory.create(context, 1, TimeUnit.HOURS)
                    Timber.d("update settings job is success")
                    Result.success()
                }
                is com.xi.mediation.backend.Result.Error   -> {
                    Timber.e(res.exception,"update settings job is fail. Retry")
                    // An error that is not a BackendException maps to -1 and so retries. For
                    // example, a BackendException with code 500 retries, while one with code 400
                    // stops.
                    val code = (res.exception as? BackendException)?.code ?: -1
                    // A 400 response ends the job without rescheduling
                    if(code != 400) {
                        Result.retry()
                    } else {
                        Timber.w("update remote settings will stop on period of current session")
                        // Reporting success marks the work finished rather than failed. Because
                        // create is not called here, no further update runs until something calls
                        // create again.
                        Result.success()
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e("update settings job is fail. Exception: $e. Retry")
            // A thrown exception always retries, unlike an Error result, because no status code is
            // checked here.
            Result.retry()
        }
    }
}
