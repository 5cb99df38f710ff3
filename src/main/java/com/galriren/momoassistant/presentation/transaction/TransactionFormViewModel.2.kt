package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.core.finance.reservation.FundsReservationResult
import com.galriren.momoassistant.core.network.NetworkServiceState
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.TransactionType

/**
 * States from which dialing is very likely to fail.
 */
private val NETWORK_PREFLIGHT_BLOCKING_STATES = setOf(
    NetworkServiceState.OUT_OF_SERVICE,
    NetworkServiceState.EMERGENCY_ONLY,
    NetworkServiceState.POWER_OFF
)

/**
 * Transaction types that do not need to hold a spending reservation before dialing.
 * Balance and commission checks are read-only.
 */
private val RESERVATION_EXEMPT_TYPES = setOf(
    TransactionType.BALANCE_CHECK,
    TransactionType.COMMISSION_CHECK,
    TransactionType.CASH_OUT
)

/**
 * Whether a fresh reference must be generated instead of reusing [templateReference]:
 * the template is blank or already reserved.
 */
internal fun shouldRegenerateReference(
    templateReference: String,
    alreadyReservedReferences: Set<String>
): Boolean =
    templateReference.isBlank() || templateReference in alreadyReservedReferences

/**
 * Maps a reservation attempt's outcome to the reference that earns a slot in the
 * already-reserved set, or null when the claim should be discarded.
 *
 * [FundsReservationResult.Reserved] and [FundsReservationResult.ReservationConflict]
 * consume the reference; [FundsReservationResult.InsufficientFunds] and
 * [FundsReservationResult.BalanceUnknown] do not.
 */
internal fun referenceToMarkConsumed(
    reference: String,
    reservationResult: FundsReservationResult
): String? = when (reservationResult) {
    is FundsReservationResult.Reserved,
    FundsReservationResult.ReservationConflict -> reference
    is FundsReservationResult.InsufficientFunds,
    FundsReservationResult.BalanceUnknown -> null
}

/**
 * Returns a network-unavailable error when [state] blocks dialing, or null otherwise.
 */
internal fun networkPreflightError(state: NetworkServiceState): TransactionFormError.NetworkUnavailable? =
    if (state in NETWORK_PREFLIGHT_BLOCKING_STATES) TransactionFormError.NetworkUnavailable(state) else null

/**
 * Reservation is the default. Every TransactionType outside RESERVATION_EXEMPT_TYPES needs it,
 * including types added to the enum later, unless they are also added to that set. This check is
 * the only place that consults the set, so editing the set changes which types hold funds before
 * dialing.
 */
internal fun requiresFundsReservation(transactionType: TransactionType): Boolean =
    transactionType !in RESERVATION_EXEMPT_TYPES

/**
 * Only cash-outs in Ghana need pre-authorization.
 */
internal fun requiresGhanaCashOutPreAuthorization(
    transactionType: TransactionType,
    country: Country
): Boolean =
    transactionType == TransactionType.CASH_OUT && country == Country.GHANA
