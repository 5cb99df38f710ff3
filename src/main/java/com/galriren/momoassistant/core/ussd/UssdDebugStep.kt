/*
 * One USSD step: the value sent, screen text before and after, and creation time in epoch
 * milliseconds.
 */
package com.galriren.momoassistant.core.ussd

data class UssdDebugStep(
    val label: String,
    val valueSent: String? = null,
    val textBefore: String? = null,
    val textAfter: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
)
