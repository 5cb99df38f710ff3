/*
 * Hands a completed USSD transaction to the contact-learning use case.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionResult

internal suspend fun TransactionFormViewModel.learnContactFromCompletedTransaction(
    result: ExecuteUssdTransactionResult,
) {
    // Results other than Completed are dropped, and this check smart-casts result so that
    // transaction is reachable below.
    if (result !is ExecuteUssdTransactionResult.Completed) {
        return
    }

    learnContactFromTransactionUseCase(
        result.transaction,
    )
}
