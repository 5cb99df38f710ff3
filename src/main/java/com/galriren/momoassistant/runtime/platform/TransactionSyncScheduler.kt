/*
 * Schedules transaction syncs through WorkManager in two ways, both running TransactionSyncWorker:
 * schedule() registers a recurring job and requestSync() enqueues a single immediate run. Each
 * path has its own unique work name, so the periodic job and the one-off job never replace each
 * other.
 */
package com.galriren.momoassistant.runtime.platform

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.galriren.momoassistant.domain.repository.TransactionSyncTrigger
import java.util.concurrent.TimeUnit

/**
 * Production scheduler — WorkManager-based periodic (15 min) + immediate one-time sync.
 */
class TransactionSyncScheduler(
    private val appContext: Context
) : TransactionSyncTrigger {

    fun schedule() {
        val request = PeriodicWorkRequestBuilder<TransactionSyncWorker>(
            SYNC_INTERVAL_MINUTES,
            TimeUnit.MINUTES
        ).build()
        // With KEEP, calling schedule() again while the periodic job exists leaves the existing
        // job and its timing unchanged.
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
            UNIQUE_PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    override fun requestSync() {
        val request = OneTimeWorkRequestBuilder<TransactionSyncWorker>().build()
        // KEEP drops a requestSync() made while an immediate sync is still enqueued or running,
        // instead of queuing a second one.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            UNIQUE_IMMEDIATE_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            request
        )
    }

    private companion object {
        const val UNIQUE_PERIODIC_WORK_NAME = "transaction_sync_periodic"
        const val UNIQUE_IMMEDIATE_WORK_NAME = "transaction_sync_immediate"
        /**
         * Fifteen minutes is the shortest period WorkManager accepts for periodic work.
         */
        const val SYNC_INTERVAL_MINUTES = 15L
    }
}
