/*
 * Registers the heartbeat worker with WorkManager as unique periodic work every 15 minutes.
 */
package com.galriren.momoassistant.runtime.v2

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class RuntimeV2HeartbeatScheduler(private val appContext: Context) {

    fun schedule() {
        val request = PeriodicWorkRequest.Builder(
            RuntimeV2HeartbeatWorker::class.java,
            HEARTBEAT_INTERVAL_MINUTES, TimeUnit.MINUTES
        ).build()

        // KEEP leaves an already enqueued request and its timing unchanged, so repeated calls do
        // not reset the period.
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
            UNIQUE_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    private companion object {
        const val UNIQUE_WORK_NAME = "runtime_v2_heartbeat"
        /**
         * Fifteen minutes is WorkManager's minimum periodic interval.
         */
        const val HEARTBEAT_INTERVAL_MINUTES = 15L
    }
}
