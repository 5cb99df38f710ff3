package com.galriren.momoassistant.core.finance.balance

sealed class BalanceSyncEvent {
    data class Started(
        val trigger: BalanceSyncTrigger,
        val atMillis: Long,
    ) : BalanceSyncEvent()

    /**
     * trigger and snapshotSource are nullable, so a republish can be recorded without a sync
     * trigger or a known source.
     */
    data class Republished(
        val trigger: BalanceSyncTrigger?,
        val snapshotSource: BalanceSource?,
        val state: BalanceState,
        val atMillis: Long,
    ) : BalanceSyncEvent()

    /**
     * reason is free text, not an enum value.
     */
    data class Skipped(
        val trigger: BalanceSyncTrigger,
        val reason: String,
        val atMillis: Long,
    ) : BalanceSyncEvent()

    data class ReconciliationRan(
        val trigger: BalanceSyncTrigger,
        val resolvedCount: Int,
        val totalPending: Int,
        val atMillis: Long,
    ) : BalanceSyncEvent()
}
