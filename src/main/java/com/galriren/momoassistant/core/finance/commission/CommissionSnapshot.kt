/*
 * An immutable, verified commission reading: the amount, when it was verified, its SIM, how sure
 * that SIM attribution is, and the version number given by the engine.
 */
package com.galriren.momoassistant.core.finance.commission

import com.galriren.momoassistant.core.finance.balance.BalanceConfidence
import com.galriren.momoassistant.core.finance.balance.SimAttributionConfidence

data class CommissionSnapshot(
    val simId: String?,
    val subscriptionId: Int?,
    val verifiedCommission: Double,
    val confidence: BalanceConfidence,
    val simAttributionConfidence: SimAttributionConfidence,
    val verifiedAtMillis: Long,
    val version: Long
)
