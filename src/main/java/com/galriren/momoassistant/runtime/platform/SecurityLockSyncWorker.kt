/*
 * Runs one security lock sync as a WorkManager coroutine job by calling the injected use case.
 */
package com.galriren.momoassistant.runtime.platform

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galriren.momoassistant.domain.usecase.SecurityLockSyncUseCase

class SecurityLockSyncWorker(
    context: Context,
    params: WorkerParameters,
    private val securityLockSyncUseCase: SecurityLockSyncUseCase
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // No retry or failure result is returned here; success is reported whenever sync() returns
        // normally.
        securityLockSyncUseCase.sync()
        return Result.success()
    }
}
