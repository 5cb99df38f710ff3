/*
 * Schedules the platform heartbeat worker through WorkManager, both as a recurring job and as an
 * on-demand single run requested through HeartbeatTrigger. Each path uses its own unique work
 * name, so periodic and immediate runs never replace one another.
 */
package com.galriren.momoassistant.runtime.platform

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.galriren.momoassistant.domain.repository.HeartbeatTrigger

import java.util.concurrent.TimeUnit

class HeartbeatScheduler(private val appContext: Context) : HeartbeatTrigger {

    private companion object {
        private const val UNIQUE_PERIODIC_WORK_NAME = "platform_heartbeat_periodic"
        private const val UNIQUE_IMMEDIATE_WORK_NAME = "platform_heartbeat_immediate"
        /**
         * Fifteen minutes is WorkManager's minimum period for periodic work.
         */
        private const val HEARTBEAT_INTERVAL_MINUTES = 15L
    }

    fun schedule() {
        val workRequest = PeriodicWorkRequestBuilder<HeartbeatWorker>(
            HEARTBEAT_INTERVAL_MINUTES, TimeUnit.MINUTES
        ).build()

        WorkManager.getInstance(appContext)
            .enqueueUniquePeriodicWork(
                UNIQUE_PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
    }

    override fun requestImmediate() {
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            UNIQUE_IMMEDIATE_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<HeartbeatWorker>().build()
        )
    }
}
