/*
 * Runs a background job that pushes analytics events through the Repository whenever the network
 * is connected. The companion's create enqueues a one-time request under a unique name with
 * REPLACE, so a newer call supersedes any pending request of that name. When a sync succeeds,
 * doWork enqueues the next run ten minutes later, which forms a repeating chain. An Error result
 * or a thrown exception returns retry, so WorkManager runs the job again with linear backoff.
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

import com.xi.mediation.store.Repository

import java.util.concurrent.TimeUnit

import timber.log.Timber

class PushIngaAnalyticsEventsJob(context: Context, workerParams: WorkerParameters, repository: Repository) : BaseWorker(context, workerParams, repository) {
    companion object Factory {
        private const val PUSH_INGA_ANALYTICS_JOB_NAME = "push_inga_analytics"

        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        fun create(context: Context, duration: Long, timeUnit: TimeUnit) {
            val workRequest = OneTimeWorkRequest.Builder(PushIngaAnalyticsEventsJob::class.java)
                .setInitialDelay(duration, timeUnit)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 60, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(PUSH_INGA_ANALYTICS_JOB_NAME, ExistingWorkPolicy.REPLACE, workRequest)
        }

        fun create(context: Context) {
            // Uses a one-second delay, so the first push starts almost at once after the network
            // is connected.
            create(context, 1L, TimeUnit.SECONDS)
        }
    }

    override suspend fun doWork(): Result {
        Timber.d("[INGA] push inga analytics events job")
        return try {
            when (repository.syncIngaAnalyticsEvents()) {
                is com.xi.mediation.backend.Result.Success -> {
                    Factory.create(context, 10, TimeUnit.MINUTES)
                    Timber.d("[INGA] pushing inga analytics events job is success")
                    Result.success()
                }
                is com.xi.mediation.backend.Result.Error        -> {
                    Timber.e("[INGA] pushing inga analytics events job is fail. Retry")
                    Result.retry()
                }
            }
        } catch (e: Exception) {
            Timber.e("[INGA] pushing inga analytics events job is fail. Exception: $e. Retry")
            Result.retry()
        }
    }
}
