/*
 * Registers one periodic WorkManager job that runs UssdFlowSyncWorker every 15 minutes under a
 * fixed unique name, so repeated schedule() calls share a single job.
 */
package com.galriren.momoassistant.data.ussd

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class UssdFlowSyncScheduler(private val appContext: Context) {

    fun schedule() {
        val request = PeriodicWorkRequestBuilder<UssdFlowSyncWorker>(SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES)
            .build()
        // KEEP leaves an already-enqueued job and its timing untouched, so calling schedule()
        // again does not reset the interval.
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
            UNIQUE_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    }

    private companion object {
        const val UNIQUE_WORK_NAME = "ussd_flow_sync"

        /** Interval between periodic flow syncs. */
        const val SYNC_INTERVAL_MINUTES = 15L
    }
}
