/*
 * One reservation of an amount for a SIM with its status; the id defaults to 0, and the
 * transaction and resolve time default to null.
 */
package com.galriren.momoassistant.core.finance.reservation

data class FundsReservation(
    val reservationId: Long = 0L,
    val reference: String,
    val transactionId: Long? = null,
    val simId: String,
    val amount: Double,
    val status: FundsReservationStatus,
    val createdAtMillis: Long,
    val resolvedAtMillis: Long? = null
)
