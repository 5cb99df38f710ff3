/*
 * Runs a periodic background job that triggers the balance synchronization service with the
 * PERIODIC trigger, then pushes wallet states and the current commission snapshot to the platform.
 * Each platform use case is an optional dependency, and its step is skipped when it is null.
 */
package com.galriren.momoassistant.core.finance.balance

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.galriren.momoassistant.core.finance.commission.CommissionEngine
import com.galriren.momoassistant.core.finance.commission.CommissionSnapshot
import com.galriren.momoassistant.domain.usecase.PlatformBalanceSyncUseCase
import com.galriren.momoassistant.domain.usecase.PlatformCommissionSyncUseCase

/**
 * Worker de fond périodique : déclenche la synchronisation des soldes, puis
 * pousse les soldes et les commissions vers la plateforme si les cas d'usage sont fournis.
 */
class BalanceSynchronizationWorker(
    context: Context,
    params: WorkerParameters,
    private val balanceSynchronizationService: BalanceSynchronizationService,
    private val platformBalanceSyncUseCase: PlatformBalanceSyncUseCase? = null,
    private val commissionEngine: CommissionEngine? = null,
    private val platformCommissionSyncUseCase: PlatformCommissionSyncUseCase? = null
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        balanceSynchronizationService.onTriggered(BalanceSyncTrigger.PERIODIC)
        // The wallet states are read only after onTriggered returns, so this sends whatever the
        // service holds at that moment.
        platformBalanceSyncUseCase?.sync(balanceSynchronizationService.walletStates.value)
        // If the use case is set but commissionEngine is null, sync still runs and receives null.
        platformCommissionSyncUseCase?.sync(commissionEngine?.current())
        // Success is returned whatever the steps did, and exceptions from the calls above are not
        // caught here.
        return Result.success()
    }
}
