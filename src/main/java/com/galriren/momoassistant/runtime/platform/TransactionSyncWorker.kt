/*
 * Runs one transaction sync as a WorkManager coroutine job and reports success once the use case's
 * sync() returns. It also supplies foreground notification info when WorkManager asks for it.
 */
package com.galriren.momoassistant.runtime.platform

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.galriren.momoassistant.domain.usecase.TransactionSyncUseCase

class TransactionSyncWorker(
    context: Context,
    params: WorkerParameters,
    private val transactionSyncUseCase: TransactionSyncUseCase
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        transactionSyncUseCase.sync()
        return Result.success()
    }

    /**
     * WorkManager calls this when expedited work must run as a foreground service on older Android
     * versions; the fixed ID 7002 names that notification.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return buildLegacyExpeditedCompatForegroundInfo(
            context = applicationContext,
            notificationId = LEGACY_COMPAT_NOTIFICATION_ID
        )
    }

    private companion object {
        const val LEGACY_COMPAT_NOTIFICATION_ID = 7002
    }
}
