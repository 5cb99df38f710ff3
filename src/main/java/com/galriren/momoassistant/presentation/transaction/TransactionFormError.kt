/*
 * Lists, as a closed set of cases, the reasons a transaction form can be rejected, and each case
 * holds only the values needed to describe it. Because the interface is sealed, an exhaustive when
 * over it must handle every case.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.core.network.NetworkServiceState
import com.galriren.momoassistant.domain.model.AirtimePackageType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.TransactionType

sealed interface TransactionFormError {
    data class InvalidPhoneNumber(val phoneNumber: String) : TransactionFormError
    /**
     * Holds the country with both lengths, so a message can show the mismatch, for example 4
     * stored against 5 expected.
     */
    data class WrongPinLength(
        val country: Country,
        val storedLength: Int,
        val expectedLength: Int
    ) : TransactionFormError

    data object InvalidAmount : TransactionFormError

    data class InvalidAmountForPackageType(val packageType: AirtimePackageType) : TransactionFormError
    data object BalanceUnknown : TransactionFormError
    data class InsufficientFunds(val available: Double, val requested: Double) : TransactionFormError
    data object CashOutPreAuthorizationRequired : TransactionFormError
    data object ReservationConflict : TransactionFormError
    data object AnotherTransactionInProgress : TransactionFormError
    data class NoFlowAvailable(
        val transactionType: TransactionType,
        val country: Country
    ) : TransactionFormError

    data object AccessibilityInactive : TransactionFormError
    data class NetworkUnavailable(val state: NetworkServiceState) : TransactionFormError
    /**
     * The reason is nullable, so this case can also be built with no cause given.
     */
    data class PinUnavailable(val reason: String?) : TransactionFormError
}
