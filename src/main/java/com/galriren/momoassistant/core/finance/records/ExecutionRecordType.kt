package com.galriren.momoassistant.core.finance.records

/**
 * Types of execution/reservation records in the ledger.
 */
enum class ExecutionRecordType {
    /**
     * Only RESERVATION opens an entry. Every other type resolves reservations with the same
     * reference.
     */
    RESERVATION,
    RELEASE,
    EXECUTION,
    REVERSAL,
    ADJUSTMENT,
    RECONCILIATION
}
