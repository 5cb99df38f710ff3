package com.galriren.momoassistant.core.finance.balance

/**
 * Identifies which event or mechanism originated a balance value.
 */
enum class BalanceSource {
    SMS,

    HEARTBEAT,

    MANUAL_CHECK,

    RECONCILIATION,

    RESTORED,
}
