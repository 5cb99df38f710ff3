package com.galriren.momoassistant.core.finance.balance

/**
 * Solde projeté : solde vérifié moins les réservations actives.
 */
data class ProjectedBalance(
    val simId: String?,
    val verifiedBalance: Double,
    val heldAmount: Double,
    val availableBalance: Double,
    val confidence: BalanceConfidence,
    val simAttributionConfidence: SimAttributionConfidence,
    val computedAtMillis: Long
)
