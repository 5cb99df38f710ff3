/*
 * Runs one platform heartbeat per WorkManager execution and supplies foreground info for expedited
 * runs.
 */
package com.galriren.momoassistant.runtime.platform

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import com.galriren.momoassistant.domain.usecase.PlatformHeartbeatUseCase

/**
 * Worker that sends a platform heartbeat.
 */
class HeartbeatWorker(
    context: Context,
    params: WorkerParameters,
    private val platformHeartbeatUseCase: PlatformHeartbeatUseCase
) : CoroutineWorker(context, params) {

    private companion object {
        private const val LEGACY_COMPAT_NOTIFICATION_ID = 7001
    }

    override suspend fun doWork(): Result {
        // An exception from heartbeat escapes doWork, so success is reported only when the call
        // returns normally.
        platformHeartbeatUseCase.heartbeat()
        return Result.success()
    }

    /**
     * WorkManager asks for this when it runs expedited work as a foreground service on Android
     * versions before 12.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return buildLegacyExpeditedCompatForegroundInfo(
            context = applicationContext,
            notificationId = LEGACY_COMPAT_NOTIFICATION_ID
        )
    }
}
