/*
 * Base class for coroutine workers that get their Context and Repository through the
 * three-argument constructor the worker factory calls reflectively.
 */
package com.xi.mediation.jobs

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.xi.mediation.store.Repository

abstract class BaseWorker(
    protected val context: Context,
    workerParams: WorkerParameters,
    protected val repository: Repository
) : CoroutineWorker(context, workerParams)
