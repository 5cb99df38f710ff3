/*
 * Holds one SMS body and its time in milliseconds, with an optional sender and subscription id.
 */
package com.galriren.momoassistant.domain.model

data class SmsRecord(
    val body: String,
    val timestampMillis: Long,
    val senderAddress: String? = null,
    val subscriptionId: Int? = null
)
