/*
 * Builds WorkManager workers that need constructor-injected dependencies, choosing the worker by
 * its fully qualified class name. WorkManager calls createWorker with the class name stored in
 * each work request. The when expression picks the worker whose name matches and hands it the use
 * cases and services this factory received at construction. Every worker of a given class
 * therefore shares the same dependency instances across runs. WorkManager consults this factory
 * only when it is installed in its configuration.
 */
package com.galriren.momoassistant.runtime

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

import com.galriren.momoassistant.domain.usecase.PlatformBalanceSyncUseCase
import com.galriren.momoassistant.domain.usecase.PlatformCommissionSyncUseCase
import com.galriren.momoassistant.domain.usecase.PlatformHeartbeatUseCase
import com.galriren.momoassistant.domain.usecase.SecurityLockSyncUseCase
import com.galriren.momoassistant.domain.usecase.TransactionSyncUseCase
import com.galriren.momoassistant.runtime.platform.HeartbeatWorker
import com.galriren.momoassistant.runtime.platform.SecurityLockSyncWorker
import com.galriren.momoassistant.runtime.platform.TransactionSyncWorker

/**
 * WorkerFactory that builds the app's workers with their dependencies.
 *
 * Unknown worker classes fall back to null, letting WorkManager use its default
 * reflection.
 */
class TgaRuntimeWorkerFactory(
    private val reconcilePendingTransactionsUseCase: com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase,
    private val detectIncomingTransfersUseCase: com.galriren.momoassistant.domain.usecase.DetectIncomingTransfersUseCase,
    private val detectExternalTransactionsUseCase: com.galriren.momoassistant.domain.usecase.DetectExternalTransactionsUseCase,
    private val bootstrapOrchestrator: com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator,
    private val balanceSynchronizationService: com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService,
    private val transactionSyncUseCase: TransactionSyncUseCase,
    private val platformHeartbeatUseCase: PlatformHeartbeatUseCase,
    private val platformBalanceSyncUseCase: PlatformBalanceSyncUseCase,
    private val commissionEngine: com.galriren.momoassistant.core.finance.commission.CommissionEngine,
    private val platformCommissionSyncUseCase: PlatformCommissionSyncUseCase,
    private val securityLockSyncUseCase: SecurityLockSyncUseCase,
    private val ussdFlowSyncService: com.galriren.momoassistant.data.ussd.UssdFlowSyncService
) : WorkerFactory() {

    /**
     * WorkManager calls this each time a queued request is about to run, including every run of
     * periodic work, so each call returns a new worker instance.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        return when (workerClassName) {
            // The SMS reconciliation worker takes three transaction use cases, passed positionally
            // after the context and parameters, so their order here must follow the worker's
            // constructor.
            com.galriren.momoassistant.core.sms.SmsReconciliationWorker::class.java.name ->
                com.galriren.momoassistant.core.sms.SmsReconciliationWorker(
                    appContext, workerParameters,
                    reconcilePendingTransactionsUseCase,
                    detectIncomingTransfersUseCase,
                    detectExternalTransactionsUseCase
                )
            com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatWorker::class.java.name ->
                com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatWorker(
                    appContext, workerParameters, bootstrapOrchestrator
                )
            // The balance worker is the only one given four dependencies: the balance service, the
            // balance and commission sync use cases and the commission engine.
            com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationWorker::class.java.name ->
                com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationWorker(
                    appContext, workerParameters,
                    balanceSynchronizationService,
                    platformBalanceSyncUseCase,
                    commissionEngine,
                    platformCommissionSyncUseCase
                )
            // The three platform workers each receive a single use case, and the same instance
            // serves every run of that worker.
            TransactionSyncWorker::class.java.name ->
                TransactionSyncWorker(appContext, workerParameters, transactionSyncUseCase)
            HeartbeatWorker::class.java.name ->
                HeartbeatWorker(appContext, workerParameters, platformHeartbeatUseCase)
            SecurityLockSyncWorker::class.java.name ->
                SecurityLockSyncWorker(appContext, workerParameters, securityLockSyncUseCase)
            com.galriren.momoassistant.data.ussd.UssdFlowSyncWorker::class.java.name ->
                com.galriren.momoassistant.data.ussd.UssdFlowSyncWorker(
                    appContext, workerParameters, ussdFlowSyncService
                )
            else -> null
        }
    }
}
