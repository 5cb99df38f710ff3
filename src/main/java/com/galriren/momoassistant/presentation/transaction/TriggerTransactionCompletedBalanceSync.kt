/*
 * Tells the balance synchronization service that a transaction completed, using the
 * TRANSACTION_COMPLETED trigger.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.core.finance.balance.BalanceSyncTrigger

internal suspend fun TransactionFormViewModel.triggerTransactionCompletedBalanceSync() {
        balanceSynchronizationService.onTriggered(
            BalanceSyncTrigger.TRANSACTION_COMPLETED,
        )
    }
