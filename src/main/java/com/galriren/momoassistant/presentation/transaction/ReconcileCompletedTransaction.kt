/*
 * Reconciles the one pending transaction whose id matches a completed USSD result.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionResult

internal suspend fun TransactionFormViewModel.reconcileCompletedTransaction(
    result: ExecuteUssdTransactionResult,
) {
    // Results other than Completed return early, and the smart cast exposes result.transaction.id
    // to the call below.
    if (result !is ExecuteUssdTransactionResult.Completed) {
        return
    }

    reconcilePendingTransactionsUseCase.reconcileOne(
        result.transaction.id,
    )
}
