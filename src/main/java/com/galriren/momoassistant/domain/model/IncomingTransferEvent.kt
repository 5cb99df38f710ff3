/*
 * Incoming transfer with amount, sender, optional resulting balance, and its SMS reference and
 * time; detection time defaults to construction time, emission time to null.
 */
package com.galriren.momoassistant.domain.model

data class IncomingTransferEvent(
    val id: Long = 0,
    val amount: Double,
    val currencyLabel: String,
    val senderName: String,
    val senderPhone: String?,
    val balanceAfter: Double?,
    val smsReference: String,
    val smsTimestampMillis: Long,
    val detectedAt: Long = System.currentTimeMillis(),
    val emittedToHustlerPayAt: Long? = null
)
