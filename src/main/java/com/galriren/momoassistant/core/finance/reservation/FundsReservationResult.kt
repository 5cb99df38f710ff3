/*
 * The possible outcomes of a reservation attempt; only Reserved carries a reservation,
 * InsufficientFunds reports both amounts, and the other two carry no data.
 */
package com.galriren.momoassistant.core.finance.reservation

sealed interface FundsReservationResult {
    data class Reserved(
        val reservation: FundsReservation
    ) : FundsReservationResult

    data object BalanceUnknown : FundsReservationResult

    data class InsufficientFunds(
        val available: Double,
        val requested: Double
    ) : FundsReservationResult

    data object ReservationConflict : FundsReservationResult
}
