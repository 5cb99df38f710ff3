package com.galriren.momoassistant.core.finance.balance

sealed class BalanceSyncEvent {
    data class Started(
        val trigger: BalanceSyncTrigger,
        val occurredAtMillis: Long,
    ) : BalanceSyncEvent()

    /**
     * trigger and source are nullable, so a republish can be recorded without a sync
     * trigger or a known source.
     */
    data class Republished(
        val trigger: BalanceSyncTrigger?,
        val source: BalanceSource?,
        val state: BalanceState,
        val occurredAtMillis: Long,
    ) : BalanceSyncEvent()

    /**
     * reason is free text, not an enum value.
     */
    data class Skipped(
        val trigger: BalanceSyncTrigger,
        val reason: String,
        val occurredAtMillis: Long,
    ) : BalanceSyncEvent()

    data class ReconciliationRan(
        val trigger: BalanceSyncTrigger,
        val resolvedCount: Int,
        val totalPending: Int,
        val occurredAtMillis: Long,
    ) : BalanceSyncEvent()
}
