/*
 * WorkManager job that sends one periodic heartbeat through the bootstrap orchestrator on each
 * run.
 */
package com.galriren.momoassistant.runtime.v2

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * The extra orchestrator parameter means the default WorkerFactory cannot construct this worker.
 */
class RuntimeV2HeartbeatWorker(
    context: Context,
    params: WorkerParameters,
    private val bootstrapOrchestrator: BootstrapOrchestrator
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Log.i(TAG, "[RC2.6] doWork() invoked by WorkManager")
        bootstrapOrchestrator.sendPeriodicHeartbeat()
        // Success is reported whenever sendPeriodicHeartbeat returns, so no retry is requested.
        // Only a thrown exception fails the run.
        return Result.success()
    }

    private companion object {
        const val TAG = "RuntimeV2HeartbeatWorker"
    }
}
