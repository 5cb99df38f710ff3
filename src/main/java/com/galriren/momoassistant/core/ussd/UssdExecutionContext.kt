package com.galriren.momoassistant.core.ussd

/**
 * Runtime values used to drive a USSD execution.
 *
 * @property phoneNumber The wallet phone number.
 * @property amount The amount as a string.
 * @property reference The transaction reference.
 */
data class UssdExecutionContext(
    val phoneNumber: String,
    val amount: String,
    val reference: String,
)
