package com.galriren.momoassistant.domain.usecase

/**
 * Outcome of a pending-transaction reconciliation pass.
 */
data class ReconciliationSummary(
    /** Pending transactions resolved by the pass. */
    val resolvedCount: Int,
    /** Pending transaction count of the pass. */
    val totalPending: Int
)
