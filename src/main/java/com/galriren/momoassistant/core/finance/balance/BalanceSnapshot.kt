/*
 * Holds one balance reading with its SIM attribution, origin and time; BalanceEngine increments
 * version for each new reading it builds.
 */
package com.galriren.momoassistant.core.finance.balance

data class BalanceSnapshot(
    val simId: String?,
    val subscriptionId: Int?,
    val iccid: String?,
    val verifiedBalance: Double,
    val confidence: BalanceConfidence,
    val simAttributionConfidence: SimAttributionConfidence,
    val source: BalanceSource,
    val verifiedAtMillis: Long,
    val version: Long
)
