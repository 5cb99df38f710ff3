/*
 * Runs pending-transaction reconciliation first, then incoming-transfer detection, then
 * external-transaction detection, and logs the counts each call returns. It then waits
 * RETRY_DELAY_MS and runs the same three calls again in the same order. The worker returns success
 * whenever both passes finish without throwing, whatever the counts. getForegroundInfo supplies
 * the notification used when the work runs on the expedited compatibility path.
 */
package com.galriren.momoassistant.core.sms

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.galriren.momoassistant.domain.usecase.DetectExternalTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.DetectIncomingTransfersUseCase
import com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase
import com.galriren.momoassistant.runtime.platform.buildLegacyExpeditedCompatForegroundInfo
import kotlinx.coroutines.delay

/**
 * Rapproche les transactions en attente, détecte les transferts entrants et les transactions
 * externes, puis relance une seconde passe identique après une courte pause.
 */
class SmsReconciliationWorker(
    context: Context,
    params: WorkerParameters,
    private val reconcilePendingTransactionsUseCase: ReconcilePendingTransactionsUseCase,
    private val detectIncomingTransfersUseCase: DetectIncomingTransfersUseCase,
    private val detectExternalTransactionsUseCase: DetectExternalTransactionsUseCase,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Log.d(TAG, "doWork() démarré à ${System.currentTimeMillis()}")
        // The three results are read only for logging, so none of their counts change what the
        // worker does next.
        val firstReconcile = reconcilePendingTransactionsUseCase.reconcileAllPending()
        val firstIncoming = detectIncomingTransfersUseCase.detectRecent()
        val firstExternal = detectExternalTransactionsUseCase.detectRecent()
        // Each ratio is found over total, so resolved=2/5 means two of five pending transactions
        // were resolved in this pass.
        Log.d(
            TAG,
            "doWork() 1re passe terminée : " +
                "reconcile(resolved=${firstReconcile.resolvedCount}/${firstReconcile.totalPending}) " +
                "incoming(newEvents=${firstIncoming.newEventsCount}/${firstIncoming.candidatesScanned}) " +
                "external(newEvents=${firstExternal.newTransactionsCount})",
        )

        // The second pass always runs, even when the first pass resolved everything. With
        // RETRY_DELAY_MS at 3_000 the worker takes at least three seconds plus the time of both
        // passes.
        delay(RETRY_DELAY_MS)
        val retryReconcile = reconcilePendingTransactionsUseCase.reconcileAllPending()
        val retryIncoming = detectIncomingTransfersUseCase.detectRecent()
        val retryExternal = detectExternalTransactionsUseCase.detectRecent()
        Log.d(
            TAG,
            "doWork() retentative terminée : " +
                "reconcile(resolved=${retryReconcile.resolvedCount}/${retryReconcile.totalPending}) " +
                "incoming(newEvents=${retryIncoming.newEventsCount}/${retryIncoming.candidatesScanned}) " +
                "external(newEvents=${retryExternal.newTransactionsCount})",
        )
        return Result.success()
    }

    // Informations de premier plan utilisées lorsque le worker s'exécute via le mécanisme
    // de compatibilité des travaux accélérés.
    override suspend fun getForegroundInfo(): ForegroundInfo =
        buildLegacyExpeditedCompatForegroundInfo(applicationContext, LEGACY_COMPAT_NOTIFICATION_ID)

    private companion object {
        const val TAG = "TgaSmsReconciliationWorker"
        const val RETRY_DELAY_MS = 3_000L

        // Identifiant de la notification de repli de ce worker.
        const val LEGACY_COMPAT_NOTIFICATION_ID = 7003
    }
}
