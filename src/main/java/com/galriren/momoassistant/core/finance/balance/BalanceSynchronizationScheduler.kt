/*
 * Registers the balance synchronization worker as a single named periodic WorkManager job that
 * repeats every fifteen minutes.
 */
package com.galriren.momoassistant.core.finance.balance

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class BalanceSynchronizationScheduler(
    private val appContext: Context,
) {
    fun schedule() {
        val workRequest = PeriodicWorkRequestBuilder<BalanceSynchronizationWorker>(
            repeatInterval = SYNC_INTERVAL_MINUTES,
            repeatIntervalTimeUnit = TimeUnit.MINUTES,
        ).build()
        // KEEP leaves an already enqueued job with this name in place, so calling schedule again
        // neither resets its timing nor adds a duplicate.
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
            UNIQUE_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest,
        )
    }

    private companion object {
        const val UNIQUE_WORK_NAME = "balance_synchronization"
        const val SYNC_INTERVAL_MINUTES = 15L
    }
}
