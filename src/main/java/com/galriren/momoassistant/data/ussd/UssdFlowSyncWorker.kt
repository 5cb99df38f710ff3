/*
 * Background WorkManager job that runs the USSD flow sync through the injected service.
 */
package com.galriren.momoassistant.data.ussd

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

class UssdFlowSyncWorker(
    context: Context,
    params: WorkerParameters,
    private val ussdFlowSyncService: UssdFlowSyncService
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        ussdFlowSyncService.sync()
        // Reached only when sync() returns normally; this worker never returns failure or retry.
        return ListenableWorker.Result.success()
    }
}
