/*
 * Schedules the security lock sync worker with WorkManager, both as a recurring fifteen-minute job
 * and as an on-demand single run, each under its own unique work name.
 */
package com.galriren.momoassistant.runtime.platform

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

class SecurityLockSyncScheduler(private val appContext: Context) {

    private companion object {
        private const val UNIQUE_PERIODIC_WORK_NAME = "security_lock_sync_periodic"
        private const val UNIQUE_IMMEDIATE_WORK_NAME = "security_lock_sync_immediate"
        private const val SYNC_INTERVAL_MINUTES = 15L
    }

    /**
     * With KEEP, repeated calls leave an existing periodic job and its timing as they are, so they
     * never add or restart it.
     */
    fun schedule() {
        val workRequest = PeriodicWorkRequestBuilder<SecurityLockSyncWorker>(
            SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES
        ).build()

        WorkManager.getInstance(appContext)
            .enqueueUniquePeriodicWork(
                UNIQUE_PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
    }

    /**
     * KEEP drops this request while an earlier immediate sync is still pending or running; once
     * that one finishes, a new request is enqueued.
     */
    fun requestImmediate() {
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            UNIQUE_IMMEDIATE_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<SecurityLockSyncWorker>().build()
        )
    }
}
