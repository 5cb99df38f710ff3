/*
 * Rebuilds execution records from stored rows and back, copying id, SIM, amount, reference and
 * timestamp unchanged on both sides.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.core.finance.records.ExecutionRecord
import com.galriren.momoassistant.core.finance.records.ExecutionRecordType
import com.galriren.momoassistant.data.local.entity.ExecutionRecordEntity

/**
 * Mappers ExecutionRecord ↔ ExecutionRecordEntity.
 *
 * Le champ `type` est stocké en String et converti via `ExecutionRecordType.valueOf`.
 */
fun ExecutionRecordEntity.toDomain(): ExecutionRecord = ExecutionRecord(
    id = id,
    simId = simId,
    type = ExecutionRecordType.valueOf(type),
    amount = amount,
    reference = reference,
    timestampMillis = timestampMillis
)

/**
 * Writes type.name, the exact string ExecutionRecordType.valueOf expects when the row is read
 * back. A stored string that matches no constant makes that read throw IllegalArgumentException.
 */
fun ExecutionRecord.toEntity(): ExecutionRecordEntity = ExecutionRecordEntity(
    id = id,
    simId = simId,
    type = type.name,
    amount = amount,
    reference = reference,
    timestampMillis = timestampMillis
)
