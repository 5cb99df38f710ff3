/*
 * Lists the five causes that can be recorded when a balance synchronization starts.
 */
package com.galriren.momoassistant.core.finance.balance

enum class BalanceSyncTrigger {
    STARTUP,
    PERIODIC,
    TRANSACTION_COMPLETED,
    SNAPSHOT_UPDATED,
    NETWORK_RECOVERY
}
