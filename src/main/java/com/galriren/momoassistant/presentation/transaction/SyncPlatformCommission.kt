/*
 * Forwards a commission snapshot from the transaction form view model to the platform commission
 * sync use case.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.core.finance.commission.CommissionSnapshot

internal suspend fun TransactionFormViewModel.syncPlatformCommission(
        snapshot: CommissionSnapshot,
    ) {
        platformCommissionSyncUseCase.sync(snapshot)
    }
