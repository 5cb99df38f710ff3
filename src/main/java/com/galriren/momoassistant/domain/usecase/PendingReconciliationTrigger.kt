/*
 * Lets callers run a pass over every pending transaction and receive a ReconciliationSummary.
 */
package com.galriren.momoassistant.domain.usecase

interface PendingReconciliationTrigger {
    suspend fun reconcileAllPending(): ReconciliationSummary
}
