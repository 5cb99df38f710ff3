package com.galriren.momoassistant.core.finance.records

/**
 * In-domain value type for an execution record.
 */
data class ExecutionRecord(
    val id: Long = 0L,
    val simId: String,
    val type: ExecutionRecordType,
    val amount: Double,
    val reference: String,
    val timestampMillis: Long
)
